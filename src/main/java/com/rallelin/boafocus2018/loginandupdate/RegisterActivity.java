/*
 * Collects a new user's name, email, city and optional photo and registers them with the backend.
 * The phone number and country codes arrive as intent extras from the previous screen. A photo
 * from the gallery or camera is written into one shared file, cropped with CropImage, and then
 * decoded into profileBitmap. On submit, register validates the fields and, if a new photo was
 * chosen, uploads it first and hands the returned image value to RegisterUser. RegisterUser posts
 * the form and, from the response and the stored OTP flag, opens either the OTP screen or the main
 * screen, closing this task's activities.
 */
package com.rallelin.boafocus2018.loginandupdate;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.chatlibrary.util.ChatConstants;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.AsyncTask.UploadImageTask;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.PermissionUtil;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
	private EditText nameField, cellField, emailField, educationField, cityField;
	ImageView profileImage;
	/**
	 * Holds the decoded cropped photo; register falls back to the ImageView's current drawable
	 * when this is still null.
	 */
	private Bitmap profileBitmap;

	/**
	 * Single working file for the photo: the gallery copy, the camera output and the crop input
	 * all use this path, and the crop result is decoded from it.
	 */
	private File imageFile;
	private String cell;

	private ScrollView mainScroll;
	Button registerButton;
	/**
	 * Set only after a crop returns a path, so the default drawable is never uploaded.
	 */
	boolean photoChanged = false;

	Toolbar toolbar;
	/**
	 * Stay empty when no cell extra was given, so the ISO code is not "IN" and register then
	 * requires an email.
	 */
	private String countryIsoCode = "";
	private String countryCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstant.applyWindowSettings(RegisterActivity.this);
		setContentView(R.layout.activity_register);

		Environment.getExternalStorageState();
		// The directory is created before the file path is built so the camera app and the gallery
		// copy have somewhere to write.
		if (!ChatConstants.rootDir.exists()) {
			ChatConstants.rootDir.mkdirs();
		}
		imageFile = new File(ChatConstants.rootDir.getPath(), "profilePic.jpg");

		// A failure here is only logged, so the layout and views still load.
		try {
			AppConstant.configureActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();

		try {
			// A missing "cell" extra makes getStringExtra return null and isEmpty throw; the catch
			// below swallows it, leaving the field empty and the country fields at their defaults.
			if (!(getIntent().getStringExtra("cell").isEmpty())) {
				cellField.setText(getIntent().getStringExtra("cell"));
				cellField.setEnabled(false);
				cell = getIntent().getStringExtra("cell");
				countryIsoCode = getIntent().getStringExtra("country_iso_code");
				countryCode = getIntent().getStringExtra("country_code");
				// Shows the code and number together, e.g. "+91" and "9876543210" become "+91
				// 9876543210", while the cell field keeps the bare number.
				cellField.setText(countryCode + " " + getIntent().getStringExtra("cell"));
				// The hint marks email as required for non-+91 numbers, but register decides that
				// from the ISO code "IN", not from the dialing code.
				if (!countryCode.equals("+91"))
					emailField.setHint("Email Id *");
			}
		} catch (Exception ignored) {
		}

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
				AppConstant.hideKeyboard(RegisterActivity.this, v);
			}
		});
		cityField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Go on the last field submits like the button, but without hiding the
				// keyboard; returning false leaves the IME's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					register();
				}
				return false;
			}
		});

		profileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});
	}

	/**
	 * Checks run in this order: network, non-empty name, email presence (skipped only for ISO code
	 * "IN"), then email format whenever any email text was typed.
	 */
	private void register() {
		if (AppConstant.isNetworkAvailable(this)) {
			if (nameField.getText().toString().trim().length() == 0) {
				AppConstant.showToast(this, "Please enter Name.");
			} else if (countryIsoCode.equals("IN") || (emailField.getText().toString().trim().length() != 0)) {
				if (profileBitmap == null) {
					// The cast expects the ImageView to hold a BitmapDrawable; this fallback
					// bitmap is only uploaded when photoChanged is also set.
					profileBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
				}
				if (emailField.getText().toString().length() > 0 && !AppConstant.isValidEmail(emailField.getText().toString().trim()))
					Toast.makeText(this, "Please enter valid Email Id.", Toast.LENGTH_SHORT).show();
				else if (photoChanged && profileBitmap != null) {
					// The photo is uploaded before registration. If the upload response cannot be
					// parsed, the error is only printed and no registration request is sent; on
					// failure, only a toast is shown.
					new UploadImageTask(RegisterActivity.this, profileBitmap,
							new OnApiCalled() {
								@Override
								public void onSuccess(String response, int code) {
									try {
										JSONObject responseObject = new JSONObject(response);
										JSONObject dataJsonObject = JSONData.getJSONObject(responseObject, "data");
										// The "image" value from the response's data object
										// becomes the image field of the registration request.
										new RegisterUser(true, JSONData.getString(dataJsonObject, "image")).execute();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String message) {
									Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							})
							.execute();
				} else
					new RegisterUser(true, "").execute();
			} else {
				Toast.makeText(this, "Please Add Email Id.", Toast.LENGTH_SHORT).show();
			}
		} else {
			AppConstant.showAlertDialog(this, "Network Error!!!", "Please check your Internet Connection");
		}
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.registerToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		registerButton = (Button) findViewById(R.id.btnRegister);
		mainScroll = (ScrollView) findViewById(R.id.scrollViewMain);
		profileImage = (ImageView) findViewById(R.id.imgRegisterProfilePic);
		nameField = (EditText) findViewById(R.id.etRegisterName);
		cellField = (EditText) findViewById(R.id.etRegisterCNum);
		// The number is never typed here; it comes only from the intent extras.
		cellField.setEnabled(false);
		emailField = (EditText) findViewById(R.id.etRegisterEmail);
		educationField = (EditText) findViewById(R.id.etRegisterEducation);
		cityField = (EditText) findViewById(R.id.etRegisterCity);

	}

	/**
	 * Item 0 opens the gallery and item 1 opens the camera. On Marshmallow and above, each first
	 * checks runtime permissions, using request code 24 for the gallery and 23 for the camera to
	 * match onRequestPermissionsResult.
	 */
	private void showAlertDialog() {
		final CharSequence[] items = {"Pick From Gallery", "Take Photo"};

		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						if (AppConstant.isMarshmallowOrAbove()) {
							// Only write permission is checked, but both write and read are
							// requested.
							int permissionCheck = ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (permissionCheck == PackageManager.PERMISSION_GRANTED)
								pickFromGallery();
							else if (ActivityCompat.shouldShowRequestPermissionRationale(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// An indefinite snackbar explains the need and requests
								// permissions only when its ok action is tapped.
								Snackbar.make(mainScroll, "Storage permission is needed to access shared external storage.", Snackbar.LENGTH_INDEFINITE)
										.setAction("ok", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ActivityCompat.requestPermissions(RegisterActivity.this,
														new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
														24);
											}
										}).show();
							} else {
								ActivityCompat.requestPermissions(RegisterActivity.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
										24);
							}
						} else
							pickFromGallery();
						break;
					case 1:
						if (AppConstant.isMarshmallowOrAbove()) {
							// The camera path needs both CAMERA and READ_EXTERNAL_STORAGE; if
							// either is missing, both are requested.
							if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.CAMERA)
									!= PackageManager.PERMISSION_GRANTED
									|| ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED) {
								if (ActivityCompat.shouldShowRequestPermissionRationale(RegisterActivity.this, Manifest.permission.CAMERA)
										|| ActivityCompat.shouldShowRequestPermissionRationale(RegisterActivity.this,
										Manifest.permission.READ_EXTERNAL_STORAGE)) {
									Snackbar.make(mainScroll, "Camera permission is needed to access device camera.", Snackbar.LENGTH_INDEFINITE)
											.setAction("ok", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ActivityCompat.requestPermissions(RegisterActivity.this,
															new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
															23);
												}
											}).show();
								} else {
									ActivityCompat.requestPermissions(RegisterActivity.this,
											new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
											23);
								}
							} else
								launchCamera();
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

	private void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app can handle image capture, nothing happens and the user gets no message.
		if (intent.resolveActivity(getPackageManager()) != null) {
			if (imageFile != null) {
				// The authority must match a FileProvider declared with that authority; the camera
				// app writes the full image into imageFile through this content URI.
				Uri photoUri = FileProvider.getUriForFile(this, "com.rallelin.boafocus2018.provider", imageFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 2);
			}
		}
	}

	private void pickFromGallery() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		// Request code 1 is handled in onActivityResult by copying the chosen image into
		// imageFile.
		startActivityForResult(i, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, including the super call.
		if (resultCode == RESULT_OK) {
			// Request codes: 1 gallery, 2 camera, 3 crop.
			switch (requestCode) {
				case 1:
					try {
						// The picked content is copied into imageFile so the cropper can work on a
						// file path; if the copy fails, it is logged and cropping is skipped.
						AppConstant.copyStreamToFile(RegisterActivity.this, getContentResolver().openInputStream(data.getData()), imageFile);
						cropImage();
					} catch (Exception e) {
						Log.e("Sign Up", "Error while creating temp file", e);
					}
					break;

				case 2:
					// The camera already wrote into imageFile through EXTRA_OUTPUT, so cropping
					// can start at once.
					cropImage();
					break;
				case 3:
					String path = data.getStringExtra("image-path");
					// A null path means the crop produced nothing, so the method returns before
					// the super call.
					if (path == null) {
						return;
					} else {
						Log.d("Gallery Result", "Activity Result");
						// Decodes imageFile rather than the returned path; the cropper was given
						// this same path in cropImage.
						profileBitmap = BitmapFactory.decodeFile(imageFile.getPath());
						profileImage.setImageBitmap(profileBitmap);
						photoChanged = true;
					}
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Method to call CropImage class for initiating cropping process
	 */

	private void cropImage() {
		// Opens the cropper on imageFile with a 4:3 aspect ratio and scaling off; its result
		// returns under request code 3.
		Intent intent = new Intent(RegisterActivity.this, CropImage.class);
		intent.putExtra("image-path", imageFile.getPath());
		intent.putExtra("scale", false);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, 3);
	}

	/**
	 * Receiving result of permission request
	 *
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When PermissionUtil.allGranted accepts the results, the action that needed the
		// permission is retried; otherwise nothing happens.
		if (requestCode == 23) {
			if (PermissionUtil.allGranted(grantResults)) {
				launchCamera();
			}
		} else if (requestCode == 24) {
			if (PermissionUtil.allGranted(grantResults)) {
				pickFromGallery();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	private void navigateToOtp(JSONObject data) {
		// Copies the phone fields from the response, using an empty string for any missing key,
		// and adds the app identifier for the OTP screen.
		JSONObject user = new JSONObject();
		try {
			user.put("identifier", Constants.APP_IDENTIFIER);
			user.put("cell", data.has("cell") ? data.getString("cell") : "");
			user.put("country_code", data.has("country_code") ? data.getString("country_code") : "");
			user.put("country_iso_code", data.has("country_iso_code") ? data.getString("country_iso_code") : "");

			String userId = data.has("id") ? data.getString("id") : "";

			Intent intent = new Intent(this, OtpActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("userObj", user.toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// finishAffinity closes this activity and those below it in the task, so back does not
			// return to registration.
			finishAffinity();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void navigateToMain(JSONObject data) {
		try {
			// A missing is_authenticated counts as false.
			boolean is_auth = (data.has("is_authenticated")) ? data.getBoolean("is_authenticated") : false;
			UserDataPreferences.setAuth(this, is_auth);
			UserDataPreferences.setRequestedMember(this, true);
			// An authenticated user is always stored as a member; otherwise is_member decides,
			// defaulting to false. The requested-member flag is set to true either way.
			if (is_auth)
				UserDataPreferences.setMember(this, true);
			else
				UserDataPreferences.setMember(this, (data.has("is_member")) ? data.getBoolean("is_member") : false);
			UserDataPreferences.saveUserData(this, data);
			Intent intent = new Intent(this, MainActivityOld.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finishAffinity();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Sends the registration request and opens the next screen on success.
	private class RegisterUser extends AsyncTask<Void, Void, String[]> {

		ProgressDialog pDialog;
		/**
		 * Compared in onPostExecute; while it stays empty, a non-200 response shows the generic
		 * error dialog.
		 */
		String lastError = "";
		boolean isImageUpload;
		/**
		 * The image value returned by the upload, or an empty string when no new photo was
		 * uploaded.
		 */
		String imageData;

		public RegisterUser(boolean isImageUpload, String imageData) {
			this.isImageUpload = isImageUpload;
			this.imageData = imageData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(RegisterActivity.this, ProgressDialog.THEME_HOLO_DARK);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			// The non-cancellable dialog blocks input until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String[] doInBackground(Void... voids) {
			JSONParser jParser = new JSONParser(RegisterActivity.this);
			try {
				JSONObject userData = new JSONObject();
				userData.put("name", nameField.getText().toString());
				// City starts as an empty string and is replaced only when the user typed a
				// non-blank city.
				userData.put("city", "");
				// Sends the bare number and codes from the intent extras, not the combined text
				// shown in cellField.
				userData.put("cell", getIntent().getStringExtra("cell"));
				userData.put("country_code", getIntent().getStringExtra("country_code"));
				userData.put("country_iso_code", getIntent().getStringExtra("country_iso_code"));
				if (emailField.getText().toString().trim().length() > 0) {
					userData.put("email", emailField.getText().toString().trim());
				}
				if (cityField.getText().toString().trim().length() > 0) {
					userData.put("city", cityField.getText().toString().trim());
				}
				userData.put("type", 3);
				userData.put("conference_id", UserDataPreferences.getConfId(RegisterActivity.this));
				userData.put("req_as_member", "true");
				userData.put("is_otp", "true");

				// With no uploaded image, the literal string "false" is sent in the image field.
				if (imageData != null && imageData.length() > 0) {
					userData.put("image", imageData);
				} else
					userData.put("image", "false");

				String url = "http://api.backend.example:1344/user/register";

				// onPostExecute reads index 0 as the HTTP status code and index 1 as the response
				// body.
				String[] response = jParser.postJson(url, userData.toString());

				return response;

			} catch (Exception ex) {
				// Any failure while building or posting the request is logged and null is
				// returned.
				Log.e("Do in back" + ex.getClass().getName(), ex.getMessage(), ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] resp) {
			super.onPostExecute(resp);
			if (pDialog.isShowing())
				pDialog.dismiss();
			try {
				// A null response or a non-numeric code throws here and is reported through
				// showServerError in the catch below.
				int code = Integer.parseInt(resp[0]);
				if (code == 200 && resp[1] != null) {
					JSONObject jsonObject = new JSONObject(resp[1]);
					// Only a true "flag" leads to navigation; whether the user goes to the OTP
					// screen or the main screen depends on the stored OTP-verified preference, not
					// on the response.
					if (JSONData.getBoolean(jsonObject, "flag")) {
						if (!AppPreferences.isOtpVerified(RegisterActivity.this)) {
							navigateToOtp(jsonObject.getJSONObject("data"));
						} else {
							navigateToMain(jsonObject.getJSONObject("data"));
						}
					} else {
						AppConstant.showAlertDialog(RegisterActivity.this, "Error", JSONData.getString(jsonObject, "message"));
					}
				} else {
					if (lastError.equals("")) {
						AppConstant.showAlertDialog(RegisterActivity.this, "Error", "Something went wrong.\nPlease try again");
					}
				}
			} catch (Exception e) {
				AppConstant.showServerError(RegisterActivity.this);
			}

		}
	}
}
