/*
 * Shows one chat room: it loads the room header and cached messages from local databases, joins
 * the room through the shared ChatService, and pages older history from the server when the user
 * drags to the top. An outgoing message is added to the list at once under a random temp id,
 * broadcast, and stored locally. Incoming messages and status updates from the service find that
 * entry by temp id to replace or update it. Attachments come from a gallery picker or camera
 * capture, are uploaded, and are then sent as a message carrying the returned path. Each database
 * adapter is opened just before and closed right after every use.
 */
package com.talbevel.chatlibrary.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.adapter.ChatAdapter;
import com.talbevel.chatlibrary.api.GetChatsTask;
import com.talbevel.chatlibrary.api.UploadAttachments;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.chat.ChatMessage;
import com.talbevel.chatlibrary.chat.ChatService;
import com.talbevel.chatlibrary.chat.ChatServiceInstance;
import com.talbevel.chatlibrary.db.ChatMessageDbAdapter;
import com.talbevel.chatlibrary.db.RoomsDbAdapter;
import com.talbevel.chatlibrary.mediapicker.MediaOptions;
import com.talbevel.chatlibrary.mediapicker.activities.MediaPickerActivity;
import com.talbevel.chatlibrary.model.ChatModel;
import com.talbevel.chatlibrary.model.ChatRoomModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.ImageUtil;
import com.talbevel.chatlibrary.util.JSONData;
import com.talbevel.chatlibrary.util.PermissionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implementing ChatMessage lets the shared ChatService deliver connection, room-online, message
 * and status callbacks straight into this screen once onCreate registers it with setChatMessage.
 */
public class RoomChatActivity extends AppCompatActivity implements View.OnClickListener, ChatMessage {

    RecyclerView chatRecycler;
    TextView timeBubble;
    ImageView attachmentButton, sendButton, scrollToBottomButton, roomImage;
    EditText messageInput;
    LinearLayout buttonContainer;
    RelativeLayout rootLayout, userContainer;
    Toolbar toolbar;
    TextView roomNameText, roomCreatedText;
    private MediaPlayer chatTonePlayer;
    /**
     * Backing list shared by reference with ChatAdapter, oldest at index 0. New messages are
     * appended and older pages are inserted at index 0, so list indexes equal adapter positions
     * and every change must be followed by a notify call.
     */
    private ArrayList<ChatModel> messages;
    private ChatService chatService;
    private GetChatsTask getChatsTask;
    /**
     * True while a GetChatsTask is running. The scroll listener checks it so that reaching the top
     * does not start a second load. Both task callbacks reset it; when there is no network it is
     * never set.
     */
    private boolean fetchingChats = false;
    /**
     * Target file for the camera app's full-size photo. It survives recreation through
     * onSaveInstanceState, because the camera result (request 2) may arrive in a new instance that
     * must still know which file to upload.
     */
    private File cameraImageFile = null;
    private RoomsDbAdapter roomsDb;
    private ChatMessageDbAdapter chatMessageDb;
    /**
     * Set only by onOnlineStatus: true while the service reports this room online, false for any
     * other room or when offline.
     */
    private boolean connectedToRoom = false;
    private UploadAttachments uploadTask;
    private BroadcastReceiver networkReceiver;

