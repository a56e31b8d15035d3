/*
 * Binds a list of chat messages to recycled chat_row views in a RecyclerView. onCreateViewHolder
 * and onBindViewHolder forward to newViewHolder and bindMessage, which set the text and time, then
 * the attachment area, then the left or right layout. An attachment is shown from a file on disk
 * when one exists; otherwise the download state stored on each ChatModel decides what appears.
 * Tapping the download button starts a DownloadAttachmentTask whose progress callbacks write state
 * back into the shared chatModels list, store the finished path through ChatMessageDbAdapter and
 * redraw the row. Tapping a downloaded attachment opens an image viewer activity or a video
 * intent.
 */
package com.talbevel.chatlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.api.DownloadAttachmentTask;
import com.talbevel.chatlibrary.db.ChatMessageDbAdapter;
import com.talbevel.chatlibrary.model.ChatModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.view.ViewImageInDetail;
import com.example.user.customwidgets.ProgressPieView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the Chat Messages
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * The activity is the context for inflation, resources, the database adapter and the download
     * task, and it starts the viewer activities.
     */
    private Activity activity;
    /**
     * The list is held by reference, so it is shared with the caller. Adapter positions index
     * straight into it, and download callbacks change its entries in place.
     */
    private ArrayList<ChatModel> chatModels;
    /**
     * Every image display goes through this shared loader by URI scheme, both for local files and
     * for the error drawable.
     */
    private ImageLoader imageLoader;
    private ScaleAnimation scaleAnimation;
    private ChatMessageDbAdapter dbAdapter;

    public ChatAdapter(Activity activity, ArrayList<ChatModel> chatModels) {
        this.activity = activity;
        this.chatModels = chatModels;
        imageLoader = ImageLoader.getInstance();

        // The animation grows the view from zero to full size in both axes around its own centre
        // (pivot 0.5, 0.5). It lasts 1000 ms and keeps its end state.
        scaleAnimation = new ScaleAnimation(0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);

        // There is one database adapter per ChatAdapter, and saveLocalPath opens and closes it
        // around each write.
        dbAdapter = new ChatMessageDbAdapter(activity);
    }

    /**
     * The row is inflated with attachToRoot false so RecyclerView can attach it. viewType is
     * ignored, so every row uses the same chat_row layout.
     */
    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chat_row, parent, false);
        return new ViewHolder(v);
    }

    public void bindMessage(ViewHolder holder, final int pos) {
        ChatModel chatModel = chatModels.get(pos);

        // A null or empty comment hides the text view, so an image-only message shows only its
        // attachment and time.
        if (chatModel.getComment() != null && chatModel.getComment().length() > 0) {
            holder.messageText.setText(chatModel.getComment());
            holder.messageText.setVisibility(View.VISIBLE);
        } else {
            holder.messageText.setVisibility(View.GONE);
        }

        holder.messageTime.setText(ChatConstants.timeFormat.format(chatModel.getCreatedAtTimestamp()));

        // The attachment is set before the layout; applyAlignment only touches the text, status,
        // user image and container views.
        updateAttachment(chatModel, holder);

        applyAlignment(holder, chatModel);
    }

    private void applyAlignment(ViewHolder holder, ChatModel chatModel) {

        // When isIncoming is true, the row goes left with the sender name and no user image or
        // status icon. Otherwise it goes right with the user image and the status icon.
        boolean right = chatModel.isIncoming();

        int gravity = Gravity.LEFT;
        int bg = R.drawable.chat_left;

        // New layout params are built on each bind, so gravity left by a recycled row's earlier
        // message does not carry over.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (right) {
            holder.messageType.setText(chatModel.getSenderName());
            holder.messageType.setVisibility(View.VISIBLE);
            holder.userImage.setVisibility(View.GONE);
            holder.messageStatus.setVisibility(View.GONE);
            bg = R.drawable.chat_left;
            holder.messageText.setTextColor(Color.BLACK);
            holder.messageTime.setTextColor(activity.getResources().getColor(R.color.black));
            holder.messageTime.setGravity(Gravity.LEFT);
            lp.gravity = Gravity.LEFT;
        } else {
            holder.messageType.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled row holds no earlier sender
            // name.
            holder.messageType.setText("");
            bg = R.drawable.chat_right;
            holder.userImage.setVisibility(View.VISIBLE);
            holder.messageText.setTextColor(Color.BLACK);
            holder.messageTime.setTextColor(Color.BLACK);
            holder.messageStatus.setVisibility(View.VISIBLE);
            holder.messageTime.setGravity(Gravity.RIGHT);
            gravity = Gravity.RIGHT;
            // Only this branch sets the status icon, because the other branch hides messageStatus.
            updateStatusIcon(holder, chatModel.getStatus());
            lp.gravity = Gravity.RIGHT;
        }

        holder.messageText.setLayoutParams(lp);
        holder.mainContainer.setGravity(gravity);
        holder.messageContainer.setBackgroundResource(bg);
    }

    /**
     * States 1 to 3 all show the done icon and state 4 shows the schedule icon. Any other value
     * leaves whatever icon the recycled view already had.
     */
    private void updateStatusIcon(ViewHolder holder, int state) {
        switch (state) {
            case 1:
                holder.messageStatus.setImageResource(R.drawable.ic_done_white_36dp);
                break;
            case 2:
                holder.messageStatus.setImageResource(R.drawable.ic_done_white_36dp);
                break;
            case 3:
                holder.messageStatus.setImageResource(R.drawable.ic_done_white_36dp);
                break;
            case 4:
                holder.messageStatus.setImageResource(R.drawable.ic_schedule_white_24dp);
                break;
        }
    }

    private void updateAttachment(ChatModel chatModel, ViewHolder holder) {
        // The bitmap is cleared and the download and progress views are hidden first. This stops a
        // recycled row from showing the previous message's attachment while the branches below
        // choose what to show.
        holder.attachImage.setImageBitmap(null);
        holder.downloadButton.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);

        // With a non-empty attachment path, only types 1 and 2 are handled here.
        if (chatModel.getAttachmentPath() != null && chatModel.getAttachmentPath().length() > 0) {
            // 1 = image, 2 = video
            if (chatModel.getAttachmentType() == 1) {
                showImage(chatModel, holder);
            } else if (chatModel.getAttachmentType() == 2) {
                showVideo(chatModel, holder);
            }
        } else {
            holder.downloadButton.setVisibility(View.GONE);
            holder.imageFrame.setVisibility(View.GONE);
        }
    }

    /**
     * The lookup runs in this order: the model's local path, then the media path ChatConstants
     * builds from the attachment path and type. Only when neither file exists does the download
     * state decide the view.
     */
    private void showImage(ChatModel chatModel, ViewHolder holder) {
        holder.imageFrame.setVisibility(View.VISIBLE);
        if (chatModel.getLocalPath() != null && new File(chatModel.getLocalPath()).exists()) {
            holder.downloadButton.setVisibility(View.GONE);
            imageLoader.displayImage("file://" + chatModel.getLocalPath(), holder.attachImage);
        } else if (ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType()) != null && new File(ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType())).exists()) {
            holder.downloadButton.setVisibility(View.GONE);
            imageLoader.displayImage("file://" + ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType()), holder.attachImage);
        } else {
            updateDownloadState(holder, chatModel);
        }
    }

    private void showVideo(ChatModel chatModel, ViewHolder holder) {
        holder.imageFrame.setVisibility(View.VISIBLE);
        if (chatModel.getLocalPath() != null && new File(chatModel.getLocalPath()).exists()) {
            holder.downloadButton.setVisibility(View.GONE);
            // Here the local path goes through getMediaPath before display, whereas showImage
            // displays the local path directly.
            imageLoader.displayImage("file://" + ChatConstants.getMediaPath(chatModel.getLocalPath(), chatModel.getAttachmentType()), holder.attachImage);
        } else if (ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType()) != null && new File(ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType())).exists()) {
            holder.downloadButton.setVisibility(View.GONE);
            imageLoader.displayImage("file://" + ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType()), holder.attachImage);
        } else {
            updateDownloadState(holder, chatModel);
        }
    }

    /**
     * This is reached only when no attachment file was found on disk. In state 2 the pie shows the
     * progress stored on the model, for example 40 after a callback reported 40.
     */
    private void updateDownloadState(ViewHolder holder, ChatModel chatModel) {
        // 1 = not downloaded, 2 = downloading, 3 = downloaded, 4 = failed
        switch (chatModel.getDownloadState()) {
            case 1:
                holder.progressView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.progressView.setProgress(chatModel.getProgress());
                holder.progressView.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                break;
            case 3:
                holder.progressView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                // State 3 loads the image from the derived media path, not from the model's local
                // path.
                imageLoader.displayImage("file://" + ChatConstants.getMediaPath(chatModel.getAttachmentPath(), chatModel.getAttachmentType()), holder.attachImage);
                break;
            case 4:
                holder.progressView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                imageLoader.displayImage("drawable://" + R.drawable.image_error, holder.attachImage);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return chatModels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    /**
     * The holder finds the chat_row subviews once and handles taps on the attachment image and the
     * download button. It reads chatModels and dbAdapter from the enclosing adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout mainContainer;
        private LinearLayout messageContainer;
        private FrameLayout imageFrame;
        private ImageView attachImage, userImage, messageStatus, downloadButton;
        private TextView messageText, messageTime, messageType;

        private ProgressPieView progressView;

        public ViewHolder(View itemView) {
            super(itemView);
            mainContainer = (RelativeLayout) itemView.findViewById(R.id.mainContainer);
            messageContainer = (LinearLayout) itemView.findViewById(R.id.messageContainer);
            imageFrame = (FrameLayout) itemView.findViewById(R.id.imgFrame);
            attachImage = (ImageView) itemView.findViewById(R.id.imgAttach);
            userImage = (ImageView) itemView.findViewById(R.id.imgUser);
            messageStatus = (ImageView) itemView.findViewById(R.id.imgMessageStatus);
            downloadButton = (ImageView) itemView.findViewById(R.id.imgDownloadBtn);
            messageText = (TextView) itemView.findViewById(R.id.txtMessage);
            messageTime = (TextView) itemView.findViewById(R.id.txtMessageTime);
            messageType = (TextView) itemView.findViewById(R.id.txtMessageType);

            progressView = (ProgressPieView) itemView.findViewById(R.id.progressView);

            attachImage.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgAttach) {
                // Taps on the attachment do nothing until the model's download state is 3.
                if (chatModels.get(getAdapterPosition()).getDownloadState() == 3) {
                    if (chatModels.get(getAdapterPosition()).getAttachmentType() == 1) {
                        openImageViewer(chatModels.get(getAdapterPosition()).getAttachmentPath());
                    } else if (chatModels.get(getAdapterPosition()).getAttachmentType() == 2) {
                        openVideo(chatModels.get(getAdapterPosition()).getAttachmentPath());
                    }
                }
            } else if (id == R.id.imgDownloadBtn) {
                // The media directories are ensured before the task starts. Setting state 2 and
                // calling notifyItemChanged switches the row to the progress pie at once.
                ChatConstants.createDirectories();
                chatModels.get(getAdapterPosition()).setDownloadState(2);
                notifyItemChanged(getAdapterPosition());
                // The URL is the configured chat API prefix joined to the attachment path. The
                // position is taken at click time and comes back as pos in each callback.
                new DownloadAttachmentTask(activity, getAdapterPosition(), chatModels.get(getAdapterPosition()).getAttachmentType(), ChatPrefences.getChatApi(activity) + chatModels.get(getAdapterPosition()).getAttachmentPath(), new DownloadAttachmentTask.UpdateProgress() {
                    @Override
                    public void onUpdate(int pos, int progress, boolean failed, String localPath) {
                        // A failure sets state 4. Reaching 100 sets state 3 and, when a path is
                        // reported, stores it on the model and in the database; other values leave
                        // state 2. Progress is stored and the row redrawn on every callback, so a
                        // report of 55 shows 55 on the pie.
                        if (failed) {
                            chatModels.get(pos).setDownloadState(4);
                        } else if (progress == 100) {
                            chatModels.get(pos).setDownloadState(3);
                            if (localPath != null) {
                                chatModels.get(pos).setLocalPath(localPath);
                                saveLocalPath(pos, localPath);
                            }
                        }
                        chatModels.get(pos).setProgress(progress);
                        notifyItemChanged(pos);
                    }
                }).execute();
            }
        }

        /**
         * The attachment descriptor is stored as JSON with path, type and local_path keys against
         * the message id. A JSONException is caught inside, so close still runs. An SQLException
         * thrown before close skips the rest of the block, close included.
         */
        private void saveLocalPath(int pos, String localPath) {
            try {
                dbAdapter.open();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("path", chatModels.get(pos).getAttachmentPath());
                    jsonObject.put("type", chatModels.get(pos).getAttachmentType());
                    jsonObject.put("local_path", localPath);
                    dbAdapter.updateMessageAttachments(chatModels.get(pos).getId(), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dbAdapter.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * This builds a JSON array, in list order, of each image with type 1 and state 3. Each
         * entry's URL is the local file when it exists, otherwise the API prefix plus the
         * attachment path, with a flag saying which.
         */
        private void openImageViewer(String imagePath) {
            int position = -1;
            JSONArray imgArray = new JSONArray();
            for (int i = 0; i < chatModels.size(); i++) {
                if (chatModels.get(i).getAttachmentPath() != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (chatModels.get(i).getAttachmentType() == 1 && chatModels.get(i).getDownloadState() == 3) {
                            if (chatModels.get(i).getLocalPath() != null && new File(chatModels.get(i).getLocalPath()).exists()) {
                                jsonObject.put(activity.getString(R.string.imageUrl), chatModels.get(i).getLocalPath());
                                jsonObject.put(activity.getString(R.string.isLocalPathAvailable), true);
                            } else {
                                jsonObject.put(activity.getString(R.string.imageUrl), ChatPrefences.getChatApi(activity) + chatModels.get(i).getAttachmentPath());
                                jsonObject.put(activity.getString(R.string.isLocalPathAvailable), false);
                            }
                            imgArray.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Right after an entry is added, the array length equals its one-based index.
                    // For example, a tapped image added third gives 3, and the decrement below
                    // makes it index 2. With no matching path, position stays -1.
                    if (imagePath.equals(chatModels.get(i).getAttachmentPath())) {
                        position = imgArray.length();
                    }
                }
            }
            if (position > 0) {
                position--;
            }
            // The viewer receives the start index, a flag saying it was opened from chat, and the
            // array serialised as a string.
            Intent intent = new Intent(activity, ViewImageInDetail.class);
            intent.putExtra("pos", position);
            intent.putExtra("isFromChat", true);
            intent.putExtra("imgArray", imgArray.toString());
            activity.startActivity(intent);
        }

        private void openVideo(String videoPath) {
            // The video is looked up only at the media path derived for type 2. Its MIME type is
            // guessed from the file name in the URI and can be null when the extension is unknown.
            File file = new File(ChatConstants.getMediaPath(videoPath, 2));
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "Video file does not exist", Toast.LENGTH_LONG).show();
            }
        }
    }
}
