/*
 * Keeps the app's device-local state in Android SharedPreferences, with one named file per
 * concern: user profile, auth flags, version and update data, sync stamps, conference detail and
 * locations, counters and one-off flags. Each static method takes a Context, and each writer opens
 * an editor and commits synchronously; several writers clear their file first, so that file holds
 * only what the latest save wrote. The profile is stored whole as JSON text, and each profile
 * getter re-parses it into the shared static userDataJson, falling back to "" when parsing fails.
 * saveUserData then copies profile fields and the conference id into ChatPrefences, so
 * saveConferenceDetail has to run before it for chat to get that id. clearAllPrefs resets only the
 * login-related files and the chat store.
 */
package com.rallelin.boafocus2018.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbevel.chatlibrary.util.ChatPrefences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without instances and keeps no per-object state.
 */
public class UserDataPreferences {

    /**
     * Names a file holding only is17InstalledKey; clearAllPrefs does not touch this file, so the
     * flag survives a full clear.
     */
    private static String version17PrefName = "version17Pref";
    private static String is17InstalledKey = "is17Installed";

    // used for user profile specifics
    private static String userAuthPrefName = "UserAuthPreference";
    /**
     * Scratch object shared by the profile getters: each one reassigns it from the stored
     * userDataKey text before reading, so it reflects only the latest getter call and no method
     * depends on an earlier value.
     */
    private static JSONObject userDataJson;
    /**
     * The per-field keys from cellNoKey to userIdKey are written by saveUserData next to the full
     * JSON under userDataKey, but the getters in this class read each field from that JSON, not
     * from these keys.
     */
    public static String cellNoKey = "cellNo";
    public static String userImageKey = "userImage";
    public static String userNameKey = "userName";
    public static String userCell2Key = "userCell2";
    public static String userEducationKey = "userEducation";
    public static String userRegIdKey = "userRegId";
    public static String userEmailKey = "userEmail";
    public static String userIdKey = "userId";
    public static String userDataKey = "userData";
    /**
     * File for the member, auth, requested-member and logged-in booleans; clearAllPrefs empties it
     * through clearAuthPrefs.
     */
    private static String authPrefName = "AuthPref";
    private static String memberKey = "member";
    private static String authKey = "auth";
    private static String requestedMemberKey = "requestedMember";
    private static String loggedInKey = "loggedIn";

    /**
     * The IPL file is not part of clearAllPrefs, so its active and submitted flags persist across
     * a full clear.
     */
    private static String iplPrefName = "IplPref";
    private static String isActiveKey = "isActive";
    private static String isIplSubmittedKey = "isIplSubmitted";
    /**
     * getEndArn and getEndArnTime read this file with defaults "" and 0, and clearAllPrefs empties
     * it.
     */
    public static String endArnPrefName = "EndArnPref";
    public static String endArnKey = "endarn";
    public static String endArnTimeKey = "endarnTime";

    // used for meal notification
    public static String mealNotificationPrefName = "MealNotification";

    // used for dashboard attachment
    public static String dashboardAttachmentPrefName = "DashboardAttachment";

    // used for accommodation list
    public static String accommodationPrefName = "Accommodation";
    public static String accommodationListKey = "accommodationList";

    // used for update notification list
    public static String updateNotificationPrefName = "UpdateNotification";
    /**
     * Key for the update notification file, which clearAllPrefs empties through
     * clearUpdateNotificationPrefs.
     */
    private static String updateNotificationListKey = "UpdateNotificationList";


    // used for place list
    public static String placesPrefName = "places";
    private static String placeListKey = "placeList";

    // used for user ratings and comment
    public static String commentRatingPrefName = "commentRating";
    private static String ratingObjKey = "ratingObj";
    private static String ratingKey = "rating";
    private static String ratingCommentKey = "comment";
    private static String totalUsersForRatingKey = "totalUsersFroRating";
    private static String totalRatingKey = "total_rating";
    /**
     * Holds the same string as ratingCommentKey, so in any file where both are used they name one
     * entry.
     */
    private static String commentKey = "comment";


    public static String notificationCountPrefName = "NotificationCount";
    public static String countKey = "count";

