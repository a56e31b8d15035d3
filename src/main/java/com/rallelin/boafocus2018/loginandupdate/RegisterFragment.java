/*
 * Builds a registration screen from local data and opens outside content from it. The layout is
 * inflated under a theme wrapper; one collapsible fee table is added for each period, read from a
 * JSON string built in code; information sections come from string-array resources. The register
 * button opens a web page in another app. The download button first checks storage permission on
 * newer platforms, then either opens the registration PDF already stored on external storage or
 * starts a background download into the folder named after the app. The check for that PDF also
 * relabels the download button, so it runs both when the view is created and after a download
 * finishes.
 */
package com.rallelin.boafocus2018.loginandupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.user.customwidgets.CustomTextView;
import com.rallelin.boafocus2018.AsyncTask.DownloadAttachmentTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.OneBtnClick;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold views looked up in initViews; every builder method below reads them, so initViews
 * has to run first.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    private Button registerButton;
    private Button downloadPdfButton;
    /**
     * Container for the fee-period sections; it is emptied at the start of loadFeeTables.
     */
    private LinearLayout delegateTitleLayout;
    private LinearLayout infoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with this wrapper makes the inflated views resolve their attributes
        // from PollsTheme instead of the activity's theme.
        Context contextTemp = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        View rootView = inflater.cloneInContext(contextTemp).inflate(R.layout.register_fragment, container, false);
        setHasOptionsMenu(true);
        // Must come before the three calls below, which write into the fields it assigns;
        // otherwise they would hit null views.
        initViews(rootView);
        loadFeeTables();
        // The boolean is ignored here; the call is made only so the button reads "View
        // Registration Form" when the PDF is already on disk.
        isRegistrationFormDownloaded();
        addInfoSections();

        // initViews already registered this same listener, so this call just replaces it with
        // itself.
        registerButton.setOnClickListener(this);

        return rootView;
    }

    public void initViews(View view) {
        registerButton = (Button) view.findViewById(R.id.btnRegister);
        downloadPdfButton = (Button) view.findViewById(R.id.btnDownloadPdf);

        delegateTitleLayout = (LinearLayout) view.findViewById(R.id.linDelegateTitle);

        infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
        registerButton.setOnClickListener(this);
        downloadPdfButton.setOnClickListener(this);
    }


    /**
     * The stored file path is the external storage root, then the app_name string, then the file
     * name, e.g. "<root>/<app_name>/regform-new.pdf". It must match the path built in
     * isRegistrationFormDownloaded, or a finished download would never be found.
     */
    private void openRegistrationForm() {
        String localPath = "";
        String path = "http://www.conference.example/regform-new.pdf";
        String pdfFileName = "regform-new.pdf";

        localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + pdfFileName;

        // Besides choosing the branch, this call relabels the button when the file exists.
        if (isRegistrationFormDownloaded()) {
            openFile(new File(localPath));
        } else {
            // The task receives the target folder, not the file path
            new DownloadAttachmentTask(path, getActivity(),
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name),
                    new OneBtnClick() {
                @Override
                public void onOneButtonClick() {
                    // The callback only re-runs the existence check so the button label switches
                    // to "View". It does not open the file; a second tap does that. A fragment
                    // that has left its activity has no button to relabel.
                    if (isAdded()) {
                        isRegistrationFormDownloaded();
                    }
                }
            }).execute();
        }
    }

    /**
     * Recomputes the same path as openRegistrationForm, so any change to the folder or file name
     * must be made in both places. When the file is missing, the label is left as it is and false
     * is returned.
     */
    private boolean isRegistrationFormDownloaded() {
        String pdfFileName = "regform-new.pdf";
        String localPath = "";
        localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + pdfFileName;


        File file = new File(localPath);
        if (file.exists()) {
            downloadPdfButton.setText("View Registration Form");
            return true;
        } else return false;
    }


    /**
     * Builds an ACTION_VIEW intent for a local file. A PDF MIME type is set only when the name
     * contains "pdf"; otherwise the intent carries no data at all.
     */
    private void openFile(File urlFile) {
        Log.d("Register", urlFile.getName());
        String urlString = urlFile.getName();
        // getName already has no '/', so lastIndexOf returns -1 and substring(0) keeps the whole
        // name; "regform-new.pdf" stays "regform-new.pdf" and matches the pdf check.
        String filetype = urlString.substring(urlString.lastIndexOf('/') + 1); // Part after the last '/', checked for the type
        Log.d("Register", filetype);
        Uri uri = Uri.fromFile(urlFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.d("File filename", urlFile.toString());
        Log.d("File type", filetype);
        if (filetype.contains("pdf")) {
            intent.setDataAndType(uri, "application/pdf");
        }
        // If no installed app handles the intent, startActivity throws, and the user gets a toast
        // instead of a crash.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "No application found to open this file.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing first keeps sections from piling up when the view is recreated and this runs again.
     */
    private void loadFeeTables() {
        delegateTitleLayout.removeAllViews();
        JSONObject jsonObject = null;
        // The timestamp is only logged; it does not pick which period is shown.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Log.d("currentTime", "currentTime:" + currentTime);
        try {
            String rawJson = "{\n" +
                    "\"Feb - Apr 2016\":{\n" +
                    "\"IACTS Member\":\"7000\",\n" +
                    "\"Non IACTS Member\":\"8000\",\n" +
                    "\"Accompanying Person\":\"4000\",\n" +
                    "\"PG Students\":\"3000\",\n" +
                    "\"Foreign Delegates\":\"300\",\n" +
                    "\"FD Acc Person\":\"200\",\n" +
                    "\"Trade Delegates\":\"10000\"\n" +
                    "},\n" +
                    "\"May - July 2016\":{\n" +
                    "\"IACTS Member\":\"9000\",\n" +
                    "\"Non IACTS Member\":\"10000\",\n" +
                    "\"Accompanying Person\":\"5000\",\n" +
                    "\"PG Students\":\"4000\",\n" +
                    "\"Foreign Delegates\":\"300\",\n" +
                    "\"FD Acc Person\":\"200\",\n" +
                    "\"Trade Delegates\":\"12000\"\n" +
                    "},\n" +
                    "\"Aug - Oct 2016\":{\n" +
                    "\"IACTS Member\":\"12000\",\n" +
                    "\"Non IACTS Member\":\"15000\",\n" +
                    "\"Accompanying Person\":\"6000\",\n" +
                    "\"PG Students\":\"6000\",\n" +
                    "\"Foreign Delegates\":\"300\",\n" +
                    "\"FD Acc Person\":\"200\",\n" +
                    "\"Trade Delegates\":\"15000\"\n" +
                    "},\n" +
                    "\"Nov 2016 - Jan 2017\":{\n" +
                    "\"IACTS Member\":\"15000\",\n" +
                    "\"Non IACTS Member\":\"18000\",\n" +
                    "\"Accompanying Person\":\"8000\",\n" +
                    "\"PG Students\":\"7000\",\n" +
                    "\"Foreign Delegates\":\"400\",\n" +
                    "\"FD Acc Person\":\"300\",\n" +
                    "\"Trade Delegates\":\"18000\"\n" +
                    "},\n" +
                    "\"Spot\":{\n" +
                    "\"IACTS Member\":\"20000\",\n" +
                    "\"Non IACTS Member\":\"22000\",\n" +
                    "\"Accompanying Person\":\"8000\",\n" +
                    "\"PG Students\":\"8000\",\n" +
                    "\"Foreign Delegates\":\"500\",\n" +
                    "\"FD Acc Person\":\"300\",\n" +
                    "\"Trade Delegates\":\"25000\"\n" +
                    "}\n" +
                    "}";

            // A malformed string throws here, before any section is added, so the catch below
            // leaves the container empty.
            jsonObject = new JSONObject(rawJson);

            // Call order sets display order top to bottom; each key must exactly match a top-level
            // key in the string above.
            addFeeSection(JSONData.getJsonObject(jsonObject, "Feb - Apr 2016"), "Feb - Apr 2016");
            addFeeSection(JSONData.getJsonObject(jsonObject, "May - July 2016"), "May - July 2016");
            addFeeSection(JSONData.getJsonObject(jsonObject, "Aug - Oct 2016"), "Aug - Oct 2016");
            addFeeSection(JSONData.getJsonObject(jsonObject, "Nov 2016 - Jan 2017"), "Nov 2016 - Jan 2017");
            addFeeSection(JSONData.getJsonObject(jsonObject, "Spot"), "Spot");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one period section: a title row carrying the period name, plus a fee table nested
     * inside the row's linDelegate container. The finished row is appended to delegateTitleLayout.
     */
    private void addFeeSection(JSONObject hmTemp, String title) {
        /**
         * Title Layout
         */
        View titleLayout = LayoutInflater.from(getActivity()).inflate(R.layout.title, null);
        LinearLayout linDelegate = (LinearLayout) titleLayout.findViewById(R.id.linDelegate);
        LinearLayout viewVisibleLayout = (LinearLayout) titleLayout.findViewById(R.id.viewVisibleLayout);
        CustomTextView txtTime = (CustomTextView) titleLayout.findViewById(R.id.txtTime);
        final ImageView rightArraow = (ImageView) titleLayout.findViewById(R.id.imageView);
        txtTime.setText(title);

        View feeTableLayout = LayoutInflater.from(getActivity()).inflate(R.layout.delegate_fees_layout, null);

        final LinearLayout feeTableLay = (LinearLayout) feeTableLayout.findViewById(R.id.viewLinearLayout);
        // Tapping the header toggles the table: a visible table becomes GONE and the arrow turns
        // black; any other state becomes VISIBLE with the down arrow. The starting state therefore
        // comes from the table layout.
        viewVisibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feeTableLay.getVisibility() == View.VISIBLE) {
                    feeTableLay.setVisibility(View.GONE);
                    rightArraow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_black));
                } else {
                    feeTableLay.setVisibility(View.VISIBLE);
                    rightArraow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                }
            }
        });

        /**
         * Fee table layout
         */
        CustomTextView txtRow1 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow1);
        CustomTextView txtRow2 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow2);
        CustomTextView txtRow3 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow3);
        CustomTextView txtRow4 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow4);
        CustomTextView txtRow5 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow5);
        CustomTextView txtRow6 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow6);
        CustomTextView txtRow7 = (CustomTextView) feeTableLayout.findViewById(R.id.txtRow7);

        // Rows 1 to 7 map in fixed order to the seven category keys; a key spelled differently
        // from the JSON would leave its row without its fee.
        txtRow1.setText(JSONData.getString(hmTemp, "IACTS Member"));
        txtRow2.setText(JSONData.getString(hmTemp, "Non IACTS Member"));
        txtRow3.setText(JSONData.getString(hmTemp, "Accompanying Person"));
        txtRow4.setText(JSONData.getString(hmTemp, "PG Students"));
        txtRow5.setText(JSONData.getString(hmTemp, "Foreign Delegates"));
        txtRow6.setText(JSONData.getString(hmTemp, "FD Acc Person"));
        txtRow7.setText(JSONData.getString(hmTemp, "Trade Delegates"));

        // The table goes inside the title row before the row joins the screen, so hiding it
        // collapses only this period.
        linDelegate.addView(feeTableLayout);
        delegateTitleLayout.addView(titleLayout);
    }


    /**
     * Adds one section per entry in registrationInfoTitle. Indices 0 to 3 map to info_1 to info_4.
     * A title at index 4 or above gets a header with an empty body; with five titles, for example,
     * the fifth shows no items.
     */
    private void addInfoSections() {
        String[] infoTitle = getResources().getStringArray(R.array.registrationInfoTitle);
        for (int i = 0; i < infoTitle.length; i++) {
            View regInfoTitleLayout = LayoutInflater.from(getActivity()).inflate(R.layout.registration_detail_title, null);
            CustomTextView txtTitle = (CustomTextView) regInfoTitleLayout.findViewById(R.id.txtTitle);
            LinearLayout subTextInfoLay = (LinearLayout) regInfoTitleLayout.findViewById(R.id.subTextInfoLay);
            txtTitle.setText(infoTitle[i]);
            if (i == 0) {
                String[] infoArray = getResources().getStringArray(R.array.info_1);
                addInfoItems(infoArray, subTextInfoLay);
            } else if (i == 1) {
                String[] infoArray = getResources().getStringArray(R.array.info_2);
                addInfoItems(infoArray, subTextInfoLay);
            } else if (i == 2) {
                String[] infoArray = getResources().getStringArray(R.array.info_3);
                addInfoItems(infoArray, subTextInfoLay);
            } else if (i == 3) {
                String[] infoArray = getResources().getStringArray(R.array.info_4);
                addInfoItems(infoArray, subTextInfoLay);
            }
            infoLayout.addView(regInfoTitleLayout);
        }
    }

    /**
     * Each string is parsed as HTML, so tags in the resource render as formatting. Each string
     * gets its own inflated row, and an empty array adds nothing.
     */
    private void addInfoItems(String[] infoArray, LinearLayout subInfoLayout) {
        for (String info : infoArray) {
            View regInfoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.registration_info, null);
            CustomTextView txtDetails = (CustomTextView) regInfoLayout.findViewById(R.id.txtDetails);
            txtDetails.setText(Html.fromHtml(info));
            subInfoLayout.addView(regInfoLayout);
        }
    }

    /**
     * Only defers to the superclass; the system calls it because onCreateView passed true to
     * setHasOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // The registration page opens in whichever app handles http links.
                Uri uri = Uri.parse("http://in.eregnow.com/ticketing/register/EXAMPLECON2017");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.btnDownloadPdf:
                // From Marshmallow on, storage access must be granted at run time before the PDF
                // can be downloaded or read.
                if (AppConstant.isMarshmallowOrAbove()) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // True when the user has refused before. An indefinite snackbar then
                        // explains the need and asks again only when "ok" is tapped.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Snackbar.make(downloadPdfButton, "Storage permission is needed to access shared external storage.",
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setAction("ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Request code 24 goes through the activity. This
                                            // fragment has no permission-result method, so after
                                            // granting, the user taps the button again to open or
                                            // download the form.
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                                        }
                                    })
                                    .show();

                        } else {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                        }
                    } else {
                        // Permission is already held, so go straight to opening or downloading.
                        openRegistrationForm();
                    }
                } else openRegistrationForm();
                break;
        }
    }

    /**
     * Only calls the superclass; the view fields keep their references after the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
