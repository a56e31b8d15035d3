package com.talbevel.chatlibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.model.ChatRoomModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.view.ChatListActivity;
import com.talbevel.chatlibrary.view.RoomChatActivity;
import com.example.user.customwidgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatRoomsAdapter extends RecyclerView.Adapter<ChatRoomsAdapter.MyViewHolder> {

    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private ArrayList<ChatRoomModel> rooms;

    public ChatRoomsAdapter(Context context, ArrayList<ChatRoomModel> rooms) {
        this.context = context;
        this.rooms = rooms;

        // The group drawable covers loading, failure and an empty URI. RGB_565 uses 2 bytes per
        // pixel instead of 4 and drops alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.group)
                .showImageOnFail(R.drawable.group)
                .showImageForEmptyUri(R.drawable.group)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    public MyViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room, parent, false));
    }

    public void bindRoom(MyViewHolder holder, int pos) {

        holder.roomName.setText(rooms.get(pos).getName());

        // The unread count is a string, and the badge is hidden when it is null or exactly "0".
        if (rooms.get(pos).getUnreadCount() != null && !rooms.get(pos).getUnreadCount().equals("0")) {
            holder.unreadCount.setText(rooms.get(pos).getUnreadCount());
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        holder.lastMessage.setText(rooms.get(pos).getLastMessage());
        holder.timeText.setText(ChatConstants.formatDate(rooms.get(pos).getLastMessageTime()));

        // Room image paths are relative and get the chat API base prepended in loadRoomImage.
        // Rooms with no image show the group drawable directly.
        if (rooms.get(pos).getRoomImage() != null) {
            loadRoomImage(holder, rooms.get(pos).getRoomImage());
        } else {
            imageLoader.displayImage("drawable://" + R.drawable.group, holder.roomImage, displayOptions);
        }
    }

    private void loadRoomImage(MyViewHolder holder, String image) {
        imageLoader.displayImage(ChatPrefences.getChatApi(context) + image, holder.roomImage, displayOptions);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public ChatRoomsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChatRoomsAdapter.MyViewHolder holder, int position) {
        bindRoom(holder, position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView roomImage, onlineImage;
        TextView roomName, lastMessage, timeText, unreadCount;
        LinearLayout roomContainer;

        public MyViewHolder(View view) {
            super(view);
            roomImage = (CircleImageView) view.findViewById(R.id.roomImage);
            roomName = (TextView) view.findViewById(R.id.roomName);
            lastMessage = (TextView) view.findViewById(R.id.lastMessage);
            timeText = (TextView) view.findViewById(R.id.txtTime);
            unreadCount = (TextView) view.findViewById(R.id.unreadMessage);
            onlineImage = (CircleImageView) view.findViewById(R.id.onlineImg);

            roomContainer = (LinearLayout) view.findViewById(R.id.roomContainer);
            roomContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The context must be a ChatListActivity, or the cast throws a ClassCastException.
            // Request code 1 is passed back to its onActivityResult when the room screen finishes.
            Intent intent = new Intent(context, RoomChatActivity.class);
            intent.putExtra("roomId", rooms.get(getAdapterPosition()).getId());
            ((ChatListActivity) context).startActivityForResult(intent, 1);
        }
    }
}
