/*
 * Static helpers used across the screens, with no instances and no state apart from a handful of
 * public static flags and the list of agenda day pages, which screens read and write directly.
 * Window colour setup pairs with setContentView: applyWindowSettings goes before it and
 * configureActivity after. Date helpers either format epoch millis in the device's zone and locale
 * or parse server UTC timestamps. Intent helpers catch a missing handler app and show a toast
 * instead; the rest check input, convert units and read device or package details.
 */
package com.rallelin.boafocus2018.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelin.boafocus2018.Events.EventDayFragment;
import com.rallelin.boafocus2018.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: window setup, network check, messages, dates, keyboard,
 * intents and a few app-wide flags.
 */
public class AppConstant {

    public static final String DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a";
    public static final String TIME_FORMAT = "hh:mm a";
    // time of day as the server sends it in presenter rows
    public static final String SOURCE_TIME_FORMAT = "HH:mm";
    // server timestamps (updatedAt, createdAt), in UTC
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Public and mutable, so a change made by one screen is seen by all others.
     */
    public static int imageCornerRadius = 10;
    public static int RESULT_CODE = Activity.RESULT_OK;

    /**
     * These static flags live as long as the app's process and go back to their initial values
     * when it restarts.
     */
    public static boolean isAgendaOpened = false;
    // true once attendance changed in the session screen; reset when a session is opened
    public static boolean refreshEvents = false;
    public static boolean isSyncRunning = false;
    public static boolean shouldRefresh = false;
    public static boolean showingAllEvents = false;
    // the day pages of the agenda, in tab order
    public static List<EventDayFragment> dayFragments = new ArrayList<>();

    /*
     * Before setContentView: the window draws its own status bar background
     */
    public static void applyWindowSettings(Activity activity) {
        // Skipped below Android 5, where the window cannot colour its own status bar.
        if (isLollipopOrAbove()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /*
     * After setContentView: status bar in the app's dark primary colour
     */
    public static void configureActivity(Activity activity) {
        if (isLollipopOrAbove()) {
            // Reached only from Android 5, where the window has setStatusBarColor.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    /*
     * Screen titles are shown in the app's one language, so the text comes back as given.
     */
    public static String translate(String text, Context context) {
        // context is not used.
        return text;
    }

    public static boolean isTranslationEnabled() {
        // Returns true on every call, independent of translate.
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no active network, which counts as offline; a
        // connected network does not prove the server is reachable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNoInternetAlert(Context context) {
        showAlertDialog(context, "Network Error!!!", "Please check your Internet Connection");
    }

    public static void showServerError(Context context) {
        showAlertDialog(context, "Error", "Unable to connect Server.\nPlease try again.");
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // The OK button has no listener and just dismisses; the context must be able to host a
        // dialog, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // runtime permissions are asked from Android 6 on
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // notification channels (NotificationHelper) from Android 8 on
    public static boolean useNotificationHelper() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatMillis(long millis, String format) {
        // A new formatter on each call, so none is shared between threads; the device's time zone
        // and locale apply.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return formatMillis(millis, "dd MMM yyyy");
    }

    public static String formatShortDate(long millis) {
        return formatMillis(millis, "dd MMM");
    }

    public static String formatTime(long millis) {
        return formatMillis(millis, TIME_FORMAT);
    }

    /*
     * Rewrites a time text from one format to another; text that does not parse is returned as is.
     */
    public static String formatTime(String value, String sourceFormat, String targetFormat) {
        try {
            Date date = new SimpleDateFormat(sourceFormat, Locale.getDefault()).parse(value);
            // Example: formatTime("14:05", SOURCE_TIME_FORMAT, TIME_FORMAT) gives 02:05 PM in an
            // English locale.
            return new SimpleDateFormat(targetFormat, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return value;
        } catch (NullPointerException e) {
            // A null value makes parse throw NullPointerException and comes back as null.
            return value;
        }
    }

    /*
     * Server timestamp (e.g. 2018-02-03T10:15:00.000Z) to millis; 0 when it does not parse.
     */
    public static long parseDate(String value) {
        // Locale.US keeps parsing independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        // The 'Z' in the pattern is a quoted literal, so the zone is set to UTC here; without it
        // the time would be read as local.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        } catch (NullPointerException e) {
            // Null input lands here and gives 0 as well.
            return 0;
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token tells the input manager which window's keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // opens the keyboard with the screen, for the field that has focus
    public static void showKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // a pre-filled field: cursor after its text, keyboard closed until the user taps a field
    public static void setupSoftKeyboard(Activity activity, EditText editText) {
        editText.setSelection(editText.getText().length());
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void openUrl(Context context, String url) {
        try {
            // When no installed app handles the URL, a toast is shown instead of the exception
            // reaching the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app found to open " + url);
        }
    }

    /*
     * Opens a downloaded attachment, saved as <external storage>/<app name>/<last part of the url>.
     */
    public static void openFile(Context context, String url) {
        // Example: a url ending in /files/agenda.pdf gives fileName agenda.pdf, extension pdf and
        // type application/pdf; a url without a slash is taken whole.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + context.getResources().getString(R.string.app_name), fileName);
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file),
                mimeType != null ? mimeType : "*/*");
        // Lets the viewing app read the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app found to open " + fileName);
        }
    }

    public static void sendEmail(Context context, String email) {
        // ACTION_SENDTO with the mailto scheme limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No email app found");
        }
    }

    public static void copyStreamToFile(Context context, InputStream inputStream, File file) throws IOException {
        // Takes ownership of inputStream: both streams are closed in finally, even when a read or
        // write fails. context is not used.
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream, and count may be below 4096, so only that many
            // bytes are written.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // a mobile number without country code: 6 to 15 digits
    public static boolean isValidMobile(String mobile) {
        // The whole string must match: 5 digits, 16 digits, spaces or a leading + are rejected.
        return mobile.matches("[0-9]{6,15}");
    }

    // shows the text underlined, as a link
    public static void setLinkText(TextView textView, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        textView.setText(content);
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 10 dp at density 1.5 is 15 px; 3 dp at density 1.5 is 4.5, rounded to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in pixels for the current orientation.
        return displayMetrics.widthPixels;
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package lookup fails.
            return 0;
        }
    }
}
