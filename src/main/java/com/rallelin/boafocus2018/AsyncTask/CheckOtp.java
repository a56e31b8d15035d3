/*
 * Verifies a one-time code by posting the user id, conference id and code to the check-otp
 * endpoint while a blocking progress dialog is shown. The background step only records the status,
 * the parsed body, the flag and the message in fields. onPostExecute reads those fields on the UI
 * thread. On a confirmed code it stores the login state, member state and user data in
 * preferences, then starts MainActivityOld and closes the calling screen. On any other outcome it
 * shows an error alert, and on an OtpActivity it also re-enables resending.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.loginandupdate.OtpActivity;
import com.rallelin.boafocus2018.loginandupdate.RegisterActivity;
import com.rallelin.boafocus2018.loginandupdate.UpdateProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CheckOtp extends AsyncTask<Void,Void,Void>{

    String message,otpCode,userId;
    Context context;
    /**
     * Set by any exception in the background step, including a non-numeric status or an unparsable
     * body, and it routes onPostExecute to the generic connection error.
     */
    boolean hasError;
    int statusCode;
    /**
     * Stays false unless a 200 response carries "flag" true.
     */
    private boolean authenticated=false;
    JSONObject responseJson;
    ProgressDialog progressDialog;
    public CheckOtp(Context context,String code,String userId){
        this.userId=userId;
        this.otpCode=code;
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled, so the user stays on this screen until onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONParser jsonParser=new JSONParser(context);
        String[] result;
        try {
            result = jsonParser.postJson(
                    "http://api.conference-app.example:1344/user/check-otp",
                    new JSONStringer()
                            .object()
                            .key("user_id").value(userId)
                            .key("conference_id").value(UserDataPreferences.getConfId(context))
                            .key("code").value(otpCode)
                            .endObject()
                            .toString()
            );
            statusCode=Integer.parseInt(result[0]);
            if(statusCode==200){
                responseJson=new JSONObject(result[1]);
                // A 200 body without "flag" counts as a rejected code.
                authenticated=responseJson.has("flag")?responseJson.getBoolean("flag"):false;//need to decide what to do in case of response error
                // Becomes the text of the error alert when the code is rejected.
                message=responseJson.has("message")?responseJson.getString("message"):"Unable to connect to server";
            }
        }catch (Exception e){
            e.printStackTrace();
            hasError=true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (progressDialog.isShowing())
                    progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-200 status without an exception also ends up in the generic alert below, since
        // message was never set.
        if(!hasError && statusCode==200) {
            try {
                if (authenticated) {
                    //store login status in shared preferences
                    UserDataPreferences.setLoggedIn(context, true);
                    //then save user data
                    JSONObject userData = responseJson.getJSONObject("data");
                    // A user with "is_authenticated" true is always saved as a member; otherwise
                    // the member state comes from "is_member", which defaults to false.
                    boolean isRegistered=userData.has("is_authenticated")?
                            userData.getBoolean("is_authenticated"):
                            false;
                    UserDataPreferences.setAuth(context,isRegistered);
                    AppPreferences.setOtpVerified(context, true);
                    if(isRegistered){
                        UserDataPreferences.setMember(context,true);
                    }
                    else{
                        UserDataPreferences.setMember(context,userData.has("is_member")?
                                userData.getBoolean("is_member"):
                                false);
                    }
                    UserDataPreferences.saveUserData(context, userData);
                    //and make sure to move user to main activity
                    Intent i = new Intent(context, MainActivityOld.class);
                    // Both FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP are set.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    // OtpActivity and RegisterActivity are closed together with their affinity
                    // stack, UpdateProfileActivity only closes itself, and any other context stays
                    // open behind the new activity.
                    if(context instanceof OtpActivity){
                        ((OtpActivity)context).finishAffinity();
                    }
                    else if(context instanceof RegisterActivity){
                        ((RegisterActivity)context).finishAffinity();
                    }
                    else if(context instanceof UpdateProfileActivity){
                        ((UpdateProfileActivity)context).finish();
                    }

                } else if(!authenticated){
                    // The message comes from the server body, or from the fallback text when the
                    // body had none.
                    AppConstant.showAlertDialog(context, "Error", message);
                    if(context instanceof OtpActivity){
                        ((OtpActivity)context).enableResend();
                    }
                }
            }
            catch (NullPointerException e){
                // A NullPointerException anywhere in this handling is shown to the user as a
                // connection error.
                AppConstant.showAlertDialog(context, "Error", "Unable to connect server.\nPlease try again.");
            }
            catch (JSONException e) {
                // A JSONException, for example when "data" is missing, is only logged; setLoggedIn
                // has already run by that point.
                e.printStackTrace();
            }
        }
        else{
            // Reached on any background exception or on a status other than 200.
            AppConstant.showAlertDialog(context, "Error", "Unable to connect server.");
        }
    }
}
