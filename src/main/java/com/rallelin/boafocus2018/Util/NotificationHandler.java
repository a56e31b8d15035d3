/*
 * Turns a push payload string into app state changes, in-app broadcasts and tappable
 * notifications. handleNotification stores the context and passes the payload on only when the
 * stored user cell is non-empty. dispatchNotification parses the JSON, checks is_member first and
 * then branches on updated_module. Branches may update preferences or the events database, send
 * named broadcasts, or build an Intent for sendNotification. sendNotification broadcasts
 * "NotificationUpdated" and hands the Intent to a new NotificationUtils. All private methods read
 * the context field, so handleNotification must run first on an instance.
 */
package com.rallelin.boafocus2018.Util;

import android.content.Context;
import android.content.Intent;

import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.AsyncTask.SaveIplRattings;
import com.rallelin.boafocus2018.Ipl.GroupsActivity;
import com.rallelin.boafocus2018.Ipl.RateGrpActivity;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.Notification.NotificationActivity;
import com.rallelin.boafocus2018.Notification.NotificationMessageView;
import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.livecasecenter.CommentActivity;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

     /**
      * Replaced by a new instance on every send; only the latest one is kept.
      */
     private NotificationUtils notificationUtils;
     /**
      * Set by handleNotification and read by every private method and intent builder here.
      */
     private Context context;
     /**
      * Created lazily by the Live Q&A branch or isEventSaved, then opened and closed around each
      * use.
      */
     private EventsDbAdapter conferenceAdapter;

    /**
     * Entry point; a payload that arrives while the stored cell is the empty string is dropped
     * without parsing.
     */
    public void handleNotification(Context context, String message) {
        // Stored before dispatch because every helper reads the field rather than taking a
        // parameter.
        this.context=context;
        if(!UserDataPreferences.getUserCell(context).equals("")){
            dispatchNotification(message);
        }
    }

    /**
     * is_member takes priority over updated_module. A missing updated_module counts as 0, the
     * general branch. Values not matched, or matched but failing their auth check, end in the
     * generic NotificationActivity notification. Any exception is caught at the bottom, so work
     * done before the failing step stays and later steps are skipped.
     */
    private void dispatchNotification(String msg) {

        try {
            JSONObject messageJson = new JSONObject(msg);
            // Stays empty when the key is missing; NotificationUtils then posts nothing because it
            // skips empty messages, though the "NotificationUpdated" broadcast is still sent.
            String message="";
            if(messageJson.has("message")){
                message=messageJson.getString("message");
            }
            // Set only when the key exists and reads as true; a value org.json can't read as a
            // boolean throws and aborts the whole dispatch.
            boolean isMemberAdded=false;
            if(messageJson.has("is_member") && messageJson.getBoolean("is_member")){
                isMemberAdded=true;
            }
            int updatedModule=0;
            if(messageJson.has("updated_module")){
                updatedModule=messageJson.getInt("updated_module");
            }
            // The member and auth flags are saved before notifying, so later question and IPL
            // payloads pass their isAuth checks.
            if(isMemberAdded){
                UserDataPreferences.setMember(context,true);
                UserDataPreferences.setAuth(context,true);
                Intent resultIntent = new Intent(context, MainActivityOld.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sendNotification(context, context.getResources().getString(R.string.app_name),message , String.valueOf(AppConstant.currentTimeMillis()),resultIntent);
            }else {
                // General updates: with a data object the notification opens the session named by
                // updatedDataId; without one it opens NotificationMessageView.
                if(updatedModule==0){
                    if(messageJson.has("data")){
                        JSONObject data= JSONData.getJsonObject(messageJson,"data");
                        // When updatedDataId is missing or empty, nothing is posted at all.
                        if(data.has("updatedDataId") && JSONData.getString(data,"updatedDataId").length()>0)
                            sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), createSessionIntent(JSONData.getString(data,"updatedDataId")));
                    }else {
                        Intent resultIntent = new Intent(context, NotificationMessageView.class);
                        // A non-empty attachment is appended to a fixed server prefix to form the
                        // image URL, so it is expected to be a path.
                        if(messageJson.has("attachment") && JSONData.getString(messageJson,"attachment").length()>0) {
                            // The whole raw payload, not just the message text, is passed so the
                            // view can read every field.
                            resultIntent.putExtra("message", msg);
                            sendNotificationWithImage(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), resultIntent, "http://api.notify.example:1344"+ JSONData.getString(messageJson,"attachment"));
                        }
                        else {
                            resultIntent.putExtra("message", msg);
                            sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), resultIntent);
                        }
                    }
                }else if(updatedModule==Constants.LIVE_QA_MODULE){
                    // Live Q&A toggle: the event's active flag is written to the database, a
                    // "liveQABroadCast" is sent, and a notification follows only on activation.
                    if(conferenceAdapter==null){
                        conferenceAdapter=new EventsDbAdapter(context);
                    }
                    JSONObject data= JSONData.getJsonObject(messageJson,"data");
                    // Database errors are caught here so the broadcast and notification below
                    // still go out.
                    try {
                        conferenceAdapter.open();
                        conferenceAdapter.setEventActive(JSONData.getString(data,"id"), JSONData.getBoolean(data,"is_active"));
                        conferenceAdapter.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The extra keys come from string resources, so receivers must read them with
                    // the same resource ids.
                    Intent intent=new Intent("liveQABroadCast");
                    intent.putExtra(context.getString(R.string.id), JSONData.getString(data,"id"));
                    intent.putExtra(context.getString(R.string.live_q_a_deactivation),message);
                    intent.putExtra(context.getString(R.string.is_active), JSONData.getBoolean(data,"is_active"));
                    context.sendBroadcast(intent);

                    // On activation, a locally tagged event opens CommentActivity with its id and
                    // title; an untagged one opens the session screen.
                    if(JSONData.getBoolean(data,"is_active")){
                        if(isEventSaved(JSONData.getString(data,"id"))){
                            sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), createCommentIntent(JSONData.getString(data,"id"), JSONData.getString(data,"title")));
                        }else {
                            sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), createSessionIntent(JSONData.getString(data,"id")));
                        }
                    }
                }else if(updatedModule==Constants.MODULE_SESSION){
                    JSONObject data= JSONData.getJsonObject(messageJson,"data");
                    sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), createSessionIntent(JSONData.getString(data,"updatedDataId")));
                } else if(updatedModule==Constants.MODULE_QUESTION && UserDataPreferences.isAuth(context)){
                    saveQuestionCategory(messageJson,msg);
                }
                else if(updatedModule==Constants.MODULE_IPL && UserDataPreferences.isAuth(context)){
                    // Plain org.json getters are used here, so a missing data object or is_active
                    // throws and skips the preference, notification and broadcast.
                    JSONObject data= messageJson.getJSONObject("data");
                    UserDataPreferences.setIplActive(context,data.getBoolean("is_active"));
                    // Active opens GroupsActivity, inactive opens RateGrpActivity; both receive
                    // the flag as isIplActive.
                    if(data.getBoolean("is_active")){
                        sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), new Intent(context,GroupsActivity.class).putExtra("isIplActive",data.getBoolean("is_active")));
                    }
                    else {
                        sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), new Intent(context,RateGrpActivity.class).putExtra("isIplActive",data.getBoolean("is_active")));
                    }

                  // The broadcast goes out after the notification; the SaveIplRattings task is
                  // started last.
                  Intent intent =new Intent("iplBroadcast");
                  intent.putExtra("isIplActive",data.getBoolean("is_active"));
                  context.sendBroadcast(intent);
                    new SaveIplRattings(context).execute();


                }else if(updatedModule==Constants.COMMENT_MODULE){
                    JSONObject data= JSONData.getJsonObject(messageJson,"data");
                    // The event id comes from data.event.id, not from updatedDataId.
                    JSONObject comment= JSONData.getJsonObject(data,"event");
                    sendNotification(context, context.getResources().getString(R.string.app_name), message, String.valueOf(AppConstant.currentTimeMillis()), createSessionIntent(JSONData.getString(comment,"id")));
                }else if(updatedModule==Constants.NOTIFICATION_MEMBERS_AREA){
                    // Opens MainActivityOld with showEvent set to false.
                    showMainActivityMessage(message);
                }else if(updatedModule==Constants.COMMENT_DELETE_MODULE){
                    // Only a "commentDeleteBroadCast" carrying updatedDataId as commentId is sent;
                    // no notification is posted.
                    JSONObject data= JSONData.getJsonObject(messageJson,"data");
                    Intent intent=new Intent("commentDeleteBroadCast");
                    intent.putExtra("commentId", JSONData.getString(data,"updatedDataId"));
                    context.sendBroadcast(intent);
                }
                else{
                    // Fallback for unknown module values and for question or IPL payloads without
                    // auth.
                    Intent resultIntent = new Intent(context, NotificationActivity.class);
                    sendNotification(context, context.getResources().getString(R.string.app_name),message , String.valueOf(AppConstant.currentTimeMillis()),resultIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns true only if the adapter opens and reports the id as tagged. A SQLException leaves
     * the result false, so the Live Q&A branch opens the session screen instead of comments.
     */
    private boolean isEventSaved(String id){
        if(conferenceAdapter==null){
            conferenceAdapter=new EventsDbAdapter(context);
        }
        boolean isSaved=false;
        try {
            conferenceAdapter.open();
            isSaved= conferenceAdapter.hasTaggedEvent(id);
            conferenceAdapter.close();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return isSaved;
    }
    /**
     * Used for members-area updates; showEvent=false is passed to MainActivityOld.
     */
    private void showMainActivityMessage(String message) {
        Intent resultIntent = new Intent(context, MainActivityOld.class);
        resultIntent.putExtra("showEvent",false);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendNotification(context, context.getResources().getString(R.string.app_name),message , String.valueOf(AppConstant.currentTimeMillis()),resultIntent);
    }
    /**
     * Stores a Q&A category and its questions, then notifies and broadcasts. A SQLException or
     * JSONException stops everything after it, including the broadcast; after a JSONException
     * the tables are still closed.
     */
    private void saveQuestionCategory(JSONObject msgData, String msg){
        CommonTables commonTables=new CommonTables(context);
        try {
            commonTables.open();
            JSONObject dData=JSONData.getJsonObject(msgData,"data");
            JSONObject category=JSONData.getJsonObject(dData,"category");
            // getBoolean throws if is_custom_active is missing, so such a payload stops here
            // before anything is stored.
            if(category.getBoolean("is_custom_active")){
                new GetLastSyncTask(context,false).execute();
            }

            JSONObject obj = new JSONObject();
            // Each string field falls back when missing or JSON null: "" for most, "0" for
            // start_time and end_time. For example, {"name":null} stores name "". Booleans fall
            // back to false.
            obj.put("id", category.has("id")?category.isNull("id")?"":category.getString("id"):"");
            obj.put("name", category.has("name")?category.isNull("name")?"":category.getString("name"):"");
            obj.put("date", category.has("date")?category.isNull("date")?"":category.getString("date"):"");
            obj.put("start_time", category.has("start_time")?category.isNull("start_time")?"0":category.getString("start_time"):"0");
            obj.put("end_time", category.has("end_time")?category.isNull("end_time")?"0":category.getString("end_time"):"0");
            obj.put("allow_date_time", category.has("allow_date_time") && !category.isNull("allow_date_time") && category.getBoolean("allow_date_time"));
            obj.put("activation_time", category.has("activation_time")?category.isNull("activation_time")?"":category.getString("activation_time"):"");
            obj.put("deactivation_time", category.has("deactivation_time")?category.isNull("deactivation_time")?"":category.getString("deactivation_time"):"");
            obj.put("is_custom_active", category.has("is_custom_active") && !category.isNull("is_custom_active") && category.getBoolean("is_custom_active"));
            obj.put("is_custom_deactive", category.has("is_custom_deactive") && !category.isNull("is_custom_deactive") && category.getBoolean("is_custom_deactive"));
            if(JSONData.getJsonObject(msgData,"data").has("event"))
                obj.put("event_id", JSONData.getJsonObject(msgData,"data").getString("event"));
            else
                obj.put("event_id", "");

            // Keyed by the stored conference id and category id. getString("id") throws if id is
            // missing, even though obj already fell back to "".
            commonTables.saveCategory(UserDataPreferences.getConfId(context),category.getString("id"),obj.toString(),0,0,0,0,0);

            // The questions array is read from data.updatedDataId.questions.
            JSONArray myJsonArrayNew= JSONData.getJsonArray(JSONData.getJsonObject(dData,"updatedDataId"),"questions");
            for(int j=0;j<myJsonArrayNew.length(); j++) {
                JSONObject jsonObject = myJsonArrayNew.getJSONObject(j);

                // Text fields default as above, but option is read with getJSONObject. A question
                // without it throws, ending the loop after earlier saveAnswerData calls have run.
                commonTables.saveAnswerData(
                        jsonObject.has("category")?jsonObject.isNull("category")?"":jsonObject.getString("category"):"",
                        jsonObject.has("id")?jsonObject.isNull("id")?"":jsonObject.getString("id"):"",
                        jsonObject.has("que")?jsonObject.isNull("que")?"":jsonObject.getString("que"):"",
                        jsonObject.has("ans")?jsonObject.isNull("ans")?"0":jsonObject.getString("ans"):"0",
                        jsonObject.getJSONObject("option").toString(),
                        "0", "0");
            }
            // Notifies only when the category is not custom-deactivated. A linked event opens its
            // session screen; otherwise QuestionAnswerActivity opens with categoryId.
            if(!category.getBoolean("is_custom_deactive")){
                if(!obj.getString("event_id").equals("")){
                    sendNotification(context, context.getResources().getString(R.string.app_name), JSONData.getString(msgData,"message"), String.valueOf(AppConstant.currentTimeMillis()), createSessionIntent(obj.getString("event_id")));
                }else {
                    Intent resultIntent = new Intent(context, QuestionAnswerActivity.class);
                    resultIntent.putExtra("categoryId", category.getString("id"));
                    sendNotification(context, context.getResources().getString(R.string.app_name), JSONData.getString(msgData,"message"), String.valueOf(AppConstant.currentTimeMillis()), resultIntent);
                }
            }

            // The tables are closed before the broadcast, so receivers reading them see the saved
            // rows.
            commonTables.close();

            // The "qaBroadcast" carries the full raw payload in addition to the category id and
            // deactivation flag.
            Intent intent=new Intent("qaBroadcast");
            intent.putExtra("categoryId", category.getString("id"));
            intent.putExtra("is_custom_deactive", category.getBoolean("is_custom_deactive"));
            intent.putExtra("message", msg);
            context.sendBroadcast(intent);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                commonTables.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * -1 positions and false flags open the session detail outside any agenda list.
     */
    private Intent createSessionIntent(String sessionId){
        Intent resultIntent=new Intent(context, SessionActivity.class);
        resultIntent.putExtra("eventId",sessionId);
        resultIntent.putExtra("position",-1);
        resultIntent.putExtra("fragPosition",-1);
        resultIntent.putExtra("isMyAgenda",false);
        resultIntent.putExtra("canAttend",false);
        return  resultIntent;
    }
    /**
     * Keys come from the same string resources used for the Live Q&A broadcast extras.
     */
    private Intent createCommentIntent(String id, String name){
        Intent intent=new Intent(context, CommentActivity.class);
        intent.putExtra(context.getString(R.string.id), id);
        intent.putExtra(context.getString(R.string.name), name);
        return intent;
    }

    /**
     * The "NotificationUpdated" broadcast goes out before posting, even when NotificationUtils
     * then skips an empty body. badge is the time string that NotificationUtils parses as the
     * notification's when-time.
     */
    private void sendNotification(Context context, String title, String body,String badge,Intent intent){

        context.sendBroadcast(new Intent("NotificationUpdated"));

        notificationUtils=new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationUtils.show(title,body,badge,intent);

    }

    /**
     * Same as sendNotification, but the image URL is downloaded before the notification is posted.
     */
    private void sendNotificationWithImage(Context context,String title, String body,String badge, Intent intent, String imgUrl) {


        context.sendBroadcast(new Intent("NotificationUpdated"));

        notificationUtils=new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationUtils.showWithImageUrl(title,body,badge,intent,imgUrl);

    }
}
