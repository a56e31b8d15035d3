/*
 * Shows and edits the signed-in user's profile, or, when started with the "isMemberArea" extra,
 * runs a member authentication request instead. onCreate builds the views, fills the form from
 * UserDataPreferences and draws a QR code of the user's contact details. A new picture goes from
 * the gallery or camera into one shared file, then through a crop screen, and the result is
 * decoded into profileBitmap. On submit, a picked image is uploaded first and the returned image
 * name is passed to RegisterUser, which posts the profile. AuthenticateUser posts a member request
 * and stores the returned flags back into the preferences.
 */
package com.rallelin.boafocus2018.loginandupdate;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.chatlibrary.util.ChatConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallelin.boafocus2018.AsyncTask.GetuserDetails;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.AsyncTask.UploadImageTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.PermissionUtil;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Handles its own clicks and focus changes, so one onClick and one onFocusChange switch on the
 * view id to tell the buttons, the picture and the text fields apart.
 */
public class UpdateProfileActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener{

    private EditText nameInput;
    private EditText cellInput;
    private EditText emailInput;
    private EditText educationInput;
    private EditText cityInput;
    private Button registerButton;
    private Toolbar toolbar;

    private ImageView profileImage;
    private ImageView qrCodeImage;
    /**
     * Cropped picture decoded from profilePicFile; submitProfile uploads it only when
     * imageSelected is also true.
     */
    private Bitmap profileBitmap;
    private String profileImageUrl;
    /**
     * One shared image file: the gallery copy, the camera output and the crop screen's input all
     * use this path, and the final bitmap is decoded from it.
     */
    private File profilePicFile;
    private LinearLayout memberRequestLayout;
    private LinearLayout profileLayout;
    private Button requestMemberButton;
    private Button skipButton;
    private ScrollView scrollView;
    private TextView requestStatusText;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    private CardView qrCardView;

    /**
     * Set to true only after the crop screen returns an image path, so a picture the user picked
     * but did not crop is never uploaded.
     */
    boolean imageSelected=false;

