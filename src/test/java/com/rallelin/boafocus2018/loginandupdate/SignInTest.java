package com.rallelin.boafocus2018.loginandupdate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelin.boafocus2018.DashBoardData.UnAuthUser;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.talbevel.chatlibrary.util.ChatPrefences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs from the app's start (MainActivityOld -> LoginActivity) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    private static final String SERVER = "http://api.example:1344";
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
        StandInServer.reset();
    }

    @Before
    public void grantSmsPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    // tasks still running (the version check of a main screen just opened) finish inside the test that started them
    @After
    public void finishBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void knownNumberGoesToOtpAndStoresTheConference() {
        Intent otp = submit(start(), "9876543210");
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("u1", otp.getStringExtra("userId"));
        assertEquals("c1", UserDataPreferences.getConfId(app));
        assertEquals(1, arrayOf(UserDataPreferences.getConferenceLocationsByType(app, Constants.VENUE_LOCATION_TYPE)).length());
        assertEquals(1, UserDataPreferences.getPlaceCount(app));
        assertEquals(AppPreferences.EVENT_VIEW_DEFAULT, AppPreferences.getEventViewType(app));
        assertTrue(UserDataPreferences.isIplActive(app));
        assertFalse(UserDataPreferences.isLoggedIn(app));
    }

    @Test
    public void unknownNumberGoesToRegister() {
        Intent register = submit(start(), "9000000001");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("9000000001", register.getStringExtra("cell"));
        assertEquals("+91", register.getStringExtra("country_code"));
        assertEquals("IN", register.getStringExtra("country_iso_code"));
    }

    @Test
    public void conferenceSkippingOtpOpensTheMainScreen() throws Exception {
        stubPost("conferences", "{\"id\":\"c1\",\"skipLoginOTPAuth\":true}");
        try {
            LoginActivity login = start();
            Intent main = submit(login, "9876543210");
            assertEquals(MainActivityOld.class.getName(), main.getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertTrue(UserDataPreferences.isLoggedIn(app));
            assertTrue(UserDataPreferences.isAuth(app));
            assertEquals("Asha Rao", UserDataPreferences.getUserName(app));
            assertEquals("BOA Focus 2018", app.getSharedPreferences(UserDataPreferences.conferenceDetailPrefName, 0)
                    .getString(UserDataPreferences.titleKey, ""));
        } finally {
            stubPost("conferences", "{\"id\":\"c1\",\"skipLoginOTPAuth\":false}");
        }
    }

    @Test
    public void rightOtpLogsInAndOpensTheMainScreen() throws Exception {
        OtpActivity otp = openOtp("9123456780");
        typeOtp(otp, lastOtp("9123456780"));
        otp.findViewById(R.id.btnCkeckOtp).performClick();
        assertEquals(MainActivityOld.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertTrue(otp.isFinishing());
        assertTrue(UserDataPreferences.isLoggedIn(app));
        assertTrue(UserDataPreferences.isAuth(app));
        assertTrue(UserDataPreferences.isMember(app));
        assertTrue(AppPreferences.isOtpVerified(app));
        assertEquals("u3", UserDataPreferences.getUserId(app));
        assertEquals("Chen Li", ChatPrefences.getChatUserName(app));
    }

    @Test
    public void wrongOtpShowsTheErrorAndResendAsksForANewCode() throws Exception {
        OtpActivity otp = openOtp("9876543210");
        TextView resend = otp.findViewById(R.id.txtResendOtp);
        assertFalse(resend.isClickable());
        typeOtp(otp, "99999");
        otp.findViewById(R.id.btnCkeckOtp).performClick();
        waitUntil(() -> resend.isClickable());
        assertEquals("The OTP code is not valid.", latestDialogMessage());
        assertFalse(UserDataPreferences.isLoggedIn(app));

        resend.performClick();
        waitUntil(() -> "You will shortly receive an Otp Code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(resend.isClickable());
        assertNotNull(lastOtp("9876543210"));
    }

    @Test
    public void codeArrivingBySmsIsFilledInAndChecked() throws Exception {
        OtpActivity otp = openOtp("9876543210");
        String code = lastOtp("9876543210");
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{deliverPdu("Your BOA Focus OTP is " + code + ". Do not share it.")});
        sms.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(otp, sms);
        assertEquals(MainActivityOld.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertEquals(code, ((EditText) otp.findViewById(R.id.etOtp)).getText().toString());
        assertTrue(UserDataPreferences.isLoggedIn(app));
    }

    @Test
    public void registerWithACroppedUploadedPhoto() throws Exception {
        Intent toRegister = submit(start(), "9000000002");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        register.findViewById(R.id.imgRegisterProfilePic).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, crop.intent).setup().get();
        shadowOf(register).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        while (shadowOf(register).getNextStartedActivity() != null) {
            // the gallery and crop screens asked for above
        }
        ((EditText) register.findViewById(R.id.etRegisterName)).setText("Dev Patel");
        ((EditText) register.findViewById(R.id.etRegisterEmail)).setText("dev@mail.example");
        ((EditText) register.findViewById(R.id.etRegisterCity)).setText("Delhi");
        register.findViewById(R.id.btnRegister).performClick();
        Intent next = nextStarted(register);
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.APP_IDENTIFIER, new JSONObject(next.getStringExtra("userObj")).getString("identifier"));

        JSONObject user = findUser("9000000002");
        assertEquals("Dev Patel", user.getString("name"));
        assertEquals("Delhi", user.getString("city"));
        assertFalse(user.has("cell2") && user.getString("cell2").length() > 0);
        byte[] image = get(SERVER + user.getString("image"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(400, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
        assertNotNull(lastOtp("9000000002"));
    }

    @Test
    public void profileUpdatedFromTheMenu() throws Exception {
        MainActivityOld main = loginAs("9123456780");
        try {
            shadowOf(main).clickMenuItem(R.id.itemProfile);
            ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
            UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class, open.intent).setup().get();
            assertEquals(View.VISIBLE, update.findViewById(R.id.cardQr).getVisibility());
            assertNotNull(((android.widget.ImageView) update.findViewById(R.id.imgQrCode)).getDrawable());
            ((EditText) update.findViewById(R.id.etRegisterCity)).setText("Nagpur");
            update.findViewById(R.id.btnRegister).performClick();
            waitUntil(update::isFinishing);
            assertEquals(12, shadowOf(update).getResultCode());
            shadowOf(main).receiveResult(open.intent, 12, null);
            assertEquals("Nagpur", UserDataPreferences.getUserCity(app));
            JSONObject user = findUser("9123456780");
            assertEquals("Nagpur", user.getString("city"));
            assertEquals("9123456781", user.getString("cell2"));
        } finally {
            stubPost("users", "{\"id\":\"u3\",\"city\":\"Pune\"}");
        }
    }

    @Test
    public void memberAccessRequestedThenWaitingUntilAuthorised() throws Exception {
        stubPost("users", "{\"id\":\"u90\",\"conference\":\"c1\",\"name\":\"Dana Roy\",\"cell\":\"9000000090\",\"country_code\":\"91\","
                + "\"country_iso_code\":\"IN\",\"type\":3,\"is_member\":false,\"is_authenticated\":false,\"req_as_member\":false}");
        MainActivityOld main = loginAs("9000000090");
        ListView drawer = main.findViewById(R.id.nav_list);
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof UnAuthUser);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("isMemberArea", false));

        UpdateProfileActivity request = Robolectric.buildActivity(UpdateProfileActivity.class, ask).setup().get();
        TextView status = request.findViewById(R.id.txtReq);
        request.findViewById(R.id.btnReqMember).performClick();
        waitUntil(() -> "Your request is in process.".equals(status.getText().toString()));
        assertTrue(UserDataPreferences.isRequestedMember(app));
        assertTrue(findUser("9000000090").getBoolean("req_as_member"));

        stubPost("users", "{\"id\":\"u90\",\"is_authenticated\":true}");
        drawer.performItemClick(null, 0, 0);
        waitUntil(() -> content(main) == null);
        assertTrue(UserDataPreferences.isAuth(app));
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
    }

    @Test
    public void versionCheckedWhenALoggedInUserOpensTheApp() throws Exception {
        loginAs("9876543210");
        waitUntil(() -> UserDataPreferences.getServerVersionCode(app) == 2);
        assertFalse(UserDataPreferences.isForceUpdate(app));
    }

    @Test
    public void emptyAndInvalidNumbersAreRefused() {
        LoginActivity login = start();
        login.findViewById(R.id.btnVerifyMobile).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Please add mobile number.", latestDialogMessage());
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText("12");
        login.findViewById(R.id.btnVerifyMobile).performClick();
        assertEquals("Please Enter Valid mobile number.", latestDialogMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverErrorAnswerIsShown() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.etVerifyCC).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = (ListView) login.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView();
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().equals("United States (+1)")) {
                countries.performItemClick(null, i, i);
            }
        }
        assertEquals("+1", ((TextView) login.findViewById(R.id.etVerifyCC)).getText().toString());
        Intent toRegister = submit(login, "9876543210");
        assertEquals("+1", toRegister.getStringExtra("country_code"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.etRegisterName)).setText("Someone Else");
        ((EditText) register.findViewById(R.id.etRegisterEmail)).setText("else@mail.example");
        register.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "This number is already registered.".equals(latestDialogMessage()));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheAlert() {
        LoginActivity login = start();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText("9876543210");
        login.findViewById(R.id.btnVerifyMobile).performClick();
        assertEquals("Please check your Internet Connection", latestDialogMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- flow helpers

    private LoginActivity start() {
        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private Intent submit(LoginActivity login, String cell) {
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText(cell);
        login.findViewById(R.id.btnVerifyMobile).performClick();
        return nextStarted(login);
    }

    private OtpActivity openOtp(String cell) {
        return Robolectric.buildActivity(OtpActivity.class, submit(start(), cell)).setup().get();
    }

    private MainActivityOld loginAs(String cell) throws Exception {
        OtpActivity otp = openOtp(cell);
        typeOtp(otp, lastOtp(cell));
        otp.findViewById(R.id.btnCkeckOtp).performClick();
        return Robolectric.buildActivity(MainActivityOld.class, nextStarted(otp)).setup().get();
    }

    private static void typeOtp(OtpActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.etOtp)).setText(code);
    }

    private static Intent nextStarted(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Fragment content(MainActivityOld main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    private static JSONArray arrayOf(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A GSM SMS-DELIVER PDU carrying the text in UCS-2. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00);                                   // no SMSC address
        pdu.write(0x04);                                   // SMS-DELIVER
        pdu.write(0x0A);                                   // sender: 10 digits, unknown type
        pdu.write(0x81);
        pdu.write(new byte[]{0x10, 0x32, 0x54, 0x76, (byte) 0x98}, 0, 5);
        pdu.write(0x00);                                   // protocol id
        pdu.write(0x08);                                   // UCS-2
        pdu.write(new byte[]{(byte) 0x81, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    // ---------------------------------------------------------------- stand-in server (stub-only paths)

    private static String lastOtp(String cell) throws Exception {
        return new String(get(SERVER + "/stub/last-otp/" + cell), StandardCharsets.UTF_8).trim();
    }

    private static JSONObject findUser(String cell) throws Exception {
        JSONArray users = new JSONArray(new String(get(SERVER + "/stub/state/users"), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("cell").equals(cell)) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no user " + cell);
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static void stubPost(String table, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/stub/state/" + table).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
