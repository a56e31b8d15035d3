/*
 * Uploads one bitmap as a multipart POST while a non-cancelable progress dialog blocks the screen,
 * and reports the server's JSON verdict to an OnApiCalled callback. onPreExecute shows the dialog,
 * doInBackground does the network work and returns the raw body or null, and onPostExecute
 * dismisses the dialog and picks the callback branch.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class UploadImageTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private Bitmap image;
	private OnApiCalled callback;
	private ProgressDialog progress;
	/**
	 * result starts null and is set only after the whole body is read, so a read failure makes
	 * doInBackground return null.
	 */
	private String statusText="", result;
	private InputStream inputStream;

	public UploadImageTask(Context context, Bitmap image, OnApiCalled callback){
		this.callback = callback;
		this.context = context;
		this.image = image;
	}	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
		progress.setMessage("Please wait...");
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		 try {
			HttpClient httpClient = new DefaultHttpClient();
			BasicHttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost("http://api.eventhost.example:1344/image-upload");
			// The "folder" header is set to "users" and is sent with every upload.
			httpPost.setHeader("folder","users");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	         
			// A bitmap is JPEG-encoded at quality 100 and sent as a file part named myImage.jpg.
			// With no bitmap, the same "image" part carries the literal text "false".
			if(image!=null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();
				ByteArrayBody bab = new ByteArrayBody(data, "myImage.jpg");
				entity.addPart("image", bab);
			}else
				entity.addPart("image", new StringBody("false"));
	        
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost, localContext);

	            try
	            {
	            	inputStream =response.getEntity().getContent();
	                // Each line read gets a trailing newline, so the returned string ends with
	                // "\n"; JSON parsing in onPostExecute ignores that whitespace.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;

	                while ((line = reader.readLine()) != null)
	                {
	                    sb.append(line + "\n");
	                }

	                inputStream.close();
	                result = sb.toString();
	            }
	            catch(Exception e)
	            {
	                Log.e("Buffer Error", "Error converting result "+e.toString());
	            }
	            finally
	            {
	                if (inputStream != null) {
	                    try { inputStream.close(); } catch (Exception e) { }
	                }
	            }

	             return result;

	        } catch (Exception e) {
	            Log.e("Do in back" + e.getClass().getName(), e.getMessage(), e);
	            return null;
	        }
	}

	@Override
	protected void onPostExecute(String response) {
		if(progress.isShowing())
			progress.dismiss();

		try {
			if (response != null) {
				JSONObject jObj = new JSONObject(response);
				// flag true passes the whole response JSON back with code 0. Otherwise the
				// server's "message" text goes to onFailure.
				if (JSONData.getBoolean(jObj,"flag"))
					callback.onSuccess(jObj.toString(), 0);
				else
					callback.onFailure(JSONData.getString(jObj, "message"));
			} else
				callback.onFailure("Try Again");
		}catch (Exception e){
			// A body that is not valid JSON, or an exception thrown from a callback, ends here and
			// shows a generic server error instead of calling onFailure.
			AppConstant.showServerError(context);
		}
	}
}
