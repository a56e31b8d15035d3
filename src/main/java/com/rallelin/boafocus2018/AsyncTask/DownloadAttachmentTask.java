/*
 * Downloads one file from a URL into a given directory and shows its progress in a full-screen
 * dialog that cannot be cancelled. The constructor builds and shows the dialog, so the task must
 * be created on the UI thread. doInBackground streams the bytes to disk and publishes integer
 * percentages, which onProgressUpdate shows on the bar and in the text. The downloaded field set
 * by the background step decides whether onPostExecute shows the saved path and calls the
 * callback, or shows an error toast.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.user.customwidgets.CustomTextView;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OneBtnClick;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAttachmentTask extends AsyncTask<String,String,String> {

    private String url,directory,fileName;
    Context context;
    private OneBtnClick callback;
    /**
     * Becomes true only after the copy loop reaches end of stream, and both the finally block and
     * onPostExecute read it.
     */
    boolean downloaded=false;
    private ProgressBar progressBar;
    private Dialog dialog;
    private CustomTextView messageView;

    public DownloadAttachmentTask(String url, Context context, String directory, OneBtnClick callback) {
        this.url = url;
        this.context = context;
        this.directory=directory;
        this.callback=callback;
        // The dialog must exist before this line, because progressBar is assigned inside
        // showProgressDialog.
        showProgressDialog(context);
        progressBar.setProgress(0);
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(this.url);
            // This connection is used only to read the content length; the bytes come from a
            // second stream opened by url.openStream().
            URLConnection connection = url.openConnection();
            connection.connect();

            // The content length is -1 when the server does not send it, which makes the published
            // percentages negative; a length of 0 makes the division throw ArithmeticException,
            // and the download is then treated as failed.
            int lenghtOfFile = connection.getContentLength();

            input = new BufferedInputStream(url.openStream());

            File file=new File(directory);
            if(!file.exists()){
                file.mkdirs();
            }
            // The file name is everything after the last '/' in the URL path; for example,
            // ".../docs/agenda.pdf" gives "agenda.pdf", and any query string stays part of the
            // name.
            fileName=url.getFile().substring(url.getFile().lastIndexOf('/')+1);
            output = new FileOutputStream(directory+"/"+
                    fileName);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent is computed on longs before the cast, so 2048 of 4096 bytes gives 204800
                // / 4096 = 50.
                publishProgress(""+(int)((total*100)/lenghtOfFile));

                output.write(data, 0, count);
            }
            downloaded=true;
            output.flush();

            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the streams again for paths where an exception skipped the
            // explicit closes above.
            try { if (output != null) output.close(); } catch (IOException ignored) {}
            try { if (input != null) input.close(); } catch (IOException ignored) {}
            // A download cut short leaves no part file that would pass for the whole one.
            if (!downloaded && fileName != null) {
                new File(directory, fileName).delete();
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Each value is the integer percent string built in doInBackground.
        progressBar.setProgress(Integer.parseInt(progress[0]));
        messageView.setText(progress[0]+" %");
    }

    @Override
    protected void onPostExecute(String file_url) {
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
      if(downloaded) {
          // The path shown is built from external storage and the app name, not from the directory
          // argument.
          AppConstant.showAlertDialog(context, "File Downloaded", Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+
                  context.getResources().getString(R.string.app_name)+"/"+fileName);
          // The callback runs only after a successful download.
          callback.onOneButtonClick();
      }
        else{
          Toast.makeText(context,"An error occurred.Please try again",Toast.LENGTH_SHORT).show();
      }
    }

    //download dialog
    private void showProgressDialog(Context context){
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_pdf);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        messageView=dialog.findViewById(R.id.txtMessage);
        progressBar=dialog.findViewById(R.id.pBar);
        progressBar.setIndeterminate(false);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFF0000, android.graphics.PorterDuff.Mode.MULTIPLY);
        dialog.show();
    }
}