    /**
     * The lastSync file stores three longs under lastSyncKey, lastSyncDateKey and
     * presenterSyncKey; each of their getters returns 1 when the key is absent.
     */
    public static String lastSyncPrefName = "lastSync";
    public static String lastSyncKey = "lastSync";
    public static String lastSyncDateKey = "lastSyncDate";
    public static String presenterSyncKey="presenterSync";
    public static String memberSyncPrefName = "memberSync";
    public static String memberLastSyncKey = "memberlastSync";

    public static String youtubeSyncPrefName = "youtubeSync";
    public static String youtubeLastSyncKey = "youtubelastSync";







    public static String conferenceLocationPrefName = "conferenceLocation";
    public static String locationKey = "location";

    /**
     * This file is replaced whole by saveConferenceDetail and read by getConfId and the getConf
     * getters.
     */
    public static String conferenceDetailPrefName = "ConferenceDetail";
    public static String titleKey = "title";
    public static String confIdKey  = "confId";
    public static String subTitleKey= "sub_title";
    public static String startDateKey = "start_date";
    public static String endDateKey = "end_date";
    public static String addressKey = "address";
    public static String latKey = "lat";
    public static String lngKey = "lng";
    public static String cellKey = "cell";
    public static String mobKey = "mob";
    public static String emailKey = "email";
    public static String linkKey = "link";



    public static String lastFragPrefName = "lastFragPref";
    public static String lastFragNameKey = "lastFragName";

    /**
     * The version file holds the forced-update flag under updateTypeKey, the server version code
     * and the cancel flag; clearAllPrefs leaves it in place.
     */
    public static String versionPrefPrefName = "versionPrefPref";
    public static String updateTypeKey = "updateType";
    public static String serverVersionCodeKey = "serverVersionCode";
    public static String isCancelledKey = "isCancelled";


    /**
     * These keys are read from the user auth file, so saveUserData, which clears that file, and
     * clearUserAuthPrefs both erase any stored tag data.
     */
    private static String tagPositionKey = "tagPosition";
    private static String tagNameKey = "tagName";
    public static String videoKey = "video";
    /*
   * To clear saved data
   * */
    public static void clearAllPrefs(Context context) {
        // Clears five local files in this order and then the chat library's store; files such as
        // version, IPL, sync, conference, accommodation, last fragment, app time, first agenda and
        // version17 are kept.
        clearUserAuthPrefs(context);
        clearCommentRatingPrefs(context);
        clearEndArnPrefs(context);
        clearAuthPrefs(context);
        clearUpdateNotificationPrefs(context);
        ChatPrefences.clearAll(context);
    }

    /*
    * To clear user auth saved data
    * */
    public static void clearUserAuthPrefs(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userauthpref.edit();
        // clear() takes effect at commit and removes every key in the file, including the tag
        // positions and tag names stored there.
        editor.clear();
        // commit writes synchronously and returns a success flag, which is ignored here, as in the
        // other writers.
        editor.commit();
    }

