/*
 * Downloads one attachment from a fixed URL into a local folder chosen by folderType. It reports
 * percentage progress and a final result to an UpdateProgress listener tagged with taskId.
 * download runs on a background thread and records completed, localPath and responseCode in
 * fields. onDownloadFinished then reads those fields on the main thread to pick the callback,
 * since download itself always returns null.
 */
package com.talbevel.chatlibrary.api;

import android.content.Context;
import android.os.AsyncTask;

import com.talbevel.chatlibrary.util.ChatConstants;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAttachmentTask extends AsyncTask<String, String, String> {
    private Context context;
    /**
     * Echoed in every callback, so a listener serving several downloads can tell them apart.
     */
    private int taskId = 0;
    private int responseCode = 0;
    /**
     * Set only after the read loop reaches end of stream; together with responseCode it marks a
     * full download.
     */
    private boolean completed = false;
    private String localPath = null;
    private String url;
    private int folderType;
    private UpdateProgress listener;
    private String fileName;

    public DownloadAttachmentTask(Context context, int id, int folderType, String url, UpdateProgress listener) {
        this.context = context;
        this.taskId = id;
        this.url = url;
        this.listener = listener;
        this.folderType = folderType;
    }

    @Override
    protected String doInBackground(String... f_url) {
        return download(f_url);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        reportProgress(progress);
    }

    @Override
    protected void onPostExecute(String file_url) {
        onDownloadFinished(file_url);
    }

    protected String download(String... f_url) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            // May be -1 when the server sends no length, which turns off percentage updates below.
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream());

            String root = ChatConstants.imagesDir.toString();
            // Types 1 and 4 and any unknown value go to the images folder, 2 to videos, 3 to
            // documents.
            switch (folderType) {
                case 1:
                    root = ChatConstants.imagesDir.toString();
                    break;
                case 2:
                    root = ChatConstants.videosDir.toString();
                    break;
                case 3:
                    root = ChatConstants.documentsDir.toString();
                    break;
                case 4:
                    root = ChatConstants.imagesDir.toString();
                    break;
                default:
                    break;
            }
            // The local name is the last path segment of the URL, so /files/a/report.pdf gives
            // report.pdf; an existing file of that name is overwritten.
            fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);
            localPath = root + "/" + fileName;

            output = new FileOutputStream(localPath);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                // total is a long, so total * 100 stays in long arithmetic; with fileLength 3000
                // and total 1500 the update is 50.
                total += count;
                // publishing the progress.... (a server may send no Content-Length: -1)
                if (fileLength > 0)
                    publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            completed = true;

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // Read after the body is saved; any exception along the way resets it to 0, so the
            // finish step reports an error.
            responseCode = ((HttpURLConnection) connection).getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = 0;
        } finally {
            // Closing again after the normal path does no harm, and it releases the streams when
            // an exception cut the copy short.
            try {
                if (output != null) output.close();
            } catch (Exception ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    protected void reportProgress(String... progress) {
        if (listener != null) {
            // Progress arrives as a decimal string from publishProgress and is parsed back to an
            // int.
            listener.onUpdate(taskId, Integer.parseInt(progress[0]), false, null);
        }
    }

    protected void onDownloadFinished(String doc) {
        // Status 200 with a complete copy gives 100 and the saved path, and 200 without completion
        // gives 0 with no error. Any other code, including 0 from an exception, sets the error
        // flag.
        if (responseCode == 200) {
            if (completed) {
                if (listener != null) {
                    listener.onUpdate(taskId, 100, false, localPath);
                }
            } else {
                if (listener != null) {
                    listener.onUpdate(taskId, 0, false, null);
                }
            }
        } else {
            // error
            if (listener != null) {
                listener.onUpdate(taskId, 0, true, null);
            }
        }
    }

    public interface UpdateProgress {
        void onUpdate(int id, int progress, boolean err, String path);
    }
}