    /**
     * Public and static, so it is readable without an instance. joinRoom sets it from the "roomId"
     * extra, and it then serves as the group id for every query, send, upload preview and status
     * call in this class.
     */
    public static String currentRoomId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_chat);
        // The saved camera path is restored first, so that a camera result delivered right after
        // recreation still has its file to upload.
        if (savedInstanceState != null && savedInstanceState.getString("cameraImagePath") != null) {
            cameraImageFile = new File(savedInstanceState.getString("cameraImagePath"));
        }
        roomsDb = new RoomsDbAdapter(this);
        chatMessageDb = new ChatMessageDbAdapter(this);
        chatService = ChatServiceInstance.getService();
        // The listener is registered before joinRoom, so join and online-status callbacks
        // triggered by the join reach this activity.
        chatService.setChatMessage(this);
        findViews();
        setupToolbar();
        setupListeners();
        // This must run before loadMessages, because currentRoomId is first assigned inside
        // joinRoom and both loadMessages and fetchChatsFromServer query by it.
        joinRoom();
        messageInput.setEnabled(true);
        sendButton.setOnClickListener(this);
        // Local cache first: from 0 clears the list, shows the stored rows and scrolls to the
        // bottom. The server fetch with timestamp 0 then asks for the newest page, saves it, and
        // reloads the list through loadMessages(0, false).
        loadMessages(0, false);
        fetchChatsFromServer(0);
    }

    private void findViews() {
        chatRecycler = findViewById(R.id.chatRecycler);
        timeBubble = findViewById(R.id.txtTimeBubble);
        attachmentButton = findViewById(R.id.imgAttachment);
        messageInput = findViewById(R.id.etChatMessage);
        sendButton = findViewById(R.id.imgSendMsg);
        buttonContainer =  findViewById(R.id.linButtonContainer);
        scrollToBottomButton = findViewById(R.id.imgScrollToBtm);
        rootLayout = findViewById(R.id.rootChatLayout);
        toolbar = findViewById(R.id.mainToolbar);
        roomImage = findViewById(R.id.imgRoom);
        roomNameText = findViewById(R.id.txtRoomName);
        roomCreatedText = findViewById(R.id.txtRoomCreated);
        userContainer = findViewById(R.id.userContainer);
    }

    private void setupToolbar(){
        setSupportActionBar(toolbar);
        roomNameText.setSelected(true);
        roomCreatedText.setSelected(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        loadRoomInfo();
    }

    /**
     * Reads the room row for the intent's "roomId" and fills the toolbar. It runs again after
     * ViewRoomDetail returns with request code 111, so room edits show here. createdBy is stored
     * as a JSON string whose "name" field feeds the label. Malformed JSON leaves that label as it
     * was, while the name and image are already set.
     */
    private void loadRoomInfo() {

        try {
            roomsDb.open();
            ChatRoomModel roomData = roomsDb.getRoom(getIntent().getStringExtra("roomId"));
            // The adapter is closed straight after the single read, before any view work that
            // could throw.
            roomsDb.close();

            //load room image
            loadRoomImage(roomData.getRoomImage());
            roomNameText.setText(roomData.getName());

            try {
                JSONObject createdInfo = new JSONObject(roomData.getCreatedBy());
                roomCreatedText.setText("Created By : "+JSONData.getString(createdInfo, "name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored image value is a path relative to the chat API base URL held in preferences. A
     * null or empty value skips loading and leaves whatever the view already shows. The group
     * drawable covers loading, failure and empty URIs, and RGB_565 uses 2 bytes per pixel instead
     * of 4 for ARGB_8888.
     */
    private void loadRoomImage(String roomImageUrl) {
        //load room image
        if (roomImageUrl != null && roomImageUrl.length() > 0) {

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .showImageOnLoading(R.drawable.group)
                    .showImageOnFail(R.drawable.group)
                    .showImageForEmptyUri(R.drawable.group)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoader.getInstance().displayImage(ChatPrefences.getChatApi(this)+roomImageUrl, roomImage, options);
        }
    }

    /**
     * Sends the join payload: the room id under "roomName", the conference id under the key from
     * the conference string resource, and the user id. onConnectionStatus calls this again
     * whenever the service reports a connection.
     */
    private void joinRoom(){
        currentRoomId = getIntent().getStringExtra("roomId");
        Log.d("roomid", currentRoomId);
        JSONObject roomJoin = new JSONObject();

        try {
            roomJoin.put("roomName", currentRoomId);
            roomJoin.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(this));
            roomJoin.put("user_id", ChatPrefences.getChatUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        chatService.joinGroup(roomJoin);

    }

    /**
     * Sends the same payload shape as joinRoom, but as a leave request, then sets RESULT_OK and
     * finishes. onDestroy calls it while the activity is already being destroyed.
     */
    private void leaveRoom(){
        JSONObject roomJoin = new JSONObject();

        try {
            roomJoin.put("roomName", currentRoomId);
            roomJoin.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(this));
            roomJoin.put("user_id", ChatPrefences.getChatUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        chatService.leaveGroup(roomJoin);
        setResult(RESULT_OK);
        finish();
    }

    private void setupListeners(){

        scrollToBottomButton.setOnClickListener(this);
        userContainer.setOnClickListener(this);
        setupChatList();
    }

    /**
     * A fresh empty list is created here and handed to the adapter. Later code mutates this same
     * instance rather than replacing it, which keeps the adapter and the list in step.
     */
    private void setupChatList(){
        messages = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setAdapter(new ChatAdapter(RoomChatActivity.this, messages));

        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(messages.size() > 0){
                    int firstVisiblePosition=layoutManager.findFirstVisibleItemPosition();

                    // The floating date bubble shows the day of the first visible message and is
                    // updated on every scroll step.
                    timeBubble.setText(ChatConstants.dayMonthYearFormat.format(messages.get(firstVisiblePosition).getCreatedAtTimestamp()));

                    // reached the top while the user scrolls: load older messages
                    if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                        if(!fetchingChats){
                            // Only user drags or flings trigger paging. scrollToPosition, which
                            // loadMessages calls after a prepend, leaves the state idle and so
                            // cannot chain loads. The oldest loaded timestamp is the paging key:
                            // local rows are tried first, and the server only when the database
                            // has none.
                            if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                                loadMessages(messages.get(0).getCreatedAtTimestamp(), true);
                            }
                        }
                    }

                    // The button stays visible unless the last row is visible. For example, with
                    // 30 messages and last visible index 27, 30-27=3 shows it; at index 28, 2
                    // still shows it; only index 29 gives 1 and hides it.
                    if(messages.size()-layoutManager.findLastVisibleItemPosition() > 1){
                        if(scrollToBottomButton.getVisibility() == View.GONE){
                            scrollToBottomButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(scrollToBottomButton.getVisibility() == View.VISIBLE){
                            scrollToBottomButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Visibility flips at once and the TranslateAnimation is purely visual. On idle
                // the bubble slides up 200px after a 500ms delay. When dragging or settling
                // starts, it slides in from -200. fillAfter false returns it to its layout
                // position after the animation.
                if(messages.size() != 0){
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        if(timeBubble.getVisibility() != View.GONE) {
                            timeBubble.setVisibility(View.GONE);
                            timeBubble.clearAnimation();

                            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -200);
                            animation.setStartOffset(500);
                            animation.setDuration(500);
                            animation.setFillAfter(false);
                            timeBubble.startAnimation(animation);
                        }
                    }else{
                        if(timeBubble.getVisibility() != View.VISIBLE) {
                            timeBubble.setVisibility(View.VISIBLE);
                            timeBubble.clearAnimation();

                            TranslateAnimation animation = new TranslateAnimation(0, 0, -200, timeBubble.getY());
                            animation.setStartOffset(200);
                            animation.setDuration(500);
                            animation.setFillAfter(false);
                            timeBubble.startAnimation(animation);
                        }
                    }
                }
            }
        });
    }

    private void scrollToBottom(boolean animate){
        if(animate){
            chatRecycler.scrollToPosition(messages.size() - 1);
        }else {
            chatRecycler.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Public with a single View parameter, which is the signature an XML onClick attribute
     * requires.
     */
    public void backClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    /**
     * Request code 111 is handled in onActivityResult, and only on RESULT_OK, by reloading the
     * room header.
     */
    public void openRoomDetail() {
        Intent intent = new Intent(this, ViewRoomDetail.class);
        intent.putExtra("roomId", currentRoomId);
        startActivityForResult(intent, 111);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgScrollToBtm) {
            scrollToBottom(true);
        } else if (view.getId() == R.id.imgSendMsg) {
            // Text-only send: sendMessage drops the call when the trimmed input is empty, and type
            // -1 never reaches the payload because there is no attachment.
            sendMessage(messageInput.getText().toString().trim(), null, null, null, -1);
        } else if (view.getId() == R.id.userContainer) {
            openRoomDetail();
        }
    }

    /**
     * Item 0 opens the gallery picker and item 1 the camera. From Marshmallow on, a missing
     * runtime permission is requested instead, with code 17 for storage and 18 for camera.
     * onRequestPermissionsResult then opens the picker or camera when every permission is granted.
     * The gallery branch checks only WRITE but requests both storage permissions. The camera
     * branch checks CAMERA and READ.
     */
    public void showAlertDialog(View view) {
        String[] options = {"Pick from gallery", "Use Camera"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:

                        if(ChatConstants.isMarshmallowOrLater()){
                            if (ActivityCompat.checkSelfPermission(RoomChatActivity.this, WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                // Permission is not granted
                                // Should we show an explanation?
                                if (ActivityCompat.shouldShowRequestPermissionRationale(RoomChatActivity.this, WRITE_EXTERNAL_STORAGE)) {

                                    // Show an explanation to the user *asynchronously* -- don't block
                                    // this thread waiting for the user's response! After the user
                                    // sees the explanation, try again to request the permission.
                                    Snackbar.make(chatRecycler, "Storage permission is needed to access shared external storage.", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Ok", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ActivityCompat.requestPermissions(RoomChatActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 17);
                                                }
                                            }).show();

                                } else {

                                    // No explanation needed, we can request the permission.
                                    ActivityCompat.requestPermissions(RoomChatActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 17);
                                }
                            }else{
                                openMediaPicker();
                            }
                        }else{
                            openMediaPicker();
                        }
                        break;

                    case 1:

                        if(ChatConstants.isMarshmallowOrLater()){
                            if (ActivityCompat.checkSelfPermission(RoomChatActivity.this, android.Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(RoomChatActivity.this, READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                // Permission is not granted
                                // Should we show an explanation?
                                if (ActivityCompat.shouldShowRequestPermissionRationale(RoomChatActivity.this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(RoomChatActivity.this, READ_EXTERNAL_STORAGE)) {

                                    // Show an explanation to the user *asynchronously* -- don't block
                                    // this thread waiting for the user's response! After the user
                                    // sees the explanation, try again to request the permission.
                                    Snackbar.make(chatRecycler, "Camera permission is needed to access device camera.", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Ok", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ActivityCompat.requestPermissions(RoomChatActivity.this, new String[]{android.Manifest.permission.CAMERA, READ_EXTERNAL_STORAGE}, 18);
                                                }
                                            }).show();

                                } else {

                                    // No explanation needed, we can request the permission.
                                    ActivityCompat.requestPermissions(RoomChatActivity.this, new String[]{android.Manifest.permission.CAMERA, READ_EXTERNAL_STORAGE}, 18);
                                }
                            }else{
                                openCamera();
                            }
                        }else{
                            openCamera();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Makes sure the app media directories exist, then opens the picker with request code 1 and
     * audio hidden. Its result is read in onActivityResult case 1.
     */
    private void openMediaPicker() {
        ChatConstants.createDirectories();
        MediaPickerActivity.open(
                this,
                1,
                new MediaOptions.Builder().setShowAudioMedia(false).build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            outState.putString("cameraImagePath", cameraImageFile.getPath());
        }
    }

    /**
     * Each capture gets a new file named from the current milliseconds. The FileProvider content
     * Uri is passed as EXTRA_OUTPUT so the camera app writes the full image there. The authority
     * string must match a provider declared in the manifest. If no camera app exists, the
     * exception is logged and the file field is still set, but nothing is written.
     */
    private void openCamera() {
        ChatConstants.createDirectories();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageFile = null;
        cameraImageFile = new File(ChatConstants.imagesDir.toString(), "Img_"+ System.currentTimeMillis() + ".jpg");
        try {

            Uri photoUri = FileProvider.getUriForFile(this, "com.example.chatapp.provider", cameraImageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, 2);
        } catch (ActivityNotFoundException e) {
            Log.d("TAG", "cannot take picture", e);
        }
    }

    /**
     * Only RESULT_OK results are handled. Case 1 checks just the first selected item's Uri for
     * "image" and treats the whole selection on that basis. Each item is copied into imagesDir and
     * uploaded only if the copy returns true. Case 2 uploads the camera file. Case 111 refreshes
     * the header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {

                    if(MediaPickerActivity.getSelectedMediaItems(data).get(0).getUri().toString().contains("image")){
                        // copy selected file to app.
                        File storageDir = ChatConstants.imagesDir;
                        try {
                            for(int i= 0; i<MediaPickerActivity.getSelectedMediaItems(data).size();i++){
                                // The index suffix keeps names unique when several copies happen
                                // in the same millisecond, as in Img_<millis>_0.jpg and
                                // Img_<millis>_1.jpg.
                                File newFile = new File(storageDir.toString(), "Img_"+ System.currentTimeMillis() + "_" + i + ".jpg");
                                if(ImageUtil.copyFile(MediaPickerActivity.getSelectedMediaItems(data).get(i).getPath(this),newFile)){
                                    uploadAttachment(newFile, 1);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "Error while creating temp file", e);
                        }
                    }
                }
                break;

                case 2:
                    uploadAttachment(cameraImageFile, 1);
                    break;

                case 111:
                    loadRoomInfo();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success, the server's response string becomes the attachment path, and any text still in
     * the input is sent with it; sendMessage then clears the input. The local absolute path goes
     * along as local_path, and saveChatMessage later uses it to mark the file as present on the
     * device. Errors appear in a dialog titled with the app name.
     */
    private void uploadAttachment(final File file, final int attachmentType){
        uploadTask = new UploadAttachments(this,file, false, new OnApiCalled() {
            @Override
            public void onSuccess(String response) {
                sendMessage(messageInput.getText().toString().trim(), null, response, file.getAbsolutePath(),attachmentType);
            }

            @Override
            public void onError(String message) {
                ChatConstants.showAlertDialog(RoomChatActivity.this, getString(R.string.app_name), message);
            }
        });

    }

    /**
     * Codes 18 and 17 match the requests made in showAlertDialog. If any permission is denied,
     * nothing is opened and no message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == 18){
            if (PermissionUtil.allGranted(grantResults)){
                openCamera();
            }
        }else if(requestCode == 17){
            if (PermissionUtil.allGranted(grantResults)){
                openMediaPicker();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Linear search returning the first index whose temp id equals the argument, or -1. The
     * argument must not be null because equals is called on it. List entries whose temp id is null
     * simply never match.
     */
    public int findPositionByTempId(String tempId){
        for(int i=0;i<messages.size();i++){
            if(tempId.equals(messages.get(i).getTempId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Each database row is inserted at index 0, so the list ends up in the reverse of the order
     * getMessages returns. After a prepend, scrollToPosition(allMessages.size()) keeps the
     * previous first row in view. For example, after 10 older rows it sits at index 10. With no
     * local rows, the server is asked only when fetchFromServer is true; the fetch callback passes
     * false, so this cannot loop.
     */
    private void loadMessages(long from, boolean fetchFromServer){
        try {
            chatMessageDb.open();
            if(from == 0){
                messages.clear();
            }
            ArrayList<ChatModel> allMessages =  chatMessageDb.getMessages(from, currentRoomId);
            chatMessageDb.close();

            if(allMessages.size() > 0){
                for(int i = 0;i<allMessages.size();i++) {
                    messages.add(0, allMessages.get(i));
                }
                chatRecycler.getAdapter().notifyDataSetChanged();
                chatRecycler.scrollToPosition(allMessages.size());
            }else{
                if(fetchFromServer){
                    fetchChatsFromServer(from);
                }
            }

            if(from == 0){
                scrollToBottom(true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for up to 10 messages of this room relative to the given timestamp, with 0
     * for the newest page. When the device is offline, nothing happens and fetchingChats stays
     * false, so later scrolls can try again.
     */
    private void fetchChatsFromServer(final long timestamp) {

        if(ChatConstants.isNetworkConnected(this)){
            fetchingChats = true;
            getChatsTask = new GetChatsTask(this, new OnApiCalled() {
                @Override
                public void onSuccess(String response) {
                    // Rows are saved with fromServer true, so they are only stored and not added
                    // to the list. loadMessages(timestamp, false) then rebuilds the list for
                    // timestamp 0, or prepends the older page for any other value.
                    fetchingChats = false;
                    try {
                        JSONArray allChats = new JSONArray(response);
                        try {
                            chatMessageDb.open();
                            chatRecycler.getAdapter().notifyDataSetChanged();
                            for(int i =0;i<allChats.length();i++){
                                saveChatMessage(allChats.getJSONObject(i), true);
                            }
                            chatMessageDb.close();
                            loadMessages(timestamp, false);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    fetchingChats = false;
                }
            });

            JSONObject params = new JSONObject();

            try {
                params.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(this));
                params.put("user_id", ChatPrefences.getChatUserId(this));
                params.put("group_id", currentRoomId);
                params.put("created_at_timestamp", timestamp);
                params.put("limit", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getChatsTask.execute(params);
        }
    }

    /**
     * Callers must open chatMessageDb before this runs and close it afterwards. This method writes
     * rows but never opens the database itself. Server history (fromServer true) is only stored;
     * the loadMessages call after the batch shows it. A live message either replaces the optimistic entry with the same _temp_id or is
     * appended. It then also reports the read status and updates the room's last-message preview.
     */
    public void saveChatMessage(JSONObject payload, boolean fromServer){
        // The sender is a nested "user_id" object; its "cell" identifies the sender and its "name"
        // is used in the room preview.
        String sender = JSONData.getString(JSONData.getJsonObject(payload, "user_id"), "cell");
        String senderName = JSONData.getString(JSONData.getJsonObject(payload, "user_id"), "name");

        ChatModel chatModel = new ChatModel();
        chatModel.setSenderCell(sender);
        chatModel.setSenderName(senderName);
        chatModel.setComment(JSONData.getString(payload, "comment"));
        chatModel.setTempId(JSONData.getString(payload, "_temp_id"));
        chatModel.setId(JSONData.getString(payload, "id"));
        chatModel.setCreatedAtTimestamp(JSONData.getLong(payload, "created_at_timestamp"));
        if(payload.has("attachment")){
            JSONObject attachment = JSONData.getJsonObject(payload, "attachment");
            chatModel.setAttachmentPath(JSONData.getString(attachment,"path"));
            chatModel.setAttachmentType(JSONData.getInt(attachment,"type"));
            chatModel.setLocalPath(JSONData.getString(attachment,"local_path"));
            // mark the attachment as downloaded when the file is already on the device
            if(JSONData.getString(attachment, "local_path").length() > 0 && new File(ChatConstants.getMediaPath(JSONData.getString(attachment, "local_path"), JSONData.getInt(attachment, "type"))).exists()){
                chatModel.setDownloadState(3);
            }

            if(JSONData.getString(attachment, "path").length() > 0 && new File(ChatConstants.getMediaPath(JSONData.getString(attachment, "path"), JSONData.getInt(attachment, "type"))).exists()){
                chatModel.setDownloadState(3);
            }
        }
        chatModel.setStatus(JSONData.getInt(payload, "status"));
        // Incoming means the sender's cell differs from this device's stored cell number, so the
        // server echo of our own message counts as outgoing.
        chatModel.setIncoming(!chatModel.getSenderCell().equals(ChatPrefences.getCellNo(this)));
        // The second-to-last argument is true here, whereas sendMessage passes false when storing
        // its own freshly sent copy.
        chatMessageDb.saveMessage(chatModel.getId(), chatModel.getTempId(),
                JSONData.getString(payload, "group_id"),
                JSONData.getJsonObject(payload, "user_id").toString(),
                JSONData.getJsonObject(payload, "attachment").toString(),
                chatModel.getComment(), JSONData.getString(payload, "createdAt"),
                JSONData.getString(payload, "updatedAt"),
                JSONData.getLong(payload, "created_at_timestamp"),
                chatModel.getStatus(),
                true, chatModel.isIncoming()
        );

        if(!fromServer){
            markRoomRead(JSONData.getString(payload, "group_id"));
            // The server echo of our own message carries the same _temp_id, so it replaces the
            // optimistic entry in place instead of showing twice. Messages from others have
            // unknown temp ids and are appended.
            int idx = findPositionByTempId(JSONData.getString(payload, "_temp_id"));
            if(idx != -1){
                messages.set(idx, chatModel);
                chatRecycler.getAdapter().notifyItemChanged(idx);
            }else{
                messages.add(chatModel);
                chatRecycler.getAdapter().notifyItemInserted(messages.size() - 1);
            }

            //update recent message
            try {
                roomsDb.open();
                String lastMsg = "";
                if(chatModel.getComment().length() == 0){
                    lastMsg = getAttachmentLabel(chatModel.getAttachmentType());
                }else{
                    lastMsg = chatModel.getComment();
                }
                // The preview is "sender : text", or "sender : label" for attachment-only
                // messages; for example, an empty comment with type 2 gives "Name : Video".
                roomsDb.updateLastMessage(currentRoomId, senderName+" : "+lastMsg, JSONData.getString(payload, "createdAt"));
                roomsDb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends only when the trimmed text is non-empty or an attachment response exists. The shown
     * callers always pass a null parentId, and type -1 is used only when there is no attachment.
     */
    private void sendMessage(final String message, String parentId, final String attachmentResponse, final String localPath, final int attachment_type) {

        if(!TextUtils.isEmpty(message) || attachmentResponse != null){

            // The random temp id links the optimistic list entry, the stored row, the server echo
            // and later status updates until the server id arrives.
            final String tempId = UUID.randomUUID().toString();

            JSONObject msgObj = new JSONObject();

            try {
                msgObj.put("group_id", currentRoomId);
                msgObj.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(this));
                msgObj.put("user_id", ChatPrefences.getChatUserId(this));
                if(attachmentResponse != null){

                    JSONObject attachment = new JSONObject();
                    attachment.put("type", attachment_type);
                    attachment.put("path", attachmentResponse);
                    attachment.put("local_path", localPath);
                    msgObj.put("attachment",attachment);
                }
                msgObj.put("comment", message);
                if(parentId != null){
                    msgObj.put("parent_id", parentId);
                }

                msgObj.put("_temp_id", tempId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The input is cleared only after the payload has captured the text, so
            // uploadAttachment's callback sees any text typed while the upload ran.
            messageInput.setText("");

            ChatModel chatModel = new ChatModel();
            chatModel.setComment(message);
            chatModel.setSenderCell(ChatPrefences.getCellNo(this));
            chatModel.setCreatedAtTimestamp(Calendar.getInstance().getTimeInMillis());
            chatModel.setTempId(tempId);
            // Status 4 is the starting local status. onMessageStatusUpdated overwrites it when the
            // server reports on this temp id.
            chatModel.setStatus(4);

            if(attachmentResponse != null){
                chatModel.setAttachmentPath(attachmentResponse);
                chatModel.setAttachmentType(attachment_type);
                chatModel.setLocalPath(localPath);
            }
            chatModel.setIncoming(false);

            messages.add(chatModel);
            chatRecycler.getAdapter().notifyItemInserted(messages.size() - 1);
            // The list entry is added before the broadcast so that an echo, matched by temp id,
            // always finds it.
            chatService.broadcastMessage(msgObj);
            scrollToBottom(false);

            try {
                roomsDb.open();
                String lastMsg = "";
                if(message.length() == 0){
                    lastMsg = getAttachmentLabel(attachment_type);
                }else{
                    lastMsg = message;
                }
                // Unlike saveChatMessage, the preview here has no sender prefix; the time comes
                // from the device clock as a UTC string.
                roomsDb.updateLastMessage(currentRoomId, lastMsg, ChatConstants.getUtcTimestamp());
                roomsDb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                chatMessageDb.open();
                JSONObject sender = new JSONObject();

                try {
                    sender.put("name", ChatPrefences.getChatUserName(this));
                    sender.put("user_id", ChatPrefences.getChatUserId(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The row is stored with an empty server id. updateMessageStatusByTempId later
                // fills in the chat_id returned by the server. The two false flags differ from
                // what saveChatMessage stores for received messages.
                chatMessageDb.saveMessage(
                        "", chatModel.getTempId(),
                        JSONData.getString(msgObj, "group_id"),
                        sender.toString(),
                        JSONData.getJsonObject(msgObj, "attachment").toString(),
                        chatModel.getComment(),
                        ChatConstants.getUtcTimestamp(),
                        ChatConstants.getUtcTimestamp(),
                        chatModel.getCreatedAtTimestamp(),
                        chatModel.getStatus(),
                        false, false
                );
                chatMessageDb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps attachment types 1 to 4 to preview labels; any other type gives an empty string and so
     * an empty preview.
     */
    private String getAttachmentLabel(int type){
        switch (type){
            case 1: return "Image";
            case 2: return "Video";
            case 3: return "Document";
            case 4: return "Audio";
            default: return "";
        }
    }

    /**
     * Reports the room as read to the server through updateStatus; saveChatMessage calls this for
     * every live message while this screen is open.
     */
    private void markRoomRead(String id) {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("group_id", id);
            msgObj.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(this));
            msgObj.put("user_id", ChatPrefences.getChatUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatService.updateStatus(msgObj);
    }

    @Override
    public void onConnectionStatus(boolean connected) {
        if(connected){
            joinRoom();
        }
    }

    @Override
    public void onOnlineStatus(boolean isOnline, String groupId) {
        // Pending messages are resent only when this room comes online. Status for any other
        // group, or going offline, clears the flag.
        if(isOnline && groupId.equals(currentRoomId)){
            connectedToRoom = true;
            sendPendingMessages();
        }else{
            connectedToRoom = false;
        }
    }

    @Override
    public void onMessageReceived(JSONObject payload) {
        // The tone plays before the save. The database is opened and closed around saveChatMessage
        // as its contract requires, and any exception is logged and ignored.
        try {
            playChatTone();
            chatMessageDb.open();
            saveChatMessage(payload, false);
            chatMessageDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageStatusUpdated(JSONObject payload) {
        // Only messages still in the list are updated. A status for a message not loaded here
        // changes neither the list nor the database.
        int idx = findPositionByTempId(JSONData.getString(payload, "_temp_id"));
        if(idx != -1){
            messages.get(idx).setStatus(JSONData.getInt(payload, "status"));
            try {
                chatMessageDb.open();
                chatMessageDb.updateMessageStatusByTempId(
                        JSONData.getString(payload, "_temp_id"),
                        JSONData.getString(payload, "chat_id"),
                        JSONData.getInt(payload, "status")
                );
                chatMessageDb.close();

                chatRecycler.getAdapter().notifyItemChanged(idx);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void playChatTone(){
        Log.d("TAG","Play Chat Tone");
        // A tone still playing is left alone, so a burst of messages gives one sound. A finished
        // player is released before a new one is created.
        if(chatTonePlayer != null){
            if(chatTonePlayer.isPlaying()){
              return;
            }else{
                chatTonePlayer.reset();
                chatTonePlayer.release();
            }
        }

        chatTonePlayer = MediaPlayer.create(this, R.raw.chattone);
        chatTonePlayer.start();
    }

    private void sendPendingMessages(){
        try {
            chatMessageDb.open();
            // Reads this room's unsynced rows as one JSON array and sends them in a single
            // broadcastArray call; an empty array sends nothing.
            JSONArray unsyncedMessages = chatMessageDb.getUnsyncedMessagesJson(this, currentRoomId);
            chatMessageDb.close();

            if(unsyncedMessages.length() > 0){
                chatService.broadcastArray(unsyncedMessages);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A custom app broadcast: an "isConnected" extra of true connects the service, while false
        // or a missing extra disconnects it. Priority only affects ordered broadcasts.
        IntentFilter filter = new IntentFilter("networkConnectionBroadCastNew");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isConnected", false)) {
                    chatService.connect();
                } else {
                    chatService.disconnect();
                }
            }
        };
        // A new receiver is registered on each resume and unregistered in onPause, so
        // registrations stay paired one to one.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        // The tone player is released first, then the room is left, and finally the listener is
        // cleared so that the service stops calling into this destroyed activity.
        if(chatTonePlayer != null){
            chatTonePlayer.stop();
            chatTonePlayer.release();
            chatTonePlayer = null;
        }
        leaveRoom();
        chatService.setChatMessage(null);
        super.onDestroy();
    }
}