    /*
      * To clear End arn related save data
      * */
    private static void clearEndArnPrefs(Context context) {
        // Removes both the end arn string and its time, so the getters fall back to "" and 0.
        SharedPreferences endarnpref = context.getSharedPreferences(endArnPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = endarnpref.edit();
        editor.clear();
        editor.commit();
    }

    /*
      * To clear saved auth data
      * */
    private static void clearAuthPrefs(Context context) {
        // Resets all four auth booleans to their false defaults.
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authpref.edit();
        editor.clear();
        editor.commit();
    }

    /*
     * To clear saved update notification data
     * */
    private static void clearUpdateNotificationPrefs(Context context){
        // Empties the whole update notification file.
        SharedPreferences updatenotificationpref = context.getSharedPreferences(updateNotificationPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = updatenotificationpref.edit();
        editor.clear();
        editor.commit();
    }

    /*
    To store Version data
     */
    public static void saveVersionPrefs(Context context, boolean isForceupdate, int serverVersionCode) {
        SharedPreferences versionPrefPref = context.getSharedPreferences(versionPrefPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = versionPrefPref.edit();
        // The flag and the version code go out in one commit, so a reader sees both values from
        // the same call.
        editor.putBoolean(updateTypeKey,isForceupdate);
        editor.putInt(serverVersionCodeKey,serverVersionCode);
        editor.commit();
    }

    /*
    to get update type
     */
    public static boolean isForceUpdate(Context context) {
        SharedPreferences versionPrefPref = context.getSharedPreferences(versionPrefPrefName, Context.MODE_PRIVATE);
        // false until saveVersionPrefs stores a value.
        return versionPrefPref.getBoolean(updateTypeKey, false);
    }

    /*
    to save isCancelled
     */
    public static void setCancelled(Context context,boolean isCancelled) {
        SharedPreferences versionPrefPref = context.getSharedPreferences(versionPrefPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = versionPrefPref.edit();
        // Shares the version file with saveVersionPrefs but uses its own key, so neither write
        // overwrites the other.
        editor.putBoolean(isCancelledKey,isCancelled);
        editor.commit();
    }

    /*
    to check isCancelled
     */
    public static boolean isCancelled(Context context) {
        SharedPreferences versionPrefPref = context.getSharedPreferences(versionPrefPrefName, Context.MODE_PRIVATE);
        // false when setCancelled has never run.
        return versionPrefPref.getBoolean(isCancelledKey, false);
    }

    /*
    to get server version code
     */
    public static int getServerVersionCode(Context context) {
        SharedPreferences versionPrefPref = context.getSharedPreferences(versionPrefPrefName, Context.MODE_PRIVATE);
        // With no saved code the default is whatever AppConstant.getAppVersionCode returns, so
        // comparing the result with that same call gives equality until saveVersionPrefs stores a
        // server value.
        return versionPrefPref.getInt(serverVersionCodeKey, AppConstant.getAppVersionCode(context));
    }

 /*
 To store app runtime
  */
 public static void saveAppTime(Context context, int time) {
        // "apptimePref" is shared with the popup counter under a separate key, so saving one value
        // leaves the other intact.
        SharedPreferences apptimePref = context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = apptimePref.edit();
        editor.putInt("apptime", time);
        editor.commit();
    }

    /*
   to get app run time
    */
    public static int getAppTime(Context context) {
        SharedPreferences apptimePref = context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE);
        // 0 when no time has been saved.
        return apptimePref.getInt("apptime", 0);
    }

    /*
  To store no of Popup
   */
    public static void saveNoPopupCount (Context context, int count) {
        SharedPreferences nopopup = context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE);
        // Chained edit and commit into the same file as saveAppTime, under the "nopopup" key.
        nopopup.edit().putInt("nopopup", count).commit();
    }

    /*
   to get no of popup
    */
    public static int getNoPopupCount(Context context) {
        SharedPreferences nopopup = context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE);
        // 0 until saveNoPopupCount has run.
        return nopopup.getInt("nopopup", 0);
    }
    /*
      * To save last opened fragment name
      * */
    public static void saveLastFragName(Context context, String str) {
        SharedPreferences lastfragpref = context.getSharedPreferences(lastFragPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastfragpref.edit();
        editor.putString(lastFragNameKey, str);
        editor.commit();
    }

    /*
    To get last opened fragment name
     */
    public static String getLastFragName(Context context) {
        SharedPreferences lastfragpref = context.getSharedPreferences(lastFragPrefName, Context.MODE_PRIVATE);
        // "" when no fragment name has been saved.
        return lastfragpref.getString(lastFragNameKey, "");
    }

    /*
     * To store User data
     * */
    public static void saveUserData(Context context, JSONObject jsonObject) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        // Clearing before the puts leaves the file with only the profile keys below, so tag
        // positions and names kept in this file are dropped on every profile save.
        SharedPreferences.Editor editor = userauthpref.edit().clear();
        try {
            // The whole JSON is kept under userDataKey; the getters below parse this copy rather
            // than the separate keys.
            editor.putString(userDataKey, jsonObject.toString());
            editor.putString(cellNoKey, jsonObject.has("cell") ? jsonObject.getString("cell") : "");
            // A missing image becomes the string "false", which matches getUserImage, while the
            // other missing fields become "".
            editor.putString(userImageKey, jsonObject.has("image") ? jsonObject.getString("image") : "false");
            editor.putString(userNameKey, jsonObject.has("name") ? jsonObject.getString("name") : "");
            editor.putString(userCell2Key, jsonObject.has("cell2") ? jsonObject.getString("cell2") : "");
            editor.putString(userEducationKey, jsonObject.has("education") ? jsonObject.getString("education") : "");
            editor.putString(userRegIdKey, jsonObject.has("reg_id") ? jsonObject.getString("reg_id") : "");
            editor.putString(userEmailKey, jsonObject.has("email") ? jsonObject.getString("email") : "");
            editor.putString(userIdKey, jsonObject.has("id") ? jsonObject.getString("id") : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit sits outside the try, so if a getString throws partway through, the file keeps
        // the cleared state plus the keys put before the failure.
        editor.commit();

        //Set data for chat library
        ChatPrefences.setChatApi(context,"http://chat.example:1344");
        // The chat values are read back through this class's getters, which parse the JSON just
        // committed; getConfId returns "" unless saveConferenceDetail has already run.
        ChatPrefences.setChatUserId(context,getUserId(context));
        ChatPrefences.setChatUserName(context,getUserName(context));
        ChatPrefences.setChatConferenceId(context,getConfId(context));
        ChatPrefences.setCellNo(context,getUserCell(context));
        ChatPrefences.setCell2No(context,getUserCell2(context));
        ChatPrefences.setEmail(context,getUserEmail(context));
        ChatPrefences.setImageUrl(context,getUserImage(context));
    }


    /*
    * To get User regId
    * */
    public static String getUserRegId(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String regId = "";
        try {
            // With no stored profile the default "" fails to parse, the exception is swallowed,
            // and the method returns "".
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            regId = userDataJson.has("reg_id") ? userDataJson.getString("reg_id") : "";
        } catch (Exception e) {
        }
        return regId;
    }

    /*
  * To get User Id
  * */
    public static String getUserId(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String id = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            // The same pattern as getUserRegId: a missing "id" field and a missing profile both
            // give "".
            id = userDataJson.has("id") ? userDataJson.getString("id") : "";
        } catch (Exception e) {
        }
        return id;
    }




    /*
   * To get User Image
   * */
    public static String getUserImage(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String image = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            // Returns "false" when the stored profile has no image, but "" when no profile is
            // stored at all, because the parse failure skips this assignment.
            image = userDataJson.has("image") ? userDataJson.getString("image") : "false";
        } catch (Exception e) {
        }
        return image;
    }

    /*
   * To get User Name
   * */
    public static String getUserName(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String name = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            name = userDataJson.has("name") ? userDataJson.getString("name") : "";

        } catch (Exception e) {
        }
        return name;
    }

