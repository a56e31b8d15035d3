/*
 * Persists the chat user's settings and profile fields as strings in one private SharedPreferences
 * file, with a setter and getter per key. Every write uses commit, which saves synchronously on
 * the calling thread, and clearAll wipes the whole file. Getters return null when a key was never
 * set, except the chat API value, which defaults to an empty string, and the last group sync time,
 * which defaults to a fixed timestamp.
 */
package com.talbevel.chatlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatPrefences {

    /**
     * Name of the file every accessor opens; these names are public and non-final, so reassigning
     * one at runtime makes later reads and writes use a different file or key.
     */
    public static String prefsFileName = "lastSyncChat";
    public static String lastSyncGrpChatKey = "lastSyncGrpChat";
    public static String chatApiKey = "chatApi";
    public static String chatTokenKey = "tokenChat";
    public static String chatUserIdKey = "chatUserID";
    public static String chatUserNameKey = "chatUserName";
    public static String isTravellerKey = "isTraveller";
    /**
     * Keys for profile fields kept in the same file as the chat settings.
     */
    public static String cellNoKey = "CellNo", cell2NoKey = "Cell2No", emailKey = "Email", imageUrlKey = "ImageUrl";
    public static String chatConferenceIdKey = "chatConferenceId";

    /**
     * Removes every key in the file, including the API value and user ids, not only the sync time;
     * commit blocks until the change is written.
     */
    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores the last group chat sync time exactly as given; no format is checked here.
     */
    public static void setLastSyncGrpChat(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastSyncGrpChatKey, value);
        editor.commit();
    }

    /**
     * When nothing is stored, returns a fixed timestamp in the same pattern as isoDateFormat, so a
     * caller that parses the value still gets a valid date.
     */
    public static String getLastSyncGrpChat(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(lastSyncGrpChatKey, "1970-07-19T11:17:13.330Z");

    }


    /**
     * Passing null removes the key, since putString treats null like remove, and the getter then
     * falls back to "".
     */
    public static void setChatApi(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chatApiKey, value);
        editor.commit();
    }

    /**
     * Returns "" rather than null when unset, so callers can test with isEmpty but cannot tell
     * unset from a saved empty string.
     */
    public static String getChatApi(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(chatApiKey, "");

    }
    public static void setChatUserId(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chatUserIdKey, value);
        editor.commit();
    }

    /**
     * Returns null when no user id has been stored, for example after clearAll.
     */
    public static String getChatUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(chatUserIdKey, null);
    }

    public static void setChatUserName(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chatUserNameKey, value);
        editor.commit();
    }

    public static String getChatUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(chatUserNameKey, null);
    }

    public static void setChatConferenceId(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chatConferenceIdKey, value);
        editor.commit();
    }

    public static String getChatConferenceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(chatConferenceIdKey, null);
    }


    /**
     * The setters below store contact and profile fields under cellNoKey, cell2NoKey, emailKey and
     * imageUrlKey; each matching getter returns null when its key is missing.
     */
    public static void setCellNo(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(cellNoKey, value);
        editor.commit();
    }

    public static String getCellNo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(cellNoKey, null);
    }

    public static void setCell2No(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(cell2NoKey, value);
        editor.commit();
    }

    public static String getCell2No(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(cell2NoKey, null);
    }

    public static void setEmail(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(emailKey, value);
        editor.commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(emailKey, null);
    }

    public static void setImageUrl(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(imageUrlKey, value);
        editor.commit();
    }

    public static String getImageUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return pref.getString(imageUrlKey, null);
    }

}
