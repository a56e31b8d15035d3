/*
 * Collects a new case's title, description, comma-separated tags and photo attachments, then posts
 * them as one JSON object through CreateGroup. A photo goes from the floating button to a
 * gallery-or-camera chooser, then a permission check, then the picker or camera, then a fixed 4:3
 * crop, then a details screen for description and date, and finally an upload. Each uploaded photo
 * is added to mediaList, which is kept sorted and shown in a horizontal list. The Done button
 * checks the title and the network before it builds and sends the payload. The adapter reads
 * mediaList directly, and cameraImageFile survives activity recreation through the saved-state
 * bundle.
 */
package com.talbevel.chatlibrary.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.adapter.MediaAdapter;
import com.talbevel.chatlibrary.api.CreateGroup;
import com.talbevel.chatlibrary.api.UploadAttachments;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.mediapicker.MediaItem;
import com.talbevel.chatlibrary.mediapicker.MediaOptions;
import com.talbevel.chatlibrary.mediapicker.activities.MediaPickerActivity;
import com.talbevel.chatlibrary.model.CaseMediaModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.GroupMediaComparator;
import com.talbevel.chatlibrary.util.PermissionUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, so onClick routes on the view id for the Done button, the floating
 * button and the info icon.
 */
public class NewCase extends AppCompatActivity implements View.OnClickListener {

    /**
     * IMAGE_SELECT equals the literal 1 that launchGalleryPicker passes to
     * MediaPickerActivity.open, so the picker's result arrives in that branch of onActivityResult.
     */
    private static final int IMAGE_SELECT = 1;
    private static final int CAMERA_REQUEST = 2;
    private static final int CROP_IMAGE = 3;
    /**
     * Request code for the details screen opened after cropping; its result starts the upload.
     */
    private static final int CASE_EDIT_IMAGE_ADD = 4;
    /**
     * Request code whose result carries a "data" extra holding a JSON array that replaces the
     * whole attachment list.
     */
    private static final int MEDIA_REQUEST = 5;

    /**
     * Permission request codes; onRequestPermissionsResult uses them to resume the gallery or
     * camera action once access is granted.
     */
    private static final int STORAGE_REQUEST = 24;
    private static final int CAMERA_STORAGE_REQUEST = 23;
    public Toolbar toolbar;
    /**
     * The same list instance is handed to MediaAdapter in onCreate, so it is changed in place and
     * then notifyDataSetChanged is called; assigning a new list here would leave the adapter
     * showing the old one.
     */
    ArrayList<CaseMediaModel> mediaList;
    private ProgressDialog progressDialog;
    private EditText nameInput;
    private EditText descInput;
    private EditText tagsInput;
    private TextView doneButton;
    private TextView mediaLabel;
    private RecyclerView mediaRecycler;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton floatingButton;
    private ImageView infoImage;
    private CreateGroup createGroupTask;
    private UploadAttachments uploadTask;
    /**
     * Target file for the camera capture; onActivityResult reads its path when CAMERA_REQUEST
     * returns, so it is saved and restored in case the activity is recreated while the camera app
     * is open.
     */
    private File cameraImageFile;