    /**
     * Order matters here: the storage folder must exist before profilePicFile points into it, and
     * initViews must run before any field is filled or any listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_update_profile);

        // mkdirs also creates missing parent folders; without this, the gallery copy and the
        // camera output would have nowhere to be written.
        if(!ChatConstants.rootDir.exists())
            ChatConstants.rootDir.mkdirs();

        profilePicFile = new File(ChatConstants.rootDir.getPath(), "profilePic.jpg");
        // A failure in this setup is only printed, so the screen still builds.
        try {
            AppConstant.configureActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();

        // The stored value "false" marks a user with no uploaded image; it is checked below.
        profileImageUrl = UserDataPreferences.getUserImage(this);

        // The placeholder icon is shown while loading, and images are cached in memory and on
        // disk, rotated according to their EXIF data, and decoded as RGB_565, which uses 2 bytes
        // per pixel instead of 4.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).
                        bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // A stored image name is appended to the server base address; otherwise the bundled user
        // icon is loaded through the same loader and options.
        if (!profileImageUrl.equals("false"))
            imageLoader.displayImage("http://api.conference.example:1344/"+profileImageUrl, profileImage, displayOptions);
        else
            imageLoader.displayImage("drawable://" + R.drawable.icon_user, profileImage, displayOptions);

        nameInput.setText(UserDataPreferences.getUserName(this));
        cellInput.setText(UserDataPreferences.getUserCell(this));
        emailInput.setText(UserDataPreferences.getUserEmail(this));
        // Outside country code "in", email becomes required, and the hint's asterisk matches the
        // check in submitProfile.
        if(!UserDataPreferences.getUserCountryIsoCode(this).equalsIgnoreCase("in")) {
            emailInput.setHint("Email Id *");
        }
        // The disabled education field shows the registration id from the preferences, not a
        // user-entered value.
        educationInput.setText(UserDataPreferences.getUserRegId(this));
        cityInput.setText(UserDataPreferences.getUserCity(this));

        registerButton.setOnClickListener(this);
        AppConstant.setupSoftKeyboard(this, nameInput);
        // Pressing the keyboard's Done action in the last field submits the form, just like the
        // register button.
        cityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitProfile();
                }
                // Returning false lets the editor still run its default Done handling after the
                // submit has started.
                return false;
            }
        });
        profileImage.setOnClickListener(this);
        nameInput.setOnFocusChangeListener(this);
        cellInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);
        educationInput.setOnFocusChangeListener(this);
        cityInput.setOnFocusChangeListener(this);
        // The QR code is built from the stored preferences, not from the form fields, so edits
        // show up only the next time the screen opens.
        generateQrCode();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast; only when all
     * pass is a network task started.
     */
    private void submitProfile() {
        // A name made only of spaces trims to "" and is rejected.
        if (nameInput.getText().toString().trim().equals("")) {
            AppConstant.showToast(this, "Please enter Name.");
        } else if (!UserDataPreferences.getUserCountryIsoCode(this).equalsIgnoreCase("in") && emailInput.getText().toString().trim().length() == 0) {
            AppConstant.showToast(this, "Please enter Email Address Number.");
        } else if (emailInput.getText().toString().length() > 0 && !AppConstant.isValidEmail(emailInput.getText().toString().trim())) {
            Toast.makeText(this, "Please enter valid Email Id.", Toast.LENGTH_SHORT).show();
        } else if(imageSelected && profileBitmap!=null){

            // Upload the picture first, then send the profile with the returned image name
            new UploadImageTask(this, profileBitmap, new OnApiCalled() {
                @Override
                public void onSuccess(String data, int statusCode) {
                    try {

                        // The image name is read from the "image" field of the response's "data"
                        // object; a parse error is only printed, and then no profile request is
                        // sent.
                        JSONObject jsonObject = new JSONObject(data);

                        JSONObject profile = JSONData.getJsonObject(jsonObject, "data");
                        String userImage = JSONData.getString(profile, "image");
                        new RegisterUser(userImage).execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(UpdateProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }).execute();

        }
        else {
            // An empty image name makes RegisterUser send "image" as "false", the same marker that
            // onCreate treats as having no picture.
            new RegisterUser("").execute();
        }
    }

    /**
     * The toolbar's home arrow closes the screen with its shared-element transition and reports
     * the event as handled; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;

    }

    /**
     * Finds every view, sets up the toolbar, then chooses between the member-request layout and
     * the profile layout, based on the intent extra.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.registerToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        qrCardView = (CardView) findViewById(R.id.cardQr);
        registerButton = (Button) findViewById(R.id.btnRegister);
        scrollView = (ScrollView) findViewById(R.id.scrollViewMain);
        qrCodeImage = (ImageView) findViewById(R.id.imgQrCode);
        profileImage = (ImageView) findViewById(R.id.imgRegisterProfilePic);
        nameInput = (EditText) findViewById(R.id.etRegisterName);

        // Keyboard "next" skips from name straight to email, because the cell field in between is
        // disabled.
        nameInput.setNextFocusForwardId(R.id.etRegisterEmail);
        cellInput = (EditText) findViewById(R.id.etRegisterCNum);
        // The cell number and the registration id are shown but not editable; RegisterUser takes
        // the cell from the intent extra, not from this field.
        cellInput.setEnabled(false);

        emailInput = (EditText) findViewById(R.id.etRegisterEmail);

        educationInput = (EditText) findViewById(R.id.etRegisterEducation);
        educationInput.setEnabled(false);

        cityInput = (EditText) findViewById(R.id.etRegisterCity);
        profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
        memberRequestLayout = (LinearLayout) findViewById(R.id.layoutReqMember);
        requestMemberButton = (Button) findViewById(R.id.btnReqMember);
        skipButton = (Button) findViewById(R.id.btnSkip);
        requestStatusText = (TextView) findViewById(R.id.txtReq);

        // In member mode the profile form, the picture and the QR card are hidden, and the title
        // becomes the translated "Authenticate".
        if(getIntent().getBooleanExtra("isMemberArea",false)){
            memberRequestLayout.setVisibility(View.VISIBLE);
            qrCardView.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
            getSupportActionBar().setTitle(AppConstant.translate("Authenticate",UpdateProfileActivity.this));

            // Runs on the thread-pool executor, so it can run alongside other AsyncTasks instead
            // of waiting on the serial default.
            new GetuserDetails(this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Three stored states decide the buttons: a member sees "Get OTP Code" with no skip or
            // register; a pending requester sees only the status text; anyone else keeps request
            // and skip but loses register.
            if(UserDataPreferences.isMember(this)){

                requestStatusText.setText("You are one step away from being authenticated to Conference app");
                requestMemberButton.setText("Get OTP Code");
                skipButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
            }else if(UserDataPreferences.isRequestedMember(this)){
                requestMemberButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                requestStatusText.setText("Your request for Authentication is in process, once approved you will be notify.");
            }
            else{
                registerButton.setVisibility(View.GONE);
            }

        }else{
            profileLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(AppConstant.translate("Update Profile",UpdateProfileActivity.this));
            registerButton.setVisibility(View.VISIBLE);
            memberRequestLayout.setVisibility(View.GONE);
        }

        // Runs after the mode choice, so an authenticated user sees the QR card even in member
        // mode, where it was hidden above.
        if(UserDataPreferences.isAuth(this)){
            qrCardView.setVisibility(View.VISIBLE);
        }else{
            qrCardView.setVisibility(View.GONE);
        }
        skipButton.setOnClickListener(this);
        requestMemberButton.setOnClickListener(this);
    }


    /**
     * Encodes the contact text into a 264 by 264 QR matrix, paints it into a bitmap and shows it;
     * an encoding error is only printed and leaves the image empty.
     */
    private void generateQrCode() {

        QRCodeWriter qrWriter = new QRCodeWriter();
        try {
            BitMatrix qrMatrix = qrWriter.encode(buildQrText(),
                    BarcodeFormat.QR_CODE, 264, 264);
            Bitmap qrBitmap = createQrBitmap(qrMatrix);
            qrCodeImage.setImageBitmap(qrBitmap);

            // Focusing the QR image and scrolling to 0,0 make the screen open at its top rather
            // than on a focused text field.
            qrCodeImage.requestFocus();
            scrollView.scrollTo(0,0);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two lines, "Name : " and "Number : ", from the stored values, plus a third "Email : "
     * line only when a stored email is not empty.
     */
    private String buildQrText() {

        String text = "Name : " + UserDataPreferences.getUserName(this) + "\n" + "Number : " +
                UserDataPreferences.getUserCell(this);

        if (UserDataPreferences.getUserEmail(this).length() > 0) {
            text += "\nEmail : " + UserDataPreferences.getUserEmail(this);
        }

        return text;
    }

    /**
     * Copies each matrix cell to one pixel: set cells get the black color resource, and clear
     * cells get white.
     */
    public Bitmap createQrBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        int color = getResources().getColor(R.color.black);
        int whiteColor = Color.WHITE;
        // Width and height come from the matrix, so for the 264 by 264 request this writes 264 ×
        // 264 = 69,696 pixels one by one with setPixel.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        for(int x = 0; x < width; x++)
            for(int y = 0; y < height; y++)
                b.setPixel(x, y, matrix.get(x, y) ? color : whiteColor);

        return b;
    }

    /**
     * Button ids pick the action: request membership, skip (just finish), choose a picture, or
     * submit the profile.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnReqMember:
                new AuthenticateUser().execute();
                break;
            case R.id.btnSkip:
                finish();
                break;
            case R.id.imgRegisterProfilePic:
                showAlertDialog();
                break;
            // Submit starts its checks or its network task first; hiding the keyboard afterwards
            // does not wait for either.
            case R.id.btnRegister:
                submitProfile();
                AppConstant.hideKeyboard(this, v);
                break;
        }
    }

    /**
     * Offers two choices, and item positions 0 and 1 map to gallery and camera; on Android 6 and
     * above each path asks for missing permissions before opening its target.
     */
    private void showAlertDialog() {

        String[] items = {"Pick From Gallery", "Take Photo"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //                        Pick From Gallery
                        if (AppConstant.isMarshmallowOrAbove()) {
                            // The gallery path checks only write storage before opening; when that
                            // is missing it asks for both write and read with request code 24, so
                            // onRequestPermissionsResult can reopen the gallery.
                            if (ActivityCompat.checkSelfPermission(UpdateProfileActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {

                                // When the system says a reason should be shown, an indefinite
                                // snackbar explains it, and its "ok" action sends the same
                                // request.
                                if (ActivityCompat.shouldShowRequestPermissionRationale
                                        (UpdateProfileActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Snackbar.make(scrollView, "Storage permission is needed to access " +
                                            "shared external storage.", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("ok", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ActivityCompat.requestPermissions(UpdateProfileActivity.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                                                }
                                            })
                                            .show();
                                } else {
                                    ActivityCompat.requestPermissions(UpdateProfileActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                                }
                            } else {
                                openGallery();
                            }
                        } else {
                            openGallery();
                        }
                        break;
                    case 1:
                        //                        Take Photo from Camera
                        if (AppConstant.isMarshmallowOrAbove()) {
                            // The camera needs both the camera and read storage permissions; if
                            // either is missing, both are requested with code 23.
                            if (ActivityCompat.checkSelfPermission(UpdateProfileActivity.this,
                                    Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED ||
                                    ActivityCompat.checkSelfPermission(UpdateProfileActivity.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {

                                // The request goes out directly only when neither permission needs
                                // a reason; if either does, the snackbar is shown first.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(UpdateProfileActivity.this,
                                        Manifest.permission.CAMERA) &&
                                        !ActivityCompat.shouldShowRequestPermissionRationale(UpdateProfileActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                    ActivityCompat.requestPermissions(UpdateProfileActivity.this,
                                            new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                                } else {
                                    Snackbar.make(scrollView, "Camera permission is needed to access " +
                                            "device camera.", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("ok", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ActivityCompat.requestPermissions(UpdateProfileActivity.this,
                                                            new String[]{Manifest.permission.CAMERA,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                openCamera();
                            }
                        } else {
                            openCamera();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the camera only if an app can handle the capture intent, giving it a FileProvider URI
     * for profilePicFile so that the photo is written into the shared file; result code 2 then
     * leads to cropping.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            if (profilePicFile != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.rallelin.boafocus2018.provider", profilePicFile));
                startActivityForResult(cameraIntent, 2);
            }
        }
    }

    /**
     * Any image type may be picked; result code 1 returns the chosen content URI.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Routes results by request code: 1 copies the gallery image into profilePicFile and crops it,
     * 2 crops the camera photo already in that file, and 3 loads the cropped file as the new
     * profile picture; cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:

                    try {
                        // The content URI is read through the resolver and copied into the shared
                        // file, so the crop screen can work on a plain file path; any failure is
                        // logged and cropping is skipped.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        AppConstant.copyStreamToFile(this, inputStream, profilePicFile);
                        startCrop();
                    } catch (Exception e) {
                        Log.e("Sign Up", "Error while creating temp file", e);
                    }
                    break;
                case 2:
                    startCrop();
                    break;
                case 3:

                    // The crop screen reports its output through "image-path"; when it is missing,
                    // the method returns before the super call.
                    String path = data.getStringExtra("image-path");
                    if (path != null) {
                        // The bitmap is decoded from profilePicFile rather than from the returned
                        // path, because the crop screen was given that same path.
                        profileBitmap = BitmapFactory.decodeFile(profilePicFile.getPath());
                        profileImage.setImageBitmap(profileBitmap);
                        imageSelected=true;
                    } else {
                        return;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the shared file's path to the crop screen with scaling turned off and a 4:3 aspect
     * ratio, for example 400 by 300, and waits for request code 3.
     */
    private void startCrop() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", profilePicFile.getPath());
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);

        startActivityForResult(intent, 3);
    }

    /**
     * Code 23 reopens the camera and code 24 reopens the gallery, but only when every requested
     * permission was granted; a denial does nothing, and other codes go to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 23) {
            if (PermissionUtil.allGranted(grantResults))
                openCamera();
        } else if (requestCode == 24) {
            if (PermissionUtil.allGranted(grantResults))
                openGallery();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * When a field gains or loses focus, its cursor moves to the length of its trimmed text; text
     * "Pune  " puts the cursor at 4, before the two trailing spaces.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etRegisterCNum:
                cellInput.setSelection(cellInput.getText().toString().trim().length());
                break;
            case R.id.etRegisterCity:
                cityInput.setSelection(cityInput.getText().toString().trim().length());
                break;
            case R.id.etRegisterEducation:
                educationInput.setSelection(educationInput.getText().toString().trim().length());
                break;
            case R.id.etRegisterEmail:
                emailInput.setSelection(emailInput.getText().toString().trim().length());
                break;
            case R.id.etRegisterName:
                nameInput.setSelection(nameInput.getText().toString().trim().length());
                break;
        }
    }

    /**
     * The default back handling finishes the screen, then closeWithAnimation calls finish again
     * and applies the left-to-right and right-to-left animations.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWithAnimation();
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Posts a member request on a worker thread, stores the returned membership flags, and then,
     * on the UI thread, reacts to the flags as read back from the preferences.
     */
    public class AuthenticateUser extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in sequence,
         * so the post step sees the values from the background step.
         */
        private boolean success=false;

        private boolean isMember = false;
        private boolean isAuthenticated = false;
        private boolean reqAsMember = false;
        int responseCode ;
        String message;
        /**
         * A dark, indeterminate, non-cancellable dialog blocks the screen until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UpdateProfileActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage("Authenticating please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser parser = new JSONParser(UpdateProfileActivity.this);
            try {
                JSONStringer requestStringer = new JSONStringer();
                requestStringer.object().key("req_as_member").value(true).key("user_id").
                        value( UserDataPreferences.getUserId(UpdateProfileActivity.this)).key("conference_id").value(
                        UserDataPreferences.getConfId(UpdateProfileActivity.this)).endObject();

                String[] apiResponse = parser.postJson( "http://api.conference.example:1344/user/member-request", requestStringer.toString());
        // A non-numeric status in slot 0 would throw NumberFormatException, which is not one of
        // the caught types.
        responseCode = Integer.parseInt(apiResponse[0]);
                if (responseCode == 200) {
                    JSONObject object = new JSONObject(apiResponse[1]);
                    // Missing "flag" counts as false, and missing "message" as "", so the post
                    // step can always test both.
                    success = object.has("flag") ? object.getBoolean("flag") : false;
                    message = object.has("message") ? object.getString("message") : "";

                    if (success) {

                        // The three flags go into the preferences, where onPostExecute and
                        // initViews read them; a missing key is stored as false.
                        object = object.getJSONObject("data");
                        isMember = object.has("is_member") ? object.getBoolean("is_member") : false;
                        isAuthenticated = object.has("is_authenticated") ? object.getBoolean("is_authenticated") : false;
                        reqAsMember = object.has("req_as_member") ? object.getBoolean("req_as_member") : false;

                        UserDataPreferences.setRequestedMember(UpdateProfileActivity.this, reqAsMember);
                        UserDataPreferences.setMember(UpdateProfileActivity.this, isMember);
                        UserDataPreferences.setAuth(UpdateProfileActivity.this, isAuthenticated);
                    }
                }
            } catch (JSONException | NullPointerException | Resources.NotFoundException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try{
            if (success && responseCode == 200) {
                // An authenticated user gets a toast and the screen closes; a pending requester
                // has the buttons hidden and sees the server message in a dialog whose OK closes
                // the screen.
                if(UserDataPreferences.isAuth(UpdateProfileActivity.this)){
                    Toast.makeText(UpdateProfileActivity.this,"Authorization Successful.Now you can access the feature.",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    if(UserDataPreferences.isRequestedMember(UpdateProfileActivity.this)){
                    //     Pops up alert dialog

                        try{
                            requestMemberButton.setVisibility(View.GONE);
                            skipButton.setVisibility(View.GONE);
                            requestStatusText.setText("Your request is in process.");
                            new AlertDialog.Builder( UpdateProfileActivity.this )
                                    .setTitle("Error Message")
                                    .setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).setCancelable(true)
                                    .show();
                        }catch(Exception e){
                        }

                    }
                }
            } else {
                AppConstant.showAlertDialog(UpdateProfileActivity.this, "Error",
                        message != null && message.length() > 0 ? message : "Something went wrong.\nPlease try again");
            }

                    } catch (Exception e){
                        Log.e(e.getClass().getName(), String.valueOf(e.getMessage()), e);
                    }

            }
    }


  /**
   * Posts the profile form on a worker thread and, on status 200 with a true flag, saves the
   * returned user data and closes with result code 12.
   */
  private class RegisterUser extends AsyncTask<Void, Void, String[]> {

        ProgressDialog progressDialog;
        String imageData;

        /**
         * imageData is the server's name for an uploaded picture, or "" when there is none.
         */
        public RegisterUser(String imageData) {

            this.imageData = imageData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UpdateProfileActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Builds the update body: name as typed (not trimmed), cell and country codes from the
         * intent extras, user and conference ids from the preferences, plus email, city and image;
         * any exception is logged and null is returned.
         */
        @Override
        protected String[] doInBackground(Void... voids) {

            JSONParser parser = new JSONParser(UpdateProfileActivity.this);

            try {
                JSONObject userData = new JSONObject();

                userData.put("name", nameInput.getText().toString());
                // city is sent as "" unless the trimmed field has text; email is left out entirely
                // when it is empty.
                userData.put("city", "");
                userData.put("cell", getIntent().getStringExtra("cell"));
                userData.put("user_id", UserDataPreferences.getUserId(UpdateProfileActivity.this));
                userData.put("country_code", getIntent().getStringExtra("country_code"));
                userData.put("country_iso_code", getIntent().getStringExtra("country_iso_code"));

                if (emailInput.getText().toString().trim().length() > 0) {
                    userData.put("email", emailInput.getText().toString().trim());
                }
                if (cityInput.getText().toString().trim().length() > 0) {
                    userData.put("city", cityInput.getText().toString().trim());
                }

                userData.put("conference_id", UserDataPreferences.getConfId(UpdateProfileActivity.this));

                // A null or empty image name sends the string "false", matching the marker
                // onCreate uses for no picture.
                if (imageData != null && imageData.length() > 0) {
                    userData.put("image", imageData);


                } else
                    userData.put("image", "false");


                return parser.postJson("http://api.conference.example:1344/user/update", userData.toString());

            } catch (Exception e) {
                Log.e("Do in back" + e.getClass().getName(), e.getMessage(), e);
            }
            return null;

        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (s == null) {
                AppConstant.showAlertDialog(UpdateProfileActivity.this, "Error", "Unable to connect Server.\nPlease try again.");
            } else {

                // Slot 0 holds the status as text; "200" parses to 200 and leads on to reading the
                // body.
                int responseCode = Integer.parseInt(s[0]);
                if (responseCode == 200) {

                    if (s[1] != null) {
                        try {
                            JSONObject responseJson = new JSONObject(s[1]);
                            boolean flag = responseJson.has("flag") ?
                                    responseJson.getBoolean("flag") : false;
                            String message = responseJson.has("message") ?
                                    responseJson.getString("message") : "";

                            // On a true flag the "data" object replaces the stored user data, and
                            // setResult(12) tells the caller that the profile changed before the
                            // screen finishes.
                            if (flag) {
                                Toast.makeText(UpdateProfileActivity.this, "Successfully Updated", Toast.LENGTH_LONG).show();
                                JSONObject userDetails = responseJson.getJSONObject("data");
                                UserDataPreferences.saveUserData(UpdateProfileActivity.this, userDetails);
                                setResult(12);
                                finish();

                            } else {
                                // A false flag shows the server message, or a generic text when
                                // the message is empty.
                                if (message.equalsIgnoreCase("")) {
                                    AppConstant.showAlertDialog(UpdateProfileActivity.this, "Error", "Something went wrong.\nPlease try again");
                                } else {
                                    AppConstant.showAlertDialog(UpdateProfileActivity.this, "Error", message);
                                }
                            }

                        } catch (Exception e) {

                            // A body that fails to parse, or lacks "data" when the flag is true,
                            // is reported with the same connection error text as a null result.
                            AppConstant.showAlertDialog(UpdateProfileActivity.this, "Error", "Unable to connect Server.\nPlease try again.");
                            Log.e(e.getClass().getName(), e.getMessage(), e);

                        }
                    }
                }
            }
        }
    }
}
