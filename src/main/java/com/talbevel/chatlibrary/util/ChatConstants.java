/*
 * Static helpers for a chat module: a fixed folder layout under external storage and the mapping
 * of a media URL to a local file in it, date and time formatting for chat lists and server
 * timestamps, small JSON, list and string conversions, and UI shortcuts for the keyboard, toasts
 * and dialogs. All state is static: the File constants, and SimpleDateFormat instances shared by
 * every caller, some borrowed from DateUtils. formatChatTime depends on parseToMillis,
 * getMediaPath resolves into folders that createDirectories makes, and the two custom dialogs
 * report back through TwoBtnClick and NotePopUpClick.
 */
package com.talbevel.chatlibrary.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.chatlibrary.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;

public class ChatConstants {

    /**
     * Every folder sits under a "Sample Event" directory at the external storage root; the paths
     * are computed once when the class loads, and building a File creates nothing on disk.
     */
    public static final File imagesDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event/Images/");
    public static final File videosDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event/Videos/");
    public static final File groupMediaImagesDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event/GroupMediaImages/");
    public static final File documentsDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event/Documents/");
    public static final File audioDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event/Audio/");
    public static final File chatMediaDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event/ChatMedia/");
    public static final File rootDir = new File(Environment.getExternalStorageDirectory() + "/Sample Event");
    /**
     * The trailing 'Z' is a quoted literal, not a zone, so the text reads as UTC only if the
     * instant was already shifted, as getUtcTimestamp does; like the other formats here it uses
     * the device's default time zone and locale.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Plain-string form of imagesDir that keeps the trailing slash, whereas concatenating a File
     * yields its path without one.
     */
    public static final String imagesPath = Environment.getExternalStorageDirectory().getPath() + "/Sample Event/Images/";
    /**
     * These formatters are shared mutable instances and SimpleDateFormat is not thread-safe, so
     * each must be used from one thread at a time.
     */
    public static SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");


    // 1 = image, 2 = video, 3 = document, 4 = audio (stored with images)
    public static String getMediaPath(String imageUrl, int mediaType) {
        String filePath = "";

        // Concatenating a File with "" gives its path without a trailing slash, which is why a
        // separator is added below; types 1 and 4 both land in imagesDir, and any other type
        // leaves filePath empty so the result starts at "/".
        switch (mediaType) {
            case 1: {
                filePath = imagesDir + "";
                break;
            }
            case 2: {
                filePath = videosDir + "";
            }
            break;
            case 3: {
                filePath = documentsDir + "";
            }
            break;
            case 4: {
                filePath = imagesDir + "";
            }
            break;
        }

        // Keeps only the text after the last '/', so "a/b/pic.jpg" with type 1 becomes ".../Sample
        // Event/Images/pic.jpg"; a URL with no slash is used whole, because lastIndexOf returns -1
        // and substring(0) is the entire string.
        filePath = filePath + "/" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

        return filePath;
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so a number stored just under a half
     * rounds down: 2.675 is held as 2.67499... and gives "2.67", while 1.236 gives "1.24".
     * Converting back through double drops trailing zeros, so 2.5 gives "2.5", not "2.50"; a null
     * argument throws NullPointerException when unboxed.
     */
    public static String roundTwoDecimals(Double d) {
        return String.valueOf(Double.valueOf(new BigDecimal(d.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));

    }


    /**
     * Creates the images, videos, group media and documents folders together with any missing
     * parents, skipping each one that already exists; audioDir and chatMediaDir are not created
     * here.
     */
    public static void createDirectories() {

        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }

        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }
        if (!groupMediaImagesDir.exists()) {
            groupMediaImagesDir.mkdirs();
        }

        if (!documentsDir.exists()) {
            documentsDir.mkdirs();
        }
    }


    /**
     * Chooses the label by elapsed time, not calendar day. If now minus the message is under
     * 86,400,000 ms (24 h) it shows the clock time such as "03:45 PM"; from 24 h up to 172,800,000
     * ms (48 h) it shows "YESTERDAY"; anything older uses "MM/dd/yy". A message from 23 hours ago
     * therefore shows a time even if sent on the previous date, and a future timestamp gives a
     * negative difference and also shows a time.
     */
    public static String formatChatTime(String date) {
        String localizedDate = "";
        // An unparseable string yields 0, which stays 0 after the seconds check and is therefore
        // shown as an old short date.
        long timeInMillis = parseToMillis(date);
        // values below this are taken as seconds
        if (timeInMillis < 1000000000000L) {
            timeInMillis *= 1000L;
        }
        long currentTimeInMillis = System.currentTimeMillis();
        long timeDiffInMillis = currentTimeInMillis - timeInMillis;
        if (timeDiffInMillis < 86400000L) {
            localizedDate = timeFormat.format(new Date(timeInMillis));
        } else if (timeDiffInMillis < 172800000L) {
            localizedDate = "YESTERDAY";
        } else {
            localizedDate = shortDateFormat.format(new Date(timeInMillis));
        }
        return localizedDate;
    }