    /*
    * To get User city
    * */
    public static String getUserCity(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String city = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            // City has no separate key and comes only from the stored JSON.
            city = userDataJson.has("city") ? userDataJson.getString("city") : "";

        } catch (Exception e) {
        }
        return city;
    }

    /*
    * To get User countryCode
    * */
    public static String getUserCountryIsoCode(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String countryIsoCode = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            // Like city, the country ISO code exists only inside the stored JSON.
            countryIsoCode = userDataJson.has("country_iso_code") ? userDataJson.getString("country_iso_code") : "";
        } catch (Exception e) {
        }
        return countryIsoCode;
    }

    /*
    * To get User CellNo
    * */
    public static String getUserCell(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String cell = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            // Reads "cell" from the JSON, not from cellNoKey, although saveUserData writes both.
            cell = userDataJson.has("cell") ? userDataJson.getString("cell") : "";
        } catch (Exception e) {
        }
        return cell;
    }

    /*
    * To get User Cell2
    * */
    public static String getUserCell2(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String cell2 = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            cell2 = userDataJson.has("cell2") ? userDataJson.getString("cell2") : "";
        } catch (Exception e) {
        }
        return cell2;
    }

    /*
    * To get User Email
    * */
    public static String getUserEmail(Context context) {
        SharedPreferences userauthpref = context.getSharedPreferences(userAuthPrefName, Context.MODE_PRIVATE);
        String email = "";
        try {
            userDataJson = new JSONObject(userauthpref.getString(userDataKey, ""));
            email = userDataJson.has("email") ? userDataJson.getString("email") : "";
        } catch (Exception e) {
        }
        return email;
    }

    /*
     * To set requestedMember
     * */
    public static void setRequestedMember(Context context, boolean isRequestedMember) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authpref.edit();
        // This flag lives in the auth file, so clearAllPrefs resets it to false.
        editor.putBoolean(requestedMemberKey, isRequestedMember);
        editor.commit();
    }

    /*
     to check requestedMember
     */
    public static boolean isRequestedMember(Context context) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        // false when never set or after clearAllPrefs.
        return authpref.getBoolean(requestedMemberKey, false);
    }

    /*
    * To set member status
    * */
    public static void setMember(Context context, boolean isMember) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authpref.edit();
        editor.putBoolean(memberKey, isMember);
        editor.commit();
    }

    /*
    to check member status
    */
    public static boolean isMember(Context context) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        // false by default, which includes the state after clearAuthPrefs.
        return authpref.getBoolean(memberKey, false);
    }

    /*
    * To set logged in status
    * */
    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authpref.edit();
        editor.putBoolean(loggedInKey, isLoggedIn);
        editor.commit();
    }

    /*
    to check logged in status
    */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        // false by default, so a fresh install and a cleared auth file both read as not logged in.
        return authpref.getBoolean(loggedInKey, false);
    }

    /*
    * To set auth status
    * */
    public static void setAuth(Context context, boolean isAuth) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authpref.edit();
        editor.putBoolean(authKey, isAuth);
        editor.commit();
    }

    /*
     to check auth status
     */
    public static boolean isAuth(Context context) {
        SharedPreferences authpref = context.getSharedPreferences(authPrefName, Context.MODE_PRIVATE);
        // false when never set or after clearAllPrefs.
        return authpref.getBoolean(authKey, false);
    }

    /*
      * To set IPL stautus
      * */
    public static void setIplActive(Context context, boolean isIplActive) {
        SharedPreferences iplpref = context.getSharedPreferences(iplPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = iplpref.edit();
        editor.putBoolean(isActiveKey, isIplActive);
        editor.commit();
    }

    /*
    to check IPL status
     */
    public static boolean isIplActive(Context context) {
        SharedPreferences iplpref = context.getSharedPreferences(iplPrefName, Context.MODE_PRIVATE);
        // false by default; clearAllPrefs does not reset it.
        return iplpref.getBoolean(isActiveKey, false);
    }

    /*
   * To set isSubmitted status
   * */
    public static void setIplSubmitted(Context context, boolean isSubmitted) {
        SharedPreferences iplpref = context.getSharedPreferences(iplPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = iplpref.edit();
        editor.putBoolean(isIplSubmittedKey, isSubmitted);
        editor.commit();
    }

    /*
    to check whether submitted
     */
    public static boolean isIplSubmitted(Context context) {
        SharedPreferences iplpref = context.getSharedPreferences(iplPrefName, Context.MODE_PRIVATE);
        // false until setIplSubmitted(true) is stored.
        return iplpref.getBoolean(isIplSubmittedKey, false);
    }

    /*
   * To get End Arn Time
   * */
    public static long getEndArnTime(Context context) {
        SharedPreferences endarnpref = context.getSharedPreferences(endArnPrefName, Context.MODE_PRIVATE);
        // 0 when no time is stored or after clearEndArnPrefs.
        return endarnpref.getLong(endArnTimeKey, 0);
    }

    /*
   * To get End Arn
   * */
    public static String getEndArn(Context context) {
        SharedPreferences endarnpref = context.getSharedPreferences(endArnPrefName, Context.MODE_PRIVATE);
        // "" when absent.
        return endarnpref.getString(endArnKey, "");
    }

    /*
    * To store Accommodation list
    * */
    public static void saveAccommodationList(Context context, String accommodationList) {
        SharedPreferences accommodationPref = context.getSharedPreferences(accommodationPrefName, Context.MODE_PRIVATE);
        // Clearing first leaves the file with only this list.
        SharedPreferences.Editor editor = accommodationPref.edit().clear();
        editor.putString(accommodationListKey, accommodationList);
        editor.commit();
    }

    /*
    To get Accommodation list
     */
    public static String getAccommodationList(Context context) {
        SharedPreferences accommodationPref = context.getSharedPreferences(accommodationPrefName, Context.MODE_PRIVATE);
        // Unlike most getters here the default is null, so callers must handle a missing list.
        return accommodationPref.getString(accommodationListKey, null);
    }


    /*
    * To clear saved comment and rating data
    * */
    public static void clearCommentRatingPrefs(Context context) {
        SharedPreferences valueratingpref = context.getSharedPreferences(commentRatingPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = valueratingpref.edit();
        // Drops every rating and comment entry in the file.
        editor.clear();
        editor.commit();
    }




    /*
  * To save last sync time
  * */
    public static void saveLastSync(Context context, long lastSync) {
        SharedPreferences syncPref = context.getSharedPreferences(lastSyncPrefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = syncPref.edit();
        editor.putLong(lastSyncKey, lastSync);
        // Saving 1, the value the sync getters return when nothing is stored, also sets
        // lastSyncDateKey to 1; for example saveLastSync(ctx, 1) makes both getLastSync and
        // getLastSyncDate read 1, while saveLastSync(ctx, 500) changes only lastSyncKey.
        if (lastSync == 1) {
            editor.putLong(lastSyncDateKey, lastSync);
        }
        editor.commit();
    }

    /*
    to get last sync time
     */
    public static long getLastSync(Context context) {
        SharedPreferences syncPref = context.getSharedPreferences(lastSyncPrefName,Context.MODE_PRIVATE);
        // 1 when nothing has been saved.
        return syncPref.getLong(lastSyncKey, 1);
    }

    /*
  * To save presenter sync time
  * */
    public static void savePresenterSync(Context context, long lastSync) {
        SharedPreferences syncPref = context.getSharedPreferences(lastSyncPrefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = syncPref.edit();
        // Stored in the same lastSync file under its own key, so this leaves lastSync and
        // lastSyncDate unchanged.
        editor.putLong(presenterSyncKey, lastSync);
        editor.commit();
    }

    /*
    to get presenter sync time
     */
    public static long getPresenterSync(Context context) {
        SharedPreferences syncPref = context.getSharedPreferences(lastSyncPrefName,Context.MODE_PRIVATE);
        // 1 when absent, like the other sync getters.
        return syncPref.getLong(presenterSyncKey, 1);
    }

    /*
  * To save last sync date
  * */
    public static void saveLastSyncDate(Context context, long lastSyncDate) {
        SharedPreferences syncPref = context.getSharedPreferences(lastSyncPrefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = syncPref.edit();

            // Written without a condition, unlike the lastSync == 1 branch in saveLastSync.
            editor.putLong(lastSyncDateKey, lastSyncDate);

        editor.commit();
    }

    /*
    to get last sync date
     */
    public static long getLastSyncDate(Context context) {
        SharedPreferences syncPref = context.getSharedPreferences(lastSyncPrefName,Context.MODE_PRIVATE);
        // 1 when absent, which is also the value saveLastSync(ctx, 1) writes here.
        return syncPref.getLong(lastSyncDateKey, 1);
    }


    /*
      * To save member last sync time
      * */
    public static void saveMemberLastSync(Context context, long lastSync) {
        SharedPreferences syncPref = context.getSharedPreferences(memberSyncPrefName,Context.MODE_PRIVATE);
        // Clearing first leaves only this key in the member sync file.
        SharedPreferences.Editor editor = syncPref.edit().clear();
        editor.putLong(memberLastSyncKey, lastSync);
        editor.commit();
    }

    /*
    to get member last sync time
     */
    public static long getMemberLastSync(Context context) {
        SharedPreferences syncPref = context.getSharedPreferences(memberSyncPrefName,Context.MODE_PRIVATE);
        // 1 when absent.
        return syncPref.getLong(memberLastSyncKey, 1);
    }




    /*
     * To save youtube video last sync time
     * */
    public static void saveYoutubeLastSync(Context context, long lastSync) {
        SharedPreferences syncPref = context.getSharedPreferences(youtubeSyncPrefName,Context.MODE_PRIVATE);
        // Clearing first leaves only this key in the youtube sync file.
        SharedPreferences.Editor editor = syncPref.edit().clear();
        editor.putLong(youtubeLastSyncKey, lastSync);
        editor.commit();
    }

    /*
    to get youtube video last sync time
     */
    public static long getYoutubeLastSync(Context context) {
        SharedPreferences syncPref = context.getSharedPreferences(youtubeSyncPrefName,Context.MODE_PRIVATE);
        // 1 when absent.
        return syncPref.getLong(youtubeLastSyncKey, 1);
    }


    /*
     * To get conf Id
     * */
    public static String getConfId(Context context) {
        SharedPreferences confLocationPref = context.getSharedPreferences(conferenceDetailPrefName, Context.MODE_PRIVATE);
        // Reads the conference detail file filled by saveConferenceDetail, and returns "" before
        // that has run.
        return confLocationPref.getString(confIdKey, "");
    }

    /*
    * To save conference Location
    * */
    public static void saveConferenceLocation(Context context, String location) {
        SharedPreferences confLocationPref = context.getSharedPreferences(conferenceLocationPrefName, Context.MODE_PRIVATE);
        // Replaces the whole location file with one string, which getConferenceLocationsByType and
        // getPlaceCount parse as a JSON array.
        SharedPreferences.Editor editor = confLocationPref.edit().clear();
        editor.putString(locationKey, location);
        editor.commit();
    }

    /*
    * To get a value of the conference location file, e.g. the whole locations list under
    * Constants.LOCATIONS; "" when absent
    * */
    public static String getString(Context context, String key) {
        SharedPreferences confLocationPref = context.getSharedPreferences(conferenceLocationPrefName, Context.MODE_PRIVATE);
        return confLocationPref.getString(key, "");
    }

    /*
    * To get conference Locations as per their type
    * */
    public static String getConferenceLocationsByType(Context context, String type) {
        SharedPreferences confLocationPref = context.getSharedPreferences(conferenceLocationPrefName, Context.MODE_PRIVATE);
        JSONArray locations = null;
        JSONArray temp = null;
        try {
            // A missing value reads as "", which fails to parse, so the catch leaves temp null and
            // the method returns "[]".
            locations = new JSONArray(confLocationPref.getString(locationKey, ""));
            for (int i = 0; i < locations.length(); i++) {
                JSONObject locationObject = locations.getJSONObject(i);
                // Keeps the objects whose "type" equals the argument, in stored order; for
                // example, stored [{"type":"a"},{"type":"b"},{"type":"a"}] with type "a" gives a
                // two-element array.
                if (JSONData.getString(locationObject, "type").equals(type)) {
                    if (temp == null) {
                        // temp is created only on the first match, so null means that nothing
                        // matched.
                        temp = new JSONArray();
                    }
                    temp.put(locationObject);
                }
            }
        } catch (JSONException e) {
        }
        // When nothing matched, this returns the text of an empty array rather than null, so the
        // result can always be parsed as a JSON array.
        return (temp != null) ? temp.toString() : new JSONArray().toString();
    }

    /*
     To get count of conference locations of the place type
     */
    public static int getPlaceCount(Context context) {
        SharedPreferences confLocationPref = context.getSharedPreferences(conferenceLocationPrefName, Context.MODE_PRIVATE);
        JSONArray locations = null;
        JSONArray temp = null;
        try {
            locations = new JSONArray(confLocationPref.getString(locationKey, ""));
            for (int i = 0; i < locations.length(); i++) {
                JSONObject locationObject = locations.getJSONObject(i);
                // The same filter as getConferenceLocationsByType with
                // Constants.PLACE_LOCATION_TYPE fixed, but only the count is returned.
                if (JSONData.getString(locationObject, "type").equals(Constants.PLACE_LOCATION_TYPE)) {
                    if (temp == null) {
                        temp = new JSONArray();
                    }
                    temp.put(locationObject);
                }
            }
        } catch (JSONException e) {
        }
        // 0 when the list is absent, fails to parse, or has no match.
        return (temp != null) ? temp.length() : 0;
    }

    /*
     * To save conference detail
     * */
    public static void saveConferenceDetail(Context context,
                                           String confId,
                                           String title,
                                           String subTitle,
                                           String start_date,
                                           String end_date,
                                           String address,
                                           String lat,
                                           String lng,
                                           String cell,
                                           String mob,
                                           String email,
                                           String link) {
        SharedPreferences confDetailPref = context.getSharedPreferences(conferenceDetailPrefName, Context.MODE_PRIVATE);
        // Clears before writing; a null argument passed to putString removes that key, so its
        // getter then returns "".
        SharedPreferences.Editor editor = confDetailPref.edit().clear();
        editor.putString(confIdKey,confId);
        editor.putString(titleKey, title);
        editor.putString(subTitleKey,subTitle);
        editor.putString(startDateKey,start_date);
        editor.putString(endDateKey,end_date);
        editor.putString(addressKey,address);
        editor.putString(latKey,lat);
        editor.putString(lngKey,lng);
        editor.putString(cellKey,cell);
        editor.putString(mobKey,mob);
        editor.putString(emailKey,email);
        editor.putString(linkKey,link);
        // Writes the start date and longitude to the debug log before the commit.
        Log.d("Conf Dateails","----------------------->" +start_date + "---------" + lng);

        editor.commit();
    }

    public static String getConfCell(Context context){
        SharedPreferences confDetailPref = context.getSharedPreferences(conferenceDetailPrefName, Context.MODE_PRIVATE);
        // "" until saveConferenceDetail has stored a cell value.
        return confDetailPref.getString(cellKey, "");
    }

    public static String getConfMob(Context context){
        SharedPreferences confDetailPref = context.getSharedPreferences(conferenceDetailPrefName, Context.MODE_PRIVATE);
        // "" when no mobile number was saved.
        return confDetailPref.getString(mobKey, "");
    }

    public static String getConfEmail(Context context){
        SharedPreferences confDetailPref = context.getSharedPreferences(conferenceDetailPrefName, Context.MODE_PRIVATE);
        // "" when no email was saved.
        return confDetailPref.getString(emailKey, "");
    }

    public static String getConfLink(Context context){
        SharedPreferences confDetailPref = context.getSharedPreferences(conferenceDetailPrefName, Context.MODE_PRIVATE);
        // "" when no link was saved.
        return confDetailPref.getString(linkKey, "");
    }







    /**
     * FIRST_AGENDA names the file and F_TIME_AGENDA the key inside it.
     */
    public static final String FIRST_AGENDA = "firstAgenda";
    public static final String F_TIME_AGENDA = "fTimeAgenda";

    public static void markFirstAgendaShown(Context context){
        SharedPreferences sp = context.getSharedPreferences(FIRST_AGENDA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A one-way flag: nothing here sets it back to false, and clearAllPrefs leaves its file
        // alone.
        editor.putBoolean(F_TIME_AGENDA, true);
        editor.commit();
    }

    public static boolean isFirstAgendaShown(Context context){
        SharedPreferences sp = context.getSharedPreferences(FIRST_AGENDA, Context.MODE_PRIVATE);
        // false until markFirstAgendaShown runs.
        return sp.getBoolean(F_TIME_AGENDA, false);
    }

    //Get tag positions
    public static ArrayList<Integer> getTagPositions(Context context) {
        ArrayList<Integer> arraylist;
        SharedPreferences sharedPref = context.getSharedPreferences(UserDataPreferences.userAuthPrefName, Context.MODE_PRIVATE);
        // The contains check skips parsing when the key is missing, and the method then returns an
        // empty list.
        if (sharedPref.contains(tagPositionKey)) {
            String tPositions = sharedPref.getString(tagPositionKey, null);
            // The stored value is a JSON array of integers, so "[2,5]" becomes [2, 5];
            // Arrays.asList gives a fixed-size view, which is copied into an ArrayList the caller
            // can grow.
            List<Integer> list = Arrays.asList(new Gson().fromJson(tPositions, Integer[].class));
            arraylist = new ArrayList<>(list);
        } else {
            arraylist = new ArrayList<>();
        }
        return arraylist;
    }

    //Get tag names
    public static ArrayList<String> getTagNames(Context context) {
        ArrayList<String> arraylist;
        SharedPreferences sharedPref = context.getSharedPreferences(UserDataPreferences.userAuthPrefName, Context.MODE_PRIVATE);
        if (sharedPref.contains(tagNameKey)) {
            String tPositions = sharedPref.getString(tagNameKey, null);
            // The same as getTagPositions for strings: "[\"a\",\"b\"]" becomes a growable list
            // holding a and b.
            List<String> list = Arrays.asList(new Gson().fromJson(tPositions, String[].class));
            arraylist = new ArrayList<>(list);
        } else {
            arraylist = new ArrayList<>();
        }
        return arraylist;
    }

    public static void setIs17Installed(Context context, boolean isIs17Installed) {
        SharedPreferences version17Pref = context.getSharedPreferences(version17PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = version17Pref.edit();
        // Kept in its own version17 file, so clearAllPrefs leaves this flag untouched.
        editor.putBoolean(is17InstalledKey, isIs17Installed);
        editor.commit();
    }

    public static boolean isIs17Installed(Context context) {
        SharedPreferences version17Pref = context.getSharedPreferences(version17PrefName, Context.MODE_PRIVATE);
        // false when setIs17Installed has never stored a value.
        return version17Pref.getBoolean(is17InstalledKey, false);
    }

}
