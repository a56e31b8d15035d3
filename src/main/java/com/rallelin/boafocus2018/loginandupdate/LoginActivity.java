/*
 * Collects a mobile number and country dial code, posts them to the server's cell-number check,
 * and sends the user to the next screen based on the reply. onCreate wires the keyboard GO action
 * and the verify button to submitMobile, which validates the input and starts the VerifyMobile
 * background task. The country picker listener keeps the countryCode and countryIsoCode fields
 * current, and both the request and the later screens read them. VerifyMobile stores conference
 * details and flags in preferences in its background step. Its onPostExecute then opens the OTP
 * screen, logs in directly through handleLoginResponse, or opens registration.
 */
package com.rallelin.boafocus2018.loginandupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginActivity extends AppCompatActivity {

    private EditText mobileNumberField;
    private Button verifyButton;
    private TextView countryCodeView;
    private CountryPicker countryPicker;
    /**
     * Defaults used until the picker reports a choice. Both values go into the check request and
     * are passed on to the OTP and registration screens, so they must stay in step with each other
     * and with the text in countryCodeView.
     */
    private String countryIsoCode = "IN", countryCode = "+91";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstant.applyWindowSettings(LoginActivity.this);

        setContentView(R.layout.activity_login);

        countryPicker = CountryPicker.newInstance("Select Country");

        // Hide the keyboard when the layout is touched
        findViewById(R.id.linearLogInActivity).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so child views under the layout
                // still receive it after the keyboard is hidden.
                AppConstant.hideKeyboard( LoginActivity.this, v);
                return false;
            }
        });

        try {
            // A failure here is only logged, so the login screen still comes up.
            AppConstant.configureActivity(LoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mobileNumberField = (EditText) findViewById(R.id.etVerifyMobile);
        countryCodeView = (TextView) findViewById(R.id.etVerifyCC);
        // Shows the default dial code so the label matches countryCode before any country is
        // picked.
        countryCodeView.setText(countryCode);
        verifyButton = (Button) findViewById(R.id.btnVerifyMobile);

        mobileNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitMobile();
                }
                // Returning false lets the keyboard's default handling of the action continue
                // after submitMobile has run.
                return false;
            }
        });

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMobile();
            }
        });

        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, int dialCode, String code, String imageUrl) {
                countryIsoCode = code;
                countryCode = "+" + dialCode;
                countryCodeView.setText("+" + dialCode);
                countryPicker.dismiss();
            }
        });

        // The request is made on every creation of this screen; requestSmsPermission returns at
        // once when the permission is already held.
        requestSmsPermission();
    }

    /**
     * On Marshmallow and above, asks for RECEIVE_SMS only if it is not granted. When the system
     * says a rationale should be shown, the request waits behind the Ok action of an indefinite
     * Snackbar. On older versions nothing is asked here, because those versions grant permissions
     * at install time.
     */
    private void requestSmsPermission() {
        if (AppConstant.isMarshmallowOrAbove()) {
            // Ask only if RECEIVE_SMS has not been granted yet
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                // Explain why the permission is needed before asking again
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
                    Snackbar.make(mobileNumberField, "Permission required to read SMS.", Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(LoginActivity.this,
                                    new String[]{Manifest.permission.RECEIVE_SMS}, 6);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},
                            6);
                }
            }
        }
    }

    /**
     * Runs its checks in order: connectivity, then an empty field, then AppConstant.isValidMobile.
     * VerifyMobile starts only when all of them pass. Validity is checked on the raw text, while
     * the trimmed text is what gets sent.
     */
    private void submitMobile() {
        if (AppConstant.isNetworkAvailable(LoginActivity.this)) {
            // Only a completely empty field is caught here; text made of spaces goes on to the
            // validity check.
            if (mobileNumberField.length() == 0) {
                AppConstant.showAlertDialog( LoginActivity.this, "Error!!!", "Please add mobile number.");
                return;
            }
            String cellNumber = mobileNumberField.getText().toString();
            if (!AppConstant.isValidMobile(cellNumber)) {
                AppConstant.showAlertDialog( LoginActivity.this, "Error!!!", "Please Enter Valid mobile number.");
            } else {
                    new VerifyMobile(mobileNumberField.getText().toString().trim()).execute();
            }
        } else {
            AppConstant.showNoInternetAlert(LoginActivity.this);
        }
    }

    /**
     * Builds the JSON body with the same four keys the check request uses, and OtpActivity's
     * resend step posts it unchanged. userId is the server's "id" from the data object, or an
     * empty string when the data has no id.
     */
    private void openOtpScreen(JSONObject peopleData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("identifier", Constants.APP_IDENTIFIER);
            jsonObject.put("cell", mobileNumberField.getText().toString());
            jsonObject.put("country_code", countryCode);
            jsonObject.put("country_iso_code", countryIsoCode);

            Intent otpIntent = new Intent(LoginActivity.this, OtpActivity.class);
            otpIntent.putExtra("userId", peopleData.has("id")?peopleData.getString("id"):"");
            otpIntent.putExtra("userObj", jsonObject.toString());
            startActivity(otpIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the login state from the server's data object. The auth flag defaults to false when
     * it is absent, and the logged-in flag is set to true in every case. An authenticated user is
     * always a member; otherwise membership follows is_member, defaulting to false. For example,
     * {"is_authenticated":false,"is_member":true} gives auth false and member true.
     */
    private void handleLoginResponse(JSONObject response) {
        try {
            boolean isAuthenticated = false;
            if (response.has("is_authenticated")) {
                isAuthenticated = response.getBoolean("is_authenticated");
            }
            UserDataPreferences.setAuth(LoginActivity.this, isAuthenticated);
            UserDataPreferences.setLoggedIn(LoginActivity.this, true);
            if (isAuthenticated) {
                UserDataPreferences.setMember(LoginActivity.this, true);
            } else {
                boolean isExtendedType = response.has("is_member")? response.getBoolean("is_member") : false;
                UserDataPreferences.setMember(LoginActivity.this, isExtendedType);
            }
            UserDataPreferences.saveUserData(LoginActivity.this, response);

            // SINGLE_TOP with CLEAR_TOP reuses an existing main screen and removes activities
            // above it. finish() keeps the back button from returning to login.
            Intent i = new Intent(LoginActivity.this, MainActivityOld.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the cell-number check off the UI thread. doInBackground writes httpStatus, responseJson
     * and hasFlag, and onPostExecute reads them after it. The string fields from title to link
     * only carry the conference values into saveConferenceDetail.
     */
    private class VerifyMobile extends AsyncTask<Void, Void, Void> {
        String mobileNumber;
        /**
         * True leads to OTP or direct login; false leads to registration.
         */
        private boolean hasFlag = false;
        /**
         * Stays 0 when the request throws before a status is read, and is reset to 0 on a JSON
         * error. Any value other than 200 ends in a server error.
         */
        int httpStatus;
        JSONObject responseJson;
        private ProgressDialog progressDialog;
        String title, subTitle, address, latitude, longitude, cell, phone, email, startDate, endDate, link;

        public VerifyMobile(String text) {
            this.mobileNumber = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it. This stops a second submit while a check is in flight.
            progressDialog = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jsonParser = new JSONParser(getApplicationContext());
            String url = "http://api.eventapp.example:1344/api/v1/check-cell-number";
            try {
                // The body carries identifier, country_code, country_iso_code and cell, the same
                // keys that openOtpScreen puts into userObj for the resend step.
                String responseString = new JSONStringer().object()
                        .key("identifier").value(Constants.APP_IDENTIFIER)
                        .key("country_code").value(countryCode)
                        .key("country_iso_code").value(countryIsoCode)
                        .key("cell").value(mobileNumber)
                        .endObject().toString();

                // Getting HTTP response status
                String[] responseArray = jsonParser.postJson(url, responseString);
                // responseArray[0] is read as the status code and responseArray[1] as the body
                // text.
                httpStatus = Integer.parseInt(responseArray[0]);
                if (httpStatus == 200) {
                    responseJson = new JSONObject(responseArray[1]);

                    // A reply without "flag" counts as false, which sends the user to
                    // registration.
                    hasFlag = responseJson.has("flag")? responseJson.getBoolean("flag"): false;

                    // data.conference is required. If it is absent, the JSON catch sets httpStatus
                    // to 0, and the user sees a server error even though the server answered 200.
                    JSONObject conference = responseJson.getJSONObject("data").getJSONObject("conference");

                    // The module block is optional. Its own try means a missing block leaves the
                    // stored preference unchanged and parsing goes on.
                    try {
                        JSONObject eventFeaturesJsonObject = conference.getJSONObject("ipl_module_activation");
                        boolean isEventFeaturesActivate = eventFeaturesJsonObject.getBoolean("is_active");
                        UserDataPreferences.setIplActive(LoginActivity.this, isEventFeaturesActivate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Get conference locations
                    JSONArray conferenceLocationJsonArray = conference.getJSONArray("locations");
                    // "locations" is required; if it is missing, the outer catch ends the whole
                    // check.
                    UserDataPreferences.saveConferenceLocation(LoginActivity.this, conferenceLocationJsonArray.toString());

                    // Only the presence of "id" is checked here, unlike the fields below.
                    String id = conference.has("id") ? conference.getString("id") : "";

                    // Each field becomes "" both when the key is absent and when its value is JSON
                    // null, so saveConferenceDetail never receives null. For example,
                    // {"title":null} and an object with no title both store "".
                    title = conference.has("title") ? conference.isNull("title")? "" : conference.getString("title") : "";
                    subTitle = conference.has("sub_title") ? conference.isNull("sub_title")? "" : conference.getString("sub_title") : "";
                    startDate = conference.has("start_date") ? conference.isNull("start_date")? "" : conference.getString("start_date") : "";
                    endDate = conference.has("end_date") ? conference.isNull("end_date")? "" : conference.getString("end_date") : "";
                    address = conference.has("address") ? conference.isNull("address")? "" : conference.getString("address") : "";
                    latitude = conference.has("lat") ? conference.isNull("lat")? "" : conference.getString("lat") : "";
                    longitude = conference.has("lng") ? conference.isNull("lng")? "" : conference.getString("lng") : "";
                    cell = conference.has("cell") ? conference.isNull("cell")? "" : conference.getString("cell") : "";
                    phone = conference.has("phone") ? conference.isNull("phone")? "" : conference.getString("phone") : "";
                    email = conference.has("email") ? conference.isNull("email")? "" : conference.getString("email") : "";
                    link = conference.has("link") ? conference.isNull("link")? "" : conference.getString("link") : "";

                    UserDataPreferences.saveConferenceDetail(LoginActivity.this, id, title, subTitle, startDate, endDate, address, latitude, longitude, cell, phone, email, link);

                    // The skip-OTP preference must be stored here, before onPostExecute, because
                    // that method reads it back from preferences to choose between the OTP screen
                    // and direct login.
                    AppPreferences.setSkipLoginOtpAuth(LoginActivity.this , JSONData.getBoolean(conference, "skipLoginOTPAuth"));
                    // The boolean is mapped to one of two view-type constants: true gives the
                    // parent-child view, and false or absent gives the default view.
                    AppPreferences.setEventViewType(LoginActivity.this, (JSONData.getBoolean(conference, "isEventParentChildView") ? AppPreferences.EVENT_VIEW_PARENT_CHILD : AppPreferences.EVENT_VIEW_DEFAULT));

                }
            } catch (JSONException e1) {
                // Resetting the status means a reply that came back 200 but failed to parse is
                // still reported as a server error.
                httpStatus = 0;
                e1.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before routing so it does not cover an alert or the next
                // screen.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // With status 200 the routing is: flag set and skip off opens the OTP screen; flag
                // set and skip on logs in directly; flag unset opens RegisterActivity. Any other
                // status shows a server error.
                if (httpStatus == 200) {
                    if (hasFlag) {
                        if (!AppPreferences.isSkipLoginOtpAuth(LoginActivity.this)) {
                            openOtpScreen(responseJson.getJSONObject("data"));
                        } else {
                            handleLoginResponse(responseJson.getJSONObject("data"));
                        }
                    } else {
                        Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                        // The number is read again from the field, not taken from the trimmed
                        // value that was sent.
                        registerIntent.putExtra("cell", mobileNumberField.getText().toString());
                        registerIntent.putExtra("country_code", countryCode);
                        registerIntent.putExtra("country_iso_code", countryIsoCode);
                        startActivity(registerIntent);
                    }
                } else
                    AppConstant.showServerError(LoginActivity.this);

            } catch (NullPointerException ne) {
                // Any null reached while routing is reported to the user as a server error.
                AppConstant.showServerError(LoginActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
                AppConstant.showServerError(LoginActivity.this);
            }
        }

    }

}