    private static final String TAG = NewCase.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_popup);
        // Restores the pending capture path written by onSaveInstanceState, so the crop step can
        // still find the photo after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("cameraImagePath") != null) {
            cameraImageFile = new File(savedInstanceState.getString("cameraImagePath"));
        }
        // The storage request is asynchronous; onCreate carries on with setup without waiting for
        // the user's answer.
        if (ChatConstants.isMarshmallowOrLater()) {
            if (!PermissionUtil.hasStoragePermissions(this)) {
                PermissionUtil.requestStoragePermissions(this);
            }
        }
        // Makes sure the group media directory exists before any photo work starts; mkdirs also
        // creates missing parent folders.
        if (!ChatConstants.groupMediaImagesDir.exists()) {
            ChatConstants.groupMediaImagesDir.mkdirs();
        }
        mediaList = new ArrayList<>();
        // Not cancelable, so the user cannot dismiss it while the create request is running;
        // createCase changes its message before sending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        toolbar = (Toolbar) findViewById(R.id.newCase);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        nameInput = (EditText) findViewById(R.id.etGroupName);
        descInput = (EditText) findViewById(R.id.etGroupDesc);
        tagsInput = (EditText) findViewById(R.id.etGroupTags);
        infoImage = (ImageView) findViewById(R.id.imgInfo);
        mediaRecycler = (RecyclerView) findViewById(R.id.mediaRecycler);
        doneButton = (TextView) findViewById(R.id.btnGrpDone);
        mediaLabel = (TextView) findViewById(R.id.etGroupMedia);
        floatingButton = (FloatingActionButton) findViewById(R.id.floatingButton);

        floatingButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        infoImage.setOnClickListener(this);

        // Horizontal, not reversed, so thumbnails run left to right in mediaList order.
        layoutManager = new LinearLayoutManager(NewCase.this, LinearLayoutManager.HORIZONTAL, false);
        mediaRecycler.setHasFixedSize(true);
        mediaRecycler.setLayoutManager(layoutManager);
        MediaAdapter adapter = new MediaAdapter(NewCase.this, mediaList, "", true);
        mediaRecycler.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the path only while a capture is pending; onCreate reads the same
        // "cameraImagePath" key back.
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            outState.putString("cameraImagePath", cameraImageFile.getPath());
        }
    }

    /**
     * Shows or hides the label and the list together; GONE also removes the space they take up in
     * the layout.
     */
    public void setMediaVisibility(boolean show) {
        if (show) {
            mediaLabel.setVisibility(View.VISIBLE);
            mediaRecycler.setVisibility(View.VISIBLE);
        } else {
            mediaLabel.setVisibility(View.GONE);
            mediaRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the payload from trimmed inputs and stored profile data. The attachments and tags
     * keys are added only when non-empty, so the server gets no key at all rather than an empty
     * array. For example, title "Fall", no photos and tags "a,b" send name, conference id,
     * user_id, desc, created_by and tags ["a","b"].
     */
    private void createCase() {
        progressDialog.show();
        progressDialog.setMessage("Creating Case");
        JSONObject groupData = new JSONObject();
        try {
            groupData.put("name", nameInput.getText().toString().trim());
            // The key is a string resource, not a literal, so its text comes from the app's
            // resources.
            groupData.put(getString(R.string.conference), ChatPrefences.getChatConferenceId(NewCase.this));
            groupData.put("user_id", ChatPrefences.getChatUserId(NewCase.this));
            groupData.put("desc", descInput.getText().toString().trim());
            groupData.put("created_by", buildUserInfo());
            if (hasAttachments()) {
                groupData.put("attachments", buildAttachmentsJson());
            }
            if (hasTags()) {
                groupData.put("tags", buildTagsJson());
            }

            // On success the activity returns RESULT_OK to its caller and closes. On error only
            // the dialog is hidden, so the form and its attachments stay in place for another try.
            createGroupTask = new CreateGroup(this, new OnApiCalled() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(NewCase.this, "Case Successfully Created.",
                            Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onError(String error) {
                    progressDialog.hide();
                    ChatConstants.showAlertDialog(NewCase.this, getString(R.string.app_name), error);
                }
            });
            createGroupTask.execute(groupData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the user's stored profile fields into a nested object. If a put throws, the object is
     * still returned with the fields set before the failure.
     */
    private JSONObject buildUserInfo() {
        JSONObject userObj = new JSONObject();
        try {
            userObj.put("name", ChatPrefences.getChatUserName(NewCase.this));
            userObj.put("cell", ChatPrefences.getCellNo(NewCase.this));
            userObj.put("cell2", ChatPrefences.getCell2No(NewCase.this));
            userObj.put("email", ChatPrefences.getEmail(NewCase.this));
            userObj.put("image", ChatPrefences.getImageUrl(NewCase.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObj;
    }

    /**
     * A non-empty list is the only condition for sending attachments; no per-item check is made
     * here.
     */
    private boolean hasAttachments() {
        return mediaList.size() > 0;
    }

    /**
     * Sends one object per photo in the list's current sorted order, each with type 1. The path is
     * the remote URL saved from the upload result, not the local file path.
     */
    private JSONArray buildAttachmentsJson() {
        JSONArray attachments = new JSONArray();
        try {
            for (int i = 0; i < mediaList.size(); i++) {
                JSONObject attachment = new JSONObject();
                attachment.put("type", 1);
                attachment.put("path", mediaList.get(i).getImgUrl());
                attachment.put("description", mediaList.get(i).getImgDesc());
                attachment.put("date", mediaList.get(i).getImgDate());
                attachments.put(attachment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Trims the input first, so a tags field of only spaces sends no tags key.
     */
    private boolean hasTags() {
        return tagsInput.getText().toString().trim().length() > 0;
    }

    /**
     * Splits on commas without trimming each piece. For example, "a, b,,c" gives "a", " b", "" and
     * "c", keeping the leading space and the inner empty entry. The input is trimmed before
     * splitting, so "a,b, " becomes "a,b," and String.split drops the trailing empty piece, giving
     * "a" and "b".
     */
    private JSONArray buildTagsJson() {
        JSONArray tagsArray = new JSONArray();
        String[] tagArray = tagsInput.getText().toString().trim().split(",");
        for (int i = 0; i < tagArray.length; i++) {
            tagsArray.put(tagArray[i]);
        }
        return tagsArray;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ok = true;
                break;
            default:
                ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    /**
     * Hides the keyboard before showing the chooser. Index 0 leads to the gallery and index 1 to
     * the camera, each going through its own permission check on Android 6 and later.
     */
    private void showAlertDialog() {
        String[] items = {"Pick from gallery", "Use Camera"};
        ChatConstants.hideKeyboard(this, nameInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewCase.this);
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // The gallery path checks only write storage but requests both
                                // write and read. When Android says a rationale should be shown,
                                // the request waits behind an indefinite snackbar until the user
                                // taps "ok".
                                if (ChatConstants.isMarshmallowOrLater()) {
                                    if (ActivityCompat.checkSelfPermission(NewCase.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(NewCase.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            Snackbar.make(nameInput, "Storage permission is needed to access shared external storage.",
                                                    Snackbar.LENGTH_INDEFINITE).setAction("ok",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ActivityCompat.requestPermissions(NewCase.this,
                                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
                                                        }
                                                    }).show();
                                        } else {
                                            ActivityCompat.requestPermissions(NewCase.this,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
                                        }
                                    } else {
                                        launchGalleryPicker();
                                    }
                                } else {
                                    launchGalleryPicker();
                                }
                                break;
                            case 1:
                                if (ChatConstants.isMarshmallowOrLater()) {
                                    // The camera path needs both CAMERA and READ_EXTERNAL_STORAGE;
                                    // if either is missing, both are requested under
                                    // CAMERA_STORAGE_REQUEST.
                                    if ((ActivityCompat.checkSelfPermission(NewCase.this, android.Manifest.permission.CAMERA) !=
                                            PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(NewCase.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED)) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(NewCase.this, android.Manifest.permission.CAMERA) ||
                                                ActivityCompat.shouldShowRequestPermissionRationale(NewCase.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                            Snackbar.make(nameInput, "Camera permission is needed to access device camera.", Snackbar.LENGTH_INDEFINITE).setAction("ok",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ActivityCompat.requestPermissions(NewCase.this,
                                                                    new String[]{android.Manifest.permission.CAMERA,
                                                                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_STORAGE_REQUEST);
                                                        }
                                                    }).show();
                                        } else {
                                            ActivityCompat.requestPermissions(NewCase.this,
                                                    new String[]{android.Manifest.permission.CAMERA,
                                                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_STORAGE_REQUEST);
                                        }
                                    } else {
                                        // Permission is already held, so capture starts at once;
                                        // below Android 6 permissions are granted at install time,
                                        // so the else branch skips the check.
                                        launchCamera();
                                    }
                                } else {
                                    launchCamera();
                                }


                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_STORAGE_REQUEST:
                if (PermissionUtil.allGranted(grantResults)) launchCamera();
                break;
            case STORAGE_REQUEST:
                if (PermissionUtil.allGranted(grantResults)) launchGalleryPicker();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts a full-size capture into a new timestamped file, for example Img_<millis>.jpg under
     * ChatConstants.imagesDir. The FileProvider content URI lets the camera app write to that
     * file; if no app can handle the intent, the failure is only logged.
     */
    private void launchCamera() {
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The images directory must exist before the camera app writes into it.
            ChatConstants.createDirectories();
            cameraImageFile = null;
            cameraImageFile = new File(ChatConstants.imagesDir.toString(), "Img_" + System.currentTimeMillis() + ".jpg");
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.example.chatapp.provider", cameraImageFile));
            captureIntent.putExtra("return-data", true);
            startActivityForResult(captureIntent, CAMERA_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    /**
     * Limits the picker to photos; the request code 1 here is what routes the result to
     * IMAGE_SELECT.
     */
    private void launchGalleryPicker() {
        MediaPickerActivity.open(NewCase.this, 1, new MediaOptions.Builder().selectPhoto().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; a cancelled picker, camera, crop or details screen
        // leaves the state as it was and skips the superclass call.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case IMAGE_SELECT:
                    // Only the first selected item is used, and it is cropped only if its type
                    // string contains "image".
                    ArrayList<MediaItem> mSelected = MediaPickerActivity.getSelectedMediaItems(data);

                    MediaItem selectedMediaItem = mSelected
                            .get(0);
                    String imgType = selectedMediaItem.getType().toString();
                    if (imgType.contains("image")) {
                        try {
                            cropImage(selectedMediaItem.getPath(this));
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Error while creating temp file", e);
                        }
                    }
                    break;

                // Uses the path chosen in launchCamera, or the one restored in onCreate, because
                // the camera writes to that file instead of returning the image in the intent.
                case CAMERA_REQUEST:
                    try {
                        String imgPath = cameraImageFile.getPath();
                        cropImage(imgPath);
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;

                case CROP_IMAGE:
                    // The crop screen returns its output under the same "image-path" key that
                    // cropImage sent; a null path ends handling early, and the superclass call is
                    // skipped too.
                    String imgPath = data.getStringExtra("image-path");
                    if (imgPath != null) {
                        openMediaDetails(imgPath);
                    } else {
                        return;
                    }
                    break;

                case CASE_EDIT_IMAGE_ADD:

                    // The details screen sends back imgPath, strDesc and strDate; the intent is
                    // copied into a final local so the upload callback can read those extras.
                    final String imgPath1 = data.getStringExtra("imgPath");
                    final Intent intent = data;
                    uploadTask = new UploadAttachments(this, new File(imgPath1), true, new OnApiCalled() {
                        @Override
                        public void onSuccess(String fileUrl) {
                            // openMediaDetails sends an empty date, so when the user leaves it
                            // empty the current time in millis is used instead.
                            if (intent.getStringExtra("strDate").length() == 0 || (intent.getStringExtra("strDate")).equals("")) {
                                intent.putExtra("strDate", String.valueOf(ChatConstants.getCurrentTimeMillis()));
                            }
                            // The model keeps both the local path and the uploaded URL;
                            // buildAttachmentsJson later sends that URL as the attachment path.
                            CaseMediaModel media = new CaseMediaModel(intent.getStringExtra("imgPath"), fileUrl, intent.getStringExtra("strDesc"), intent.getStringExtra("strDate"));
                            media.setCell(ChatPrefences.getCellNo(NewCase.this));
                            mediaList.add(media);
                            // The list is sorted again after each add using GroupMediaComparator,
                            // and the adapter is refreshed so the thumbnails follow the new order.
                            Collections.sort(mediaList, new GroupMediaComparator());
                            mediaRecycler.getAdapter().notifyDataSetChanged();
                            refreshMediaState();
                            if (mediaList.size() > 0) {
                                setMediaVisibility(true);
                            } else {
                                setMediaVisibility(false);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            ChatConstants.showAlertDialog(NewCase.this, getString(R.string.app_name), error);
                        }
                    });
                    break;

                case MEDIA_REQUEST:
                    JSONArray mediaListJson;
                    try {
                        mediaListJson = new JSONArray(data.getStringExtra("data"));
                        // The list is cleared and rebuilt from the returned array, whose items
                        // must have imgPath, imgUrl, imgDesc and imgDate; getString throws
                        // JSONException for a missing key, which is caught below.
                        mediaList.clear();
                        for (int i = 0; i < mediaListJson.length(); i++) {
                            JSONObject caseMediaJson = mediaListJson.getJSONObject(i);
                            // An imgDate of zero length is replaced with the current time in
                            // millis; any other value is kept as sent.
                            CaseMediaModel media = new CaseMediaModel(caseMediaJson.getString("imgPath"), caseMediaJson.getString("imgUrl"), caseMediaJson.getString("imgDesc"), (caseMediaJson.getString("imgDate").length() == 0 && caseMediaJson.getString("imgDate").equals("") ? String.valueOf(ChatConstants.getCurrentTimeMillis()) : caseMediaJson.getString("imgDate")));
                            media.setCell(ChatPrefences.getCellNo(NewCase.this));
                            mediaList.add(media);
                        }
                        Collections.sort(mediaList, new GroupMediaComparator());
                        mediaRecycler.getAdapter().notifyDataSetChanged();
                        refreshMediaState();
                        // An empty array hides the label and the list, because nothing is left to
                        // show.
                        if (mediaList.size() > 0) {
                            setMediaVisibility(true);
                        } else {
                            setMediaVisibility(false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refreshMediaState() {

    }

    /**
     * Opens the details screen with the cropped image and an empty description and date;
     * onActivityResult fills in the date if it comes back empty.
     */
    private void openMediaDetails(String imgPath) {
        Intent intent = new Intent(NewCase.this, DisplaySelectedImages.class);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("strDesc", "");
        intent.putExtra("strDate", "");
        startActivityForResult(intent, CASE_EDIT_IMAGE_ADD);
    }

    /**
     * Requests a crop locked to 4:3 with scaling off; the result comes back under CROP_IMAGE with
     * the output path in "image-path".
     */
    private void cropImage(final String imgPath) {
        Intent intent = new Intent(NewCase.this, CropImage.class);
        intent.putExtra("image-path", imgPath);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, CROP_IMAGE);


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnGrpDone) {
            // The title check counts trimmed characters, so a title of only spaces is rejected
            // here.
            if (nameInput.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Please Enter Title.", Toast.LENGTH_SHORT).show();
            } else if (!ChatConstants.isNetworkConnected(this)) {
                ChatConstants.showAlertDialog(this, "Network Error", "Network required to create a new Case.");
            } else {
                createCase();
            }
        } else if (id == R.id.floatingButton) {
            // Network is checked before the chooser even opens, because each chosen photo is
            // uploaded as soon as its details are entered.
            if (ChatConstants.isNetworkConnected(this)) {
                showAlertDialog();
            } else {
                ChatConstants.showAlertDialog(this, "Network Error", "Network required to upload image after image selection.");
            }
        } else if (id == R.id.imgInfo) {
            // The info dialog text comes from a string resource.
            ChatConstants.showAlertDialog(this, "Info", getResources().getString(R.string.info_text));
        }
    }


}