    /**
     * Joda's DateTime parses the string as ISO-8601, and the Calendar round trip returns the same
     * epoch milliseconds as the parsed Date. Any failure, such as a malformed string, is printed
     * and 0 is returned, so callers cannot tell a bad string from the epoch itself.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseToMillis(String dateFormat) {
        long timeInMilliseconds = 0;

        try {

            Date mDate = new DateTime(dateFormat).toDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            timeInMilliseconds = calendar.getTimeInMillis();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    /**
     * Copies the array's entries as strings in order, dropping empty strings: ["a","","b"] gives
     * [a, b]. An entry that getString cannot read is printed and skipped, so the list can be
     * shorter than the array.
     */
    public static ArrayList<String> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<String>(jsonArray.length());
        int i = 0;
        while (i < jsonArray.length()) {
            try {
                if (!jsonArray.getString(i).equals("")) {
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        return list;
    }

    /**
     * Joins the non-empty entries with commas and no spaces: ["a", "", "b"] gives "a,b", and a
     * list of only empty strings gives "". A null entry throws NullPointerException at equals.
     */
    public static String joinWithComma(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < list.size()) {
            if (!list.get(i).equals("")) {
                Log.d("AppConstant", "i:" + i);
                // The first appended entry has no leading comma and later ones get one, so skipped
                // empty entries never produce doubled commas.
                if (builder.length() == 0) {
                    builder.append(list.get(i));
                } else {
                    builder.append("," + list.get(i));
                }
            }
            i++;
        }
        String result = builder.toString();
        return result;
    }


    /**
     * del is a regular expression, so characters like "." or "|" must be escaped. String.split
     * already drops trailing empty tokens and the loop removes the rest: "a,,b," split on ","
     * gives [a, b], and an empty input gives an empty list.
     */
    public static ArrayList<String> splitNonEmpty(String input, String del) {

        String[] tokens = input.split(del);
        ArrayList<String> list = new ArrayList<String>(tokens.length);
        int i = 0;
        while (i < tokens.length) {
            if (!tokens[i].equals("")) {
                list.add(tokens[i]);
            }
            i++;
        }
        return list;
    }

    /**
     * Shifts the local wall-clock time back by the zone's current offset, daylight saving
     * included, so formatting it in the local zone prints UTC digits. For a +05:30 zone the offset
     * is 19,800,000 ms, giving 5 hours and 30 minutes, and a local 10:00:00.000 prints as
     * 04:30:00.000 with a literal Z; in negative zones both parts are negative and the time moves
     * forward.
     */
    public static String getUtcTimestamp() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        int offset = timeZone.getRawOffset();
        if (timeZone.inDaylightTime(new Date())) {
            offset = offset + timeZone.getDSTSavings();
        }
        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;
        cal.add(Calendar.HOUR_OF_DAY, -(offsetHrs));
        cal.add(Calendar.MINUTE, -(offsetMins));
        Date currentLocalTime = new Date();
        currentLocalTime.setTime(cal.getTimeInMillis());
        return ChatConstants.isoDateFormat.format(currentLocalTime);
    }

    public interface NotePopUpClick {
        public void onSave(boolean isEdit, String editedNote, Dialog dialog);
    }

    /**
     * Today's date in the local zone as dd/MM/yyyy, using the formatter shared with DateUtils.
     */
    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat d = DateUtils.slashDateFormat;
        return d.format(cal.getTime());
    }

    /**
     * Same result as DateUtils.formatDate: the Locale given to Calendar does not reach the
     * formatter, so the day is taken in the formatter's default time zone.
     */
    public static String formatDate(long timeInMills) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeInMills);
        String date = DateUtils.slashDateFormat.format(cal.getTime());
        return date;
    }

    /**
     * Closes the soft keyboard for the window that holds view, using that view's window token.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Any exception thrown while building or showing the dialog is printed and swallowed; OK only
     * dismisses, and back also cancels it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        try {

            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(true).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equivalent to System.currentTimeMillis(); the Calendar's zone does not change the epoch
     * value.
     */
    public static long getCurrentTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        long milis = calendar.getTimeInMillis();
        return milis;
    }

    /**
     * Returns false when no network is active and otherwise whether the active one is connected;
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the alert_popup layout full-screen on a transparent background with the app name as
     * title. btn1 labels the OK button, which calls onPositiveClick, and btn2 labels the cancel
     * button, which calls onNegativeClick; each calls the listener before dismissing. Cancelling
     * with back dismisses without calling either method.
     */
    public static void showTwoButtonPopup(Context context, String message,
                                          final TwoBtnClick listener, String btn1, String btn2) {
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must come before setContentView, or Android throws because content
        // was already added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_popup);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtTitle.setText(context.getString(R.string.app_name));
        txtMessage.setText(message);
        btnOk.setText(btn1);
        btnCancel.setText(btn2);
        if (isLollipopOrLater()) {

        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }


    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Shows the dialog_instruction layout full-screen, prefilled with jobInstructions or an empty
     * string when it is null. Save passes the note to callback only when the field is not empty;
     * delete just closes the dialog and keyboard without calling the callback, and back does the
     * same since the dialog is cancelable.
     */
    public static void showNotePopup(final Context context, String popUpTitle, String jobInstructions, final NotePopUpClick callback) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_instruction);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.show();

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final EditText etInstruction = (EditText) dialog.findViewById(R.id.etInstruction);
        final TextView btnEditSave = (TextView) dialog.findViewById(R.id.btnEditSave);
        final TextView btnDelete = (TextView) dialog.findViewById(R.id.txtBtnDelete);

        txtTitle.setText(popUpTitle);
        etInstruction.setText(jobInstructions == null ? "" : jobInstructions);
        // Places the cursor at the length of the trimmed text, which is the end unless the text
        // has surrounding whitespace: "abc " puts it before the trailing space.
        etInstruction.setSelection(etInstruction.getText().toString().trim().length());
        btnEditSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts the untrimmed text, so input of only spaces passes and the
                // callback receives an empty string; the dialog is dismissed and the keyboard
                // hidden before onSave runs.
                if (etInstruction.getText().length() > 0) {
                    dialog.dismiss();
                    hideKeyboard(context, btnEditSave);
                    callback.onSave(true, etInstruction.getText().toString().trim(), dialog);
                } else {
                    showToast(context, "Please add instruction");
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideKeyboard(context, btnDelete);
            }
        });
    }
}
