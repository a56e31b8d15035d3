/*
 * Lets the user confirm the OTP code for the userId passed from LoginActivity. A code is checked
 * through CheckOtp, either after the user types it and presses the button or the DONE key, or as
 * soon as a "SmsBroadcast" intent delivers it. A 60-second countdown keeps the resend text
 * disabled; once it ends, resendOtp reposts the stored userObj JSON and restarts the countdown on
 * success. The receiver registered in onCreate is unregistered in onDestroy, where the timer is
 * also cancelled.
 */
package com.rallelin.boafocus2018.loginandupdate;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelin.boafocus2018.AsyncTask.CheckOtp;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText otpInput;
    private Button checkOtpButton;
    private BroadcastReceiver smsReceiver;
    private TextView resendOtpText;
    private CountDownTimer resendTimer;
    /**
     * The server-side id from LoginActivity, which is an empty string when the reply had no id.
     * Every CheckOtp call receives it.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppConstant.applyWindowSettings(this);

        setContentView(R.layout.activity_get_otp);

        try {
            AppConstant.configureActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews();

        setupToolbar();

        // This is null if the screen was started without the extra.
        userId = getIntent().getStringExtra("userId");
        checkOtpButton.setOnClickListener(this);

        registerSmsReceiver();

        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitOtp();
                }
                return false;
            }
        });

        // 60000 ms with 1000 ms ticks updates the waiting text about once a second for a minute.
        resendTimer = new MyCountDownTimer(60000, 1000);
        resendTimer.start();

        requestSmsPermission();
    }

    /**
     * Follows the same RECEIVE_SMS steps as the login screen, with the rationale Snackbar anchored
     * to the OTP field.
     */
    private void requestSmsPermission() {
        if (AppConstant.isMarshmallowOrAbove()) {
            // Ask only if RECEIVE_SMS has not been granted yet
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                // Explain why the permission is needed before asking again
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
                    Snackbar.make(otpInput, "Permission required to read SMS.", Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(OtpActivity.this,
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

    private void bindViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        otpInput = (EditText) findViewById(R.id.etOtp);
        checkOtpButton = (Button) findViewById(R.id.btnCkeckOtp);
        resendOtpText = (TextView) findViewById(R.id.txtResendOtp);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The null check lets a layout without a toolbar skip the action bar setup.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setActionBarTitle("Verify OTP");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // This pairs with the unconditional registration in onCreate, so the receiver must have
        // been registered before this screen is destroyed.
        unregisterReceiver(smsReceiver);
    }

    // Fills in and checks the OTP code delivered by the SMS broadcast
    private void registerSmsReceiver() {
        // Listens for the app-defined action "SmsBroadcast" at the highest filter priority.
        // Whatever sends that action must put the code in the "code" extra.
        IntentFilter smsFilter = new IntentFilter("SmsBroadcast");
        smsFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, the code is null and is still shown and checked.
                String code = intent.getStringExtra("code");
                try {
                    otpInput.setText(code);
                    CheckOtp checkOtp = new CheckOtp(OtpActivity.this, code, userId);
                    checkOtp.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.registerReceiver(smsReceiver, smsFilter);
    }

    private void setActionBarTitle(String name) {
        // The title passes through AppConstant.translate before it is shown.
        getSupportActionBar().setTitle(AppConstant.translate(name, OtpActivity.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up button closes the screen and consumes the event; every other item goes to
        // the default handling.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCkeckOtp:
                submitOtp();
                break;
        }
    }

    /**
     * Its single View parameter matches the signature that layout onClick attributes require. The
     * field is cleared first so an old code cannot be resubmitted while the new one is on its way.
     */
    public void resendOtp(View view) {
        if (!AppConstant.isNetworkAvailable(OtpActivity.this)) {
            AppConstant.showNoInternetAlert(OtpActivity.this);
        } else {
            otpInput.getText().clear();
            new ResendOtp().execute();
        }
    }

    private void submitOtp() {
        if (AppConstant.isNetworkAvailable(OtpActivity.this)) {
            // Only a non-empty value is required; its format is left for CheckOtp to judge.
            if (otpInput.getText().toString().length() > 0) {
                CheckOtp checkOtp = new CheckOtp(OtpActivity.this, otpInput.getText().toString(), userId);
                checkOtp.execute();
            } else {
                AppConstant.showToast(OtpActivity.this, "Please enter OTP code");
            }
        } else {
            AppConstant.showNoInternetAlert(OtpActivity.this);
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Stops the countdown early and makes the resend text clickable at once, without waiting for
     * onFinish.
     */
    public void enableResend() {
        resendTimer.cancel();
        resendOtpText.setClickable(true);
        AppConstant.setLinkText(resendOtpText, "Resend OTP");
    }

    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resendOtpText.setClickable(true);
            AppConstant.setLinkText(resendOtpText, "Resend Otp");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendOtpText.setClickable(false);
            resendOtpText.setText("" + millisUntilFinished);
            resendOtpText.setText("Wait for " + millisUntilFinished / 1000 + " seconds to Re-Send OTP.");
        }
    }

    /**
     * Reposts the userObj JSON built by LoginActivity to the cell-number check. A true "flag" in
     * the reply counts as a successful resend.
     */
    private class ResendOtp extends AsyncTask<Void, Void, Void> {
        int httpStatus;
        JSONObject responseJson;
        private ProgressDialog progressDialog;
        private boolean resendSuccess = false;

        public ResendOtp() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OtpActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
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

                // Getting HTTP response status
                String[] responseArray = jsonParser.postJson(url, getIntent().getStringExtra("userObj"));
                httpStatus = Integer.parseInt(responseArray[0]);
                responseJson = new JSONObject(responseArray[1]);
                // "flag" is required here. If it is missing, resendSuccess stays false, and a 200
                // reply then shows the server's message or a server error.
                resendSuccess = responseJson.getBoolean("flag");
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (httpStatus == 200) {
                    if (resendSuccess) {
                        Toast.makeText(OtpActivity.this, "You will shortly receive an Otp Code.", Toast.LENGTH_SHORT).show();
                        // A fresh 60-second timer disables the resend text again, and the new
                        // instance is what onDestroy and enableResend cancel.
                        resendTimer = null;
                        resendTimer = new MyCountDownTimer(60000, 1000);
                        resendTimer.start();
                    } else {
                        // Shows the server's message; if "message" is absent, the JSON error is
                        // shown as a server error.
                        AppConstant.showAlertDialog( OtpActivity.this, "Error", responseJson.getString("message"));
                    }
                } else
                    AppConstant.showServerError(OtpActivity.this);

            } catch (NullPointerException ne) {
                AppConstant.showServerError(OtpActivity.this);
            } catch (JSONException e) {
                AppConstant.showServerError(OtpActivity.this);
            }
        }


    }

}
