/*
 * Lists downloadable attachments. Each row shows a download icon, a progress pie or an open
 * button, chosen by the AttachmentData status (0 not downloaded, 1 downloaded, 2 downloading).
 * bindItem derives that status again from whether the file already exists in the app-named folder
 * on external storage. A download tap checks the network and, on newer platforms, storage
 * permission, then marks the row 2 and starts a DownloadAttachmentTask for that position. The task
 * streams the file into the same folder and writes percentages back into the shared attachments
 * list. When it ends, the status becomes 1 or 0 and the row is redrawn.
 */
package com.rallelin.boafocus2018.Speakers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.user.customwidgets.CustomButton;
import com.example.user.customwidgets.CustomTextView;
import com.example.user.customwidgets.ProgressPieView;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.model.AttachmentData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;

public class AttachmentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<AttachmentData> attachments;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The adapter holds the caller's list itself, so status and progress changes made here are
     * seen by anyone else holding that list.
     */
    public AttachmentAdapter(Context context, ArrayList<AttachmentData> attachmentData) throws SQLException
    {
        this.context = context;
        this.attachments = attachmentData;
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attchment_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public void bindItem(MyViewHolder holder, int position)
    {
        // Status: 0 = not downloaded, 1 = downloaded, 2 = downloading
        try {
            String url = attachments.get(position).getFileUrl();
            // The local file name is the URL's last path segment; for example
            // "/files/docs/guide.pdf" gives "guide.pdf".
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            File pdffile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + fileName);
            // Status 2 is never overwritten here. The download creates the file as soon as it
            // starts, so without this check a half-written file would show as downloaded.
            if (pdffile.exists() && attachments.get(position).getStatus() != 2)
            {
                attachments.get(position).setStatus(1);
            }
            else if (attachments.get(position).getStatus() != 2)
            {
                attachments.get(position).setStatus(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        holder.nameView.setText(attachments.get(position).getName());
        holder.descriptionView.setText(attachments.get(position).getDescription());
        holder.downloadButton.setTag(position);
        holder.progressView.setTag(position);
        holder.openButton.setTag(position);
        // The separator line is hidden on the first row only.
        if (position == 0)
        {
            holder.topLine.setVisibility(View.GONE);
        }
        else
        {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        // Exactly one of download icon, progress pie or open button is visible for each status
        // value.
        if (attachments.get(position).getStatus() == 2)
        {
            holder.progressView.setProgress(attachments.get(position).getProgress());
            holder.downloadButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
        }
        else if (attachments.get(position).getStatus() == 1)
        {
            holder.openButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
        }
        else if (attachments.get(position).getStatus() == 0)
        {
            holder.openButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Holds one row's views and handles its download and open taps; downloads run as inner tasks
     * that update the adapter's shared list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        View topLine;
        CustomTextView nameView;
        CustomTextView descriptionView;
        ImageView downloadButton;
        ProgressPieView progressView;
        ImageView cancelButton;
        CustomButton openButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            downloadButton = (ImageView) itemView.findViewById(R.id.imageviewDownload);
            topLine = itemView.findViewById(R.id.topLine);
            nameView = (CustomTextView) itemView.findViewById(R.id.txtAttachmentName);
            descriptionView = (CustomTextView) itemView.findViewById(R.id.txtAttachmentDescription);
            progressView = (ProgressPieView) itemView.findViewById(R.id.progressPieView);
            cancelButton = (ImageView) itemView.findViewById(R.id.imageviewDownloadCancel);
            openButton = (CustomButton) itemView.findViewById(R.id.btnOpen);
            downloadButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            openButton.setOnClickListener(this);
            // The cancel icon is always hidden, although it is registered for clicks.
            cancelButton.setVisibility(View.GONE);
            progressView.setOnProgressListener(new ProgressPieView.OnProgressListener() {
                @Override
                public void onProgressChanged(int currentProgress, int maxProgress) {
                    // On the first progress tick the pie switches from image to percentage text.
                    // The adapter refresh is posted to the handler's looper so it runs after the
                    // current callback instead of inside it.
                    if (!progressView.isTextShowing()) {
                        progressView.setShowText(true);
                        progressView.setShowImage(false);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onProgressCompleted() {
                    if (!progressView.isImageShowing()) {
                        progressView.setShowImage(true);
                    }
                    progressView.setShowText(false);
                    progressView.setImageResource(R.drawable.ic_action_accept);
                    openButton.setVisibility(View.VISIBLE);
                }
            });
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imageviewDownload)
            {
                if (AppConstant.isNetworkAvailable(context))
                {
                    if (AppConstant.isMarshmallowOrAbove())
                    {
                        // Without write permission the tap only requests it, with a rationale
                        // snackbar first if the platform asks for one, and no download starts; the
                        // user has to tap again after granting.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Snackbar.make(view, "Storage permission is needed to access shared external storage.",
                                        Snackbar.LENGTH_INDEFINITE)
                                        .setAction("ok", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ActivityCompat.requestPermissions((Activity) context,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                                        24);
                                            }
                                        }).setActionTextColor(context.getResources().getColor(R.color.white))
                                        .show();
                            }
                            else {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        24);
                            }
                        }
                        else
                        {
                            progressView.setVisibility(View.VISIBLE);
                            // The status is set to 2 before the task starts, so any rebind in
                            // between keeps showing the pie instead of the download icon.
                            attachments.get(getLayoutPosition()).setStatus(2);
                            downloadButton.setVisibility(View.GONE);
                            // The position comes from the current layout position and is fixed in
                            // the task, so all later updates go to that index of the list.
                            new DownloadAttachmentTask(getLayoutPosition()).execute();
                        }
                    }
                    else
                    {
                        progressView.setVisibility(View.VISIBLE);
                        attachments.get(getLayoutPosition()).setStatus(2);
                        new DownloadAttachmentTask(getLayoutPosition()).execute();
                        downloadButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    AppConstant.showNoInternetAlert(context);
                }
            }
            else if (view.getId() == R.id.btnOpen)
            {
                // Opening passes the stored file URL, not the local path, to AppConstant.openFile.
                String url = attachments.get(getLayoutPosition()).getFileUrl();
                AppConstant.openFile(context, url);
            }
        }

        /**
         * Runs one download off the main thread. Progress and the result come back on the main
         * thread through onProgressUpdate and onPostExecute. The outcome is carried in
         * responseCode, which stays 0 on any failure, and in downloaded, which is set only after
         * the whole stream is read.
         */
        public class DownloadAttachmentTask extends AsyncTask<String, String, String>{
            int responseCode = 0;
            int position;
            String fileName;
            boolean downloaded;

            public DownloadAttachmentTask(int position)
            {
                this.position = position;
            }

            @Override
            protected String doInBackground(String... sUrl) {
                return downloadFile(sUrl);
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                updateProgress(progress);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            /**
             * Returns null in every case; the result is reported only through the fields.
             */
            protected String downloadFile(String... sUrl)
            {
                InputStream input = null;
                OutputStream output = null;
                try {
                    // The stored file URL is treated as a path and appended to a fixed base
                    // address.
                    URL url = new URL("http://api.attachments.example:1344" + attachments.get(position).getFileUrl());
                    URLConnection connection = url.openConnection();
                    // This gives a 30-second limit for establishing the connection.
                    connection.setConnectTimeout(30000);
                    connection.connect();
                    // The content length is -1 when the server does not send one, and then no
                    // progress is published at all.
                    int lenghtOfFile = connection.getContentLength();
                    input = new BufferedInputStream(url.openStream());
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The file name is taken from the URL's path in the same way bindItem takes
                    // it, so a later bind finds the saved file.
                    fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);
                    output = new FileOutputStream(path + "/" + fileName);
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lenghtOfFile > 0) {
                            // The byte count is a long, so total * 100 cannot overflow; for
                            // example 512000 of 1024000 bytes publishes "50".
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    downloaded = true;
                    output.flush();
                    output.close();
                    input.close();
                    // The response code is read only after a full successful copy, so reaching
                    // HTTP_OK implies downloaded is true.
                    responseCode = ((HttpURLConnection) connection).getResponseCode();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure resets the code to 0 and deletes the partial file, if the name
                    // was already known.
                    responseCode = 0;
                    if (fileName != null) {
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/", fileName).delete();
                    }
                } finally {
                    // The streams are closed again here to cover the exception path, where the
                    // earlier closes were skipped.
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            /**
             * Runs on the main thread. It stores the parsed percentage, keeps status at 2 and
             * redraws so the bound pie shows the new value.
             */
            protected void updateProgress(String... progress)
            {
                attachments.get(position).setProgress(Integer.parseInt(progress[0]));
                notifyItemChanged(position);
                attachments.get(position).setStatus(2);
                notifyDataSetChanged();
            }

            /**
             * HTTP_OK with a complete read marks the row downloaded. With HTTP_OK but no complete
             * read, any leftover file is deleted and the row goes back to 0, unless fileName is
             * null, which only logs and leaves the status as it was. Any other code, including 0
             * from a failure, shows a toast and resets the row to 0.
             */
            protected void handleResult(String result)
            {
                if (this.responseCode == HttpURLConnection.HTTP_OK)
                {
                    if (downloaded)
                    {
                        attachments.get(position).setStatus(1);
                    }
                    else
                    {
                        try {
                            if (fileName == null) {
                                Log.d("DownloadAttachmentTask","NUll");
                            }
                            else {
                                File pdffile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/", fileName);
                                if (pdffile.exists())
                                {
                                    pdffile.delete();
                                }

                                attachments.get(position).setStatus(0);
                            }
                        }catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    notifyItemChanged(position);
                }
                else
                {
                    Toast.makeText(context, "Unable to download file.", Toast.LENGTH_SHORT).show();
                    attachments.get(position).setStatus(0);
                    notifyItemChanged(position);
                }
            }
        }
    }
}
