/*
 * Shows one chat room, called a case here, loaded from the local database by the "roomId" intent
 * extra: its name, description, tags, creator and a horizontal list of media. If the stored
 * creator id matches the current chat user id, the edit icons, done button and floating add button
 * are shown. Edits change only the in-memory room until updateGroup sends it to the server. Adding
 * media runs a chain of activity results: gallery (1) or camera (2), then crop (3), then a preview
 * screen (4), whose result is uploaded and appended. A successful update saves the server's copy
 * and finishes with RESULT_OK.
 */
package com.talbevel.chatlibrary.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.adapter.MediaAdapter;
import com.talbevel.chatlibrary.api.UpdateGroup;
import com.talbevel.chatlibrary.api.UploadAttachments;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.db.RoomsDbAdapter;
import com.talbevel.chatlibrary.mediapicker.MediaItem;
import com.talbevel.chatlibrary.mediapicker.MediaOptions;
import com.talbevel.chatlibrary.mediapicker.activities.MediaPickerActivity;
import com.talbevel.chatlibrary.model.CaseMediaModel;
import com.talbevel.chatlibrary.model.ChatRoomModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.GroupMediaComparator;
import com.talbevel.chatlibrary.util.JSONData;
import com.talbevel.chatlibrary.util.PermissionUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRoomDetail extends AppCompatActivity {

    /**
     * Set only inside updateGroup's success callback; finishWithResult reads it to decide whether
     * the caller receives RESULT_OK or the default result.
     */
    private boolean resultChanged = false;

    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is handed to MediaAdapter in onCreate, so code must mutate it in
     * place and then notify the adapter rather than assign a new list.
     */
    private ArrayList<CaseMediaModel> mediaList;
    private ProgressDialog progressDialog;
    CardView cardCreatedBy, cardTag, cardDesc;
    private TextView caseNameText, createdByText, tagText, descText, mediaLabel, emptyText;
    private UpdateGroup updateTask;
    private UploadAttachments uploadTask;
    private RecyclerView mediaRecycler;
    /**
     * Target file for the camera capture. The activity may be recreated while the camera app is in
     * front, so its path goes through onSaveInstanceState and onCreate before case 2 of
     * onActivityResult reads it.
     */
    private File cameraFile;
    /**
     * Filled by loadRoomDetails. The edit popups mutate it and updateGroup serialises it, so edits
     * reach the server and database only through a successful updateGroup.
     */
    private ChatRoomModel room;
    private MediaAdapter mediaAdapter;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_member);
        // Restored before anything else so that a camera result delivered to a recreated activity
        // still finds the captured file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFilePath") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFilePath"));
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        toolbar = (Toolbar) findViewById(R.id.newMemberToolbar);
        cardCreatedBy = (CardView) findViewById(R.id.cardCreatedBy);
        cardDesc = (CardView) findViewById(R.id.cardDesc);
        cardTag = (CardView) findViewById(R.id.cardTag);
        emptyText = (TextView) findViewById(R.id.txtNothing);

        caseNameText = (TextView) findViewById(R.id.txtCaseName);
        createdByText = (TextView) findViewById(R.id.txtCreatedBy);
        descText = (TextView) findViewById(R.id.txtDesc);
        tagText = (TextView) findViewById(R.id.txtTag);
        mediaLabel = (TextView) findViewById(R.id.etGroupMedia);

        mediaRecycler = (RecyclerView) findViewById(R.id.mediaRecycler);

        mediaList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(ViewRoomDetail.this, LinearLayoutManager.HORIZONTAL, false);
        mediaRecycler.setHasFixedSize(true);
        mediaRecycler.setLayoutManager(layoutManager);
        // The final false is passed unchanged; loadRoomDetails later calls setCanEdit(true) on
        // this adapter when the current user is the creator.
        mediaAdapter = new MediaAdapter(ViewRoomDetail.this, mediaList, getIntent().getStringExtra("roomId"), false);

        mediaRecycler.setAdapter(mediaAdapter);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));

        // Must run after the adapter is set, because loadRoomDetails calls setCanEdit and
        // notifyDataSetChanged on it.
        loadRoomDetails();

        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
    }

    /**
     * Rebuilds every view from the database row for the "roomId" extra, and decides from the
     * creator field whether editing controls appear.
     */
    private void loadRoomDetails() {
        // Cleared first so the media list holds only what this load adds.
        mediaList.clear();


        RoomsDbAdapter mDBAdapter = new RoomsDbAdapter(this);

        // An open failure is only printed; the query below still runs.
        try {
            mDBAdapter.open();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        room = mDBAdapter.getRoomWithMedia(getIntent().getStringExtra("roomId"));

        caseNameText.setText(room.getName());

        // An empty description hides its card. Nothing in this method makes a card visible again,
        // so each card keeps its layout state unless hidden here.
        if (room.getDescription().equalsIgnoreCase("")) {
            cardDesc.setVisibility(View.GONE);
        } else {
            descText.setText(room.getDescription());
        }


        ArrayList<String> tags = room.getTags();
        // With no tags the tag card is hidden; otherwise tags show as one comma-joined string, the
        // same form editTags offers for editing.
        if (tags.size() == 0) {
            cardTag.setVisibility(View.GONE);
        } else {
            tagText.setText(ChatConstants.joinWithComma(tags));
        }

        // created_by is stored as a JSON string. For {"name":"A","cell":"5","id":"7"} the card
        // shows "A (5)", and editing is enabled only if "7" equals the saved chat user id. A parse
        // failure hides the creator card and leaves all edit controls hidden.
        try {
            JSONObject json = new JSONObject(room.getCreatedBy());
            createdByText.setText(JSONData.getString(json, "name") + " (" + JSONData.getString(json, "cell") + ")");

            // Only the creator of the case may edit it
            if (JSONData.getString(json, "id").equals(ChatPrefences.getChatUserId(this))) {
                mediaAdapter.setCanEdit(true);
                findViewById(R.id.imgCaseNameEdit).setVisibility(View.VISIBLE);
                findViewById(R.id.imgDescEdit).setVisibility(View.VISIBLE);
                findViewById(R.id.imgTagsEdit).setVisibility(View.VISIBLE);
                TextView btnDone = (TextView) findViewById(R.id.btnGrpDone);
                btnDone.setVisibility(View.VISIBLE);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateGroup(null);
                    }
                });

                findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cardCreatedBy.setVisibility(View.GONE);
        }

        // Media comes from the room row and is ordered by GroupMediaComparator, the same ordering
        // used whenever onActivityResult adds items.
        mediaList.addAll(room.getMediaList());
        Collections.sort(mediaList, new GroupMediaComparator());


        // Closed only after room.getMediaList() has been read.
        mDBAdapter.close();

        // The label and recycler are shown or hidden together, matching setMediaVisible.
        if (mediaList.size() > 0) {
            mediaRecycler.setVisibility(View.VISIBLE);
            mediaLabel.setVisibility(View.VISIBLE);
            mediaRecycler.getAdapter().notifyDataSetChanged();
        } else {
            mediaRecycler.setVisibility(View.GONE);
            mediaLabel.setVisibility(View.GONE);
        }

        // The placeholder text appears only when all three info cards are hidden; having media
        // does not count.
        if (cardCreatedBy.getVisibility() == View.GONE && cardDesc.getVisibility() == View.GONE && cardTag.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The View parameter lets the layout bind this as a click handler. The new text updates the
     * room and its view only; nothing is saved until updateGroup.
     */
    public void editDesc(View view) {
        ChatConstants.showNotePopup(this, "Description", room.getDescription(), new ChatConstants.NotePopUpClick() {
            @Override
            public void onSave(boolean cancel, String input, Dialog dialog) {
                room.setDescription(input);
                descText.setText(room.getDescription());
            }
        });

    }

    /**
     * Like editDesc, the name changes only in memory and on screen until updateGroup runs.
     */
    public void editName(View view) {
        ChatConstants.showNotePopup(this, "Case Name", room.getName(), new ChatConstants.NotePopUpClick() {
            @Override
            public void onSave(boolean cancel, String input, Dialog dialog) {
                room.setName(input);
                caseNameText.setText(room.getName());
            }
        });
    }

    /**
     * Tags are edited as one comma-joined string and stored back by splitting on commas with
     * splitNonEmpty. The label shows the raw input text, not the split list.
     */
    public void editTags(View view) {
        ChatConstants.showNotePopup(this, "Search Keywords", ChatConstants.joinWithComma(room.getTags()), new ChatConstants.NotePopUpClick() {
            @Override
            public void onSave(boolean cancel, String input, Dialog dialog) {
                room.setTags(ChatConstants.splitNonEmpty(input, ","));
                tagText.setText(input);
            }
        });
    }


    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Without a successful update no result is set, so the caller sees the platform default,
     * RESULT_CANCELED.
     */
    private void finishWithResult()
    {
        if (resultChanged)
            setResult(RESULT_OK);
        finish();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callSuper = true;
        switch (item.getItemId()) {
            // The toolbar's home button, shown with a close icon, ends the activity the same way
            // as back.
            case android.R.id.home:
                callSuper = false;
                finishWithResult();
                break;
        }
        if (callSuper)
            return super.onOptionsItemSelected(item);
        else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 23 is the camera request and 24 the storage request from showAlertDialog. When any
        // permission is refused nothing happens, and the user must choose again from the dialog.
        if (requestCode == 23) {
            if (PermissionUtil.allGranted(grantResults)) {
                launchCamera();
            }
        } else if (requestCode == 24) {
            if (PermissionUtil.allGranted(grantResults)) {
                pickFromGallery();
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFilePath", cameraFile.getPath());
        }
    }

    /**
     * Builds a new timestamped file in ChatConstants.imagesDir after createDirectories. The camera
     * writes to it through a FileProvider URI, and the result comes back as request code 2.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            ChatConstants.createDirectories();
            // Cleared before the new file is assigned, so cameraFile never keeps a path from an
            // earlier capture through this method.
            cameraFile = null;
            cameraFile = new File(ChatConstants.imagesDir.toString(),
                    "Img_" + System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.example.chatapp.provider", cameraFile));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Log.d("View", "cannot take picture", e);
        }
    }

    private void pickFromGallery() {
        // Opens the media picker in photo mode; its selection returns as request code 1.
        MediaPickerActivity.open(this, 1, new MediaOptions.Builder().selectPhoto().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped, and super is then not called either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only the first selected item is used, and it is cropped only when its URI
                    // text contains "image"; otherwise nothing follows.
                    if (MediaPickerActivity.getSelectedMediaItems(data).get(0).getUri().toString().contains("image")) {
                        try {
                            startImageCrop(MediaPickerActivity.getSelectedMediaItems(data).get(0).getPath(this));
                        } catch (Exception e) {
                            Log.e("View", "Error while creating temp file", e);
                        }
                    }
                    break;
                case 2:
                    try {
                        // Relies on cameraFile set in launchCamera or restored in onCreate; any
                        // exception, such as a null file, is only logged.
                        startImageCrop(cameraFile.getPath());
                    } catch (Exception e) {
                        Log.e("View", "Error while creating temp file", e);
                    }
                    break;
                case 3:
                    // The crop screen returns the cropped file path under "image-path". A null
                    // path returns at once, which also skips the super call below.
                    final String imgPath = data.getStringExtra("image-path");
                    if (imgPath == null) {
                        return;
                    } else {
                        showSelectedImages(imgPath);
                    }
                    break;

                case 4:
                    // The preview screen returns "imgPath", "strDesc" and "strDate". The file at
                    // imgPath is uploaded, and only on success is a media item added, using the
                    // returned URL.
                    uploadTask = new UploadAttachments(this, new File(data.getStringExtra("imgPath")), true, new OnApiCalled() {
                        @Override
                        public void onSuccess(String url) {
                            // An empty date from the preview is replaced with the current time in
                            // milliseconds, so every added item has a date to sort on.
                            if (data.getStringExtra("strDate").length() == 0 || data.getStringExtra("strDate").equals(""))
                                data.putExtra("strDate", String.valueOf(ChatConstants.getCurrentTimeMillis()));
                            CaseMediaModel model = new CaseMediaModel(data.getStringExtra("imgPath"), url, data.getStringExtra("strDesc"), data.getStringExtra("strDate"));
                            // The local user is recorded as the adder, since this device performed
                            // the upload.
                            model.setAddedBy(ChatPrefences.getChatUserName(ViewRoomDetail.this));
                            mediaList.add(model);
                            Collections.sort(mediaList, new GroupMediaComparator());
                            mediaRecycler.getAdapter().notifyDataSetChanged();
                            // After an add the list has at least one item, so this branch shows
                            // the media section.
                            if (mediaList.size() > 0) {
                                setMediaVisible(true);
                            } else {
                                setMediaVisible(false);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            ChatConstants.showAlertDialog(ViewRoomDetail.this, getString(R.string.app_name), errorMsg);
                        }
                    });
                    break;

                case 5:
                    try {
                        // Replaces the whole media list with the JSON array under "data". Each
                        // entry supplies imgPath, imgUrl, imgDesc and imgDate, and every item is
                        // credited to the current user. A JSONException only prints a stack trace.
                        JSONArray json = new JSONArray(data.getStringExtra("data"));
                        mediaList.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject obj = json.getJSONObject(i);
                            CaseMediaModel model = new CaseMediaModel(obj.getString("imgPath"), obj.getString("imgUrl"), obj.getString("imgDesc"),
                                    ((obj.getString("imgDate").length() == 0 && obj.getString("imgDate").equals(""))) ?
                                            String.valueOf(ChatConstants.getCurrentTimeMillis()) : obj.getString("imgDate"));
                            model.setAddedBy(ChatPrefences.getChatUserName(ViewRoomDetail.this));
                            mediaList.add(model);
                        }

                        Collections.sort(mediaList, new GroupMediaComparator());
                        mediaRecycler.getAdapter().notifyDataSetChanged();

                        if (mediaList.size() > 0) {
                            setMediaVisible(true);
                        } else {
                            setMediaVisible(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows or hides the media label and recycler together; onActivityResult calls it after each
     * change to mediaList.
     */
    public void setMediaVisible(boolean boo) {
        if (boo) {
            mediaLabel.setVisibility(View.VISIBLE);
            mediaRecycler.setVisibility(View.VISIBLE);
        } else {
            mediaLabel.setVisibility(View.GONE);
            mediaRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole in-memory room to the server. It carries id, name, description, the
     * conference id under a key read from a string resource, the user id, every media item, and
     * the tags only when there are any.
     */
    public void updateGroup(View view) {

        // The dialog is shown before the request starts and closed in both callbacks: dismissed on
        // success, hidden on error.
        progressDialog.show();
        progressDialog.setMessage("Creating Case");

        JSONObject params = new JSONObject();
        try {
            params.put("id", room.getId().trim());
            params.put("name", room.getName().trim());
            params.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(ViewRoomDetail.this));
            params.put("user_id", ChatPrefences.getChatUserId(ViewRoomDetail.this));
            params.put("desc", room.getDescription().trim());

            JSONArray attachmentsArray = buildAttachmentsJson();
            params.put("attachments", attachmentsArray);

            if (hasTags()) {
                params.put("tags", buildTagsJson());
            }

            updateTask = new UpdateGroup(ViewRoomDetail.this, new OnApiCalled() {


                @Override
                public void onSuccess(String res) {
                    try {
                        // Set before parsing, so a caller is still told the room changed even if
                        // the response cannot be parsed or saved.
                        resultChanged = true;
                        JSONObject json = new JSONObject(res);
                        // The server's "data" object is what gets stored, so the database row
                        // matches the server rather than the local edits.
                        json = JSONData.getJsonObject(json, "data");
                        Toast.makeText(ViewRoomDetail.this, "Case Successfully Updated.", Toast.LENGTH_SHORT).show();

                        RoomsDbAdapter mDBAdapter = new RoomsDbAdapter(ViewRoomDetail.this);

                        try {
                            mDBAdapter.open();
                            // Tags, attachments and created_by are stored as strings, the same
                            // form loadRoomDetails parses when the screen is opened again.
                            mDBAdapter.saveRoom(JSONData.getString(json, "id"),
                                    JSONData.getInt(json, "type"), JSONData.getString(json, "name"),
                                    JSONData.getString(json, "desc"), JSONData.getString(json, "tags"), JSONData.getString(json, "attachments"),
                                    JSONData.getString(json, "created_by"), JSONData.getString(json, "createdAt"),
                                    JSONData.getString(json, "updatedAt"));
                            mDBAdapter.close();

                            // Runs before the progress dialog is dismissed below. The dialog is
                            // dismissed on every path through onSuccess, including parse and database
                            // failures.
                            finishWithResult();

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onError(String json) {
                    progressDialog.hide();
                    ChatConstants.showAlertDialog(ViewRoomDetail.this, getString(R.string.app_name), json);
                }
            });
            // Runs only if every params.put above succeeded; a JSONException skips the request,
            // and the progress dialog already shown stays up.
            updateTask.execute(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts mediaList, in its sorted order, into the attachments array. Each item gets type 1
     * and its remote URL as "path", not the local file path. A JSONException stops the loop and
     * returns the items built so far.
     */
    private JSONArray buildAttachmentsJson() {
        JSONArray data = new JSONArray();
        try {
            for (int i = 0; i < mediaList.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("type", 1);
                json.put("path", mediaList.get(i).getImgUrl());
                json.put("description", mediaList.get(i).getImgDesc());
                json.put("date", mediaList.get(i).getImgDate());
                data.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Used to leave the "tags" key out of the request entirely when the room has no tags.
     */
    private boolean hasTags() {
        return room.getTags().size() > 0;
    }

    /**
     * Copies the tags into a JSON array in list order; it is called only when hasTags is true.
     */
    private JSONArray buildTagsJson() {
        JSONArray jsonData = new JSONArray();
        for (int i = 0; i < room.getTags().size(); i++) {
            jsonData.put(room.getTags().get(i));
        }
        return jsonData;
    }

    /**
     * prepares the image for cropping and starts cropping activity to crop it.
     *
     * @param imagePath path of the image which needs to be cropped.
     */
    private void startImageCrop(String imagePath) {
        Intent intent = new Intent(ViewRoomDetail.this, CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);

        // The cropped image comes back as request code 3 with its path under "image-path", which
        // case 3 of onActivityResult reads.
        startActivityForResult(intent, 3);
    }

    /**
     * Starts the preview screen with an empty description and date. Its result, request code 4,
     * returns those fields, possibly still empty, and case 4 fills in a missing date.
     */
    private void showSelectedImages(String imgPath) {
        Intent i = new Intent(ViewRoomDetail.this, DisplaySelectedImages.class);
        i.putExtra("imgPath", imgPath);
        i.putExtra("strDesc", "");
        i.putExtra("strDate", "");
        startActivityForResult(i, 4);
    }

    /**
     * The network is checked before choosing an image, because the upload begins as soon as the
     * preview screen returns.
     */
    public void addMedia(View view) {
        if (ChatConstants.isNetworkConnected(this))
            showAlertDialog();
        else
            ChatConstants.showAlertDialog(ViewRoomDetail.this, "Network Error", "Network required to upload image after image selection.");
    }

    /**
     * Offers gallery at index 0 and camera at index 1. On Android 6 and later each choice first
     * checks its runtime permissions; when they are missing it asks for them, through an
     * indefinite snackbar if the system wants a rationale shown. The request codes 24 and 23 route
     * a later grant back through onRequestPermissionsResult.
     */
    private void showAlertDialog() {
        String[] text = {"Pick from gallery", "Use Camera"};

        ChatConstants.hideKeyboard(this, mediaLabel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {

                    case 0:
                        if (ChatConstants.isMarshmallowOrLater()) {
                            // The gallery path checks only WRITE_EXTERNAL_STORAGE but requests
                            // both write and read storage under code 24.
                            if (ActivityCompat.checkSelfPermission(ViewRoomDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(ViewRoomDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Snackbar.make(mediaLabel, "Storage permission is needed to access shared external storage.", Snackbar.LENGTH_INDEFINITE).setAction("ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityCompat.requestPermissions(ViewRoomDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                                        }
                                    }).show();
                                } else {
                                    ActivityCompat.requestPermissions(ViewRoomDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                                }
                            } else {
                                pickFromGallery();
                            }

                        } else {
                            pickFromGallery();
                        }
                        break;

                    case 1:
                        if (ChatConstants.isMarshmallowOrLater()) {
                            // The camera path needs both CAMERA and READ_EXTERNAL_STORAGE and
                            // requests the pair under code 23. A rationale for either one shows
                            // the snackbar.
                            if (ActivityCompat.checkSelfPermission(ViewRoomDetail.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(ViewRoomDetail.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                launchCamera();

                            } else {
                                if (ActivityCompat.shouldShowRequestPermissionRationale
                                        (ViewRoomDetail.this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale
                                        (ViewRoomDetail.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                    Snackbar.make(mediaLabel, "Camera permission is needed to access device camera.", Snackbar.LENGTH_INDEFINITE).setAction("ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityCompat.requestPermissions(ViewRoomDetail.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                                        }
                                    }).show();

                                } else {
                                    ActivityCompat.requestPermissions(ViewRoomDetail.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                                }
                            }
                        } else {
                            // Before Android 6 the camera starts directly, since there are no
                            // runtime permission checks.
                            launchCamera();
                        }
                        break;
                }
            }
        });

        builder.show();
    }
}
