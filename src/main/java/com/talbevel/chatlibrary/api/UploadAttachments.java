/*
 * Uploads one file as a multipart POST to the chat API's upload-attachment endpoint on a
 * background AsyncTask, while a full-screen dialog shows a progress bar and an MB counter. The
 * constructor starts the task only when the file exists. onPreExecute builds the dialog,
 * doInBackground streams the body while a listener turns written bytes into KB and percent, and
 * onPostExecute parses the JSON reply and reports it through the OnApiCalled callback. The task,
 * client and request sit in static fields so abortUpload can stop the request from the Cancel
 * button. A newer upload overwrites those fields.
 */
package com.talbevel.chatlibrary.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONData;
import com.talbevel.chatlibrary.util.TwoBtnClick;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAttachments {

    /**
     * Static, so these point at whichever upload started last and are shared by every instance.
     */
    public static AsyncTask<Void, Integer, String> uploadTask;
    public static HttpClient httpClient;
    public static HttpPost httpPost;
    Context context;
    File file;
    private boolean cancelled = false;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button cancelButton;
    OnApiCalled callback;
    boolean groupUpload;
    /**
     * totalKb is fixed in the constructor; uploadedKb is written on the background thread and read
     * on the UI thread when progress is shown.
     */
    long totalKb, lastUploadedKb = 0, uploadedKb = 0;

    public UploadAttachments(Context context, File file, boolean isGroup, OnApiCalled callback) {
        this.context = context;
        this.file = file;
        this.callback = callback;
        this.groupUpload = isGroup;

        if(file.exists()){
            // Integer division truncates, so 1536 bytes gives 1 KB and anything under 1024 bytes
            // gives 0 KB.
            totalKb = Long.parseLong(String.valueOf(file.length()/1024));

            // When the file is missing, no task, no dialog and no callback ever happen.
            uploadTask = new UploadImage().execute();
        }
    }

    // Async task for background upload
    private class UploadImage extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUploadDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            return upload(file);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // progress[0] is the 0–100 percent computed in onProgress, which matches the
            // ProgressBar's default maximum of 100.
            progressBar.setProgress(progress[0]);
            // Both KB counters are divided by 1024 to get MB before ChatConstants rounds them for
            // display.
            messageView.setText("Uploaded "+ ChatConstants.roundTwoDecimals((double)uploadedKb / 1024)+" MB of "+ ChatConstants.roundTwoDecimals((double)totalKb / 1024)+" MB");
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Returns the whole response body, or null when the request or the read fails;
         * handleResult treats null as an upload error.
         */
        private String upload(File file) {
            String responseString = null;
            HttpClient client = null;

            try {
                AndroidMultiPartEntity multipartContent;
                multipartContent = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long num) {
                                // num is the count of bytes written so far, capped at totalKb.
                                if((num/1024)<=totalKb){
                                    uploadedKb = num/1024;
                                }
                                // Percent example: 512 KB sent of 2048 KB is 512*100/2048 = 25.
                                lastUploadedKb = uploadedKb;
                                // files under 1 KB have a total of 0 KB
                                long percent = totalKb > 0 ? uploadedKb *100/totalKb : 100;
                                publishProgress((int)percent);
                            }
                        });
                // The local copy lets the finally block shut the client down even after
                // abortUpload has nulled the static field.
                client = httpClient = new DefaultHttpClient();
                final String url = ChatPrefences.getChatApi(context) + "/api/v1/chat/upload-attachment";
                httpPost = new HttpPost(url);

                // The folder header tells the server whether the file belongs to a group or a
                // one-to-one chat.
                httpPost.setHeader("folder", groupUpload ? "group" : "chat");

                // A missing or empty file adds no part, yet the request is still posted, so the
                // server's reply decides the outcome.
                if(file.exists()&&file.length()>0){
                    JSONObject jsonFile = new JSONObject();

                    try {
                        jsonFile.put("local_path", file.getAbsolutePath());
                        // The absolute local path goes along as a JSON header next to the file
                        // part.
                        httpPost.setHeader("attach_info", jsonFile.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    multipartContent.addPart("file", new FileBody(file));
                }

                httpPost.setEntity(multipartContent);
                // Blocks until the server answers; an abort from the UI thread makes this throw an
                // IOException, which is caught below and leaves the result null.
                HttpResponse response = httpClient.execute(httpPost);

                InputStream is = null;
                try {
                    HttpEntity r_entity = response.getEntity();
                    is = r_entity.getContent();

                    // Reads the body line by line and re-adds a newline after each line, so the
                    // string can be passed to the JSONObject constructor unchanged.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    responseString = sb.toString();

                } catch (Exception e) {
                    // Read failures are only logged, and responseString stays null.
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

            } catch (IOException e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            } finally {
                if (client != null) {
                    // Shutting down the connection manager releases the connection whether the
                    // request succeeded, failed or was aborted.
                    client.getConnectionManager().shutdown();
                }
            }

            return responseString;
        }

        /**
         * Expects {"flag":true,"data":{"files":[{"absolute_path":...}]}} and passes the first
         * file's path to onSuccess. A false flag shows the server message as a toast and sends it
         * to onError. A null or malformed reply, or a missing key, gives the generic error.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed before any callback, so the callback never runs under
                // the dialog.
                if (dialog.isShowing())
                    dialog.dismiss();

                if (result != null) {
                    JSONObject resultJson = new JSONObject(result);
                    if(resultJson.getBoolean("flag")){
                        callback.onSuccess(resultJson.getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("absolute_path"));
                    }else {

                        ChatConstants.showToast(context, JSONData.getString(resultJson, "message"));
                        callback.onError(JSONData.getString(resultJson, "message"));
                    }
                }else {
                    callback.onError("Error while Uploading Image.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("Error while Uploading Image.");
            }
        }
    }

    /**
     * Runs on the UI thread from onPreExecute and builds a transparent, title-less, full-screen
     * dialog that the back key cannot close.
     */
    private void showUploadDialog() {

        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // The Android window rule requires requestWindowFeature before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.uploading_attachment);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);

        messageView = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setText("Uploading Profile Picture");
        // Shows the starting counter, with 0 MB uploaded out of the total.
        messageView.setText("Uploaded "+ ChatConstants.roundTwoDecimals((double)uploadedKb / 1024)+" MB of "+ ChatConstants.roundTwoDecimals((double)totalKb / 1024)+" MB");

        cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pBar);
        progressBar.setIndeterminate(false);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);

        // Aborts the HTTP request and cancels the task with interruption, so onPostExecute and
        // handleResult do not run for this upload.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelled = true;
                abortUpload();
                uploadTask.cancel(true);
                dialog.dismiss();
                showInterruptedMessage();
            }
        });

        dialog.show();
    }

    /**
     * Works on whatever request is current; once both fields are null, further calls do nothing.
     */
    public static void abortUpload(){
        if(httpPost!=null){
            httpPost.abort();
            httpPost = null;
        }

        if(httpClient!=null){
            httpClient.getConnectionManager().shutdown();
        }
        httpClient = null;
    }

    private void showInterruptedMessage() {

        try {
            // The dialog may already be dismissed by the cancel handler, so this check runs again
            // inside a try.
            if (dialog.isShowing())
                dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The popup appears only while cancelled is false; its OK choice aborts the current
        // request and cancels the task.
        if(!cancelled) {
            ChatConstants.showTwoButtonPopup(context, "Uploading of attachments interrupted.", new TwoBtnClick() {
                @Override
                public void onPositiveClick() {
                    abortUpload();
                    uploadTask.cancel(true);
                }

                @Override
                public void onNegativeClick() {

                }
            }, "OK", "");
        }

    }

}
