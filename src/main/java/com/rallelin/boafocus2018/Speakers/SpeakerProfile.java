/*
 * Shows one speaker's profile screen from a JSON string passed in the launching intent under the
 * "profile" extra. onCreate sets the layout and toolbar, then loadProfile binds every view, fills
 * the name, designation, description, location and social icons, and hides any card with nothing
 * to show. loadProfile then calls loadEventsAndAttachments, which reads the speaker's sessions and
 * attachment list from two local database helpers, and setupAttachments, which hands that list to
 * a RecyclerView. speakerId and attachments are the state passed between these steps, so speakerId
 * must be set first and setupAttachments must run last. The options menu parses the same intent
 * JSON again to decide whether a mail item is shown, and that item opens a dialog that sends a
 * message through a background task.
 */
package com.rallelin.boafocus2018.Speakers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.AsyncTask.SendSpeakerMailTask;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.AttachmentData;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single speaker. It is its own click listener so that all four social icons share
 * the one onClick switch.
 */
public class SpeakerProfile extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView profileImage, facebookIcon, twitterIcon, linkedInIcon, googleIcon;
    private TextView nameText, specializationText, descriptionText, emailText, callText, addressText;
    private CardView socialCard, descriptionCard, eventsCard, contactCard;
    private DisplayImageOptions imageOptions;
    /**
     * The four URLs are filled in loadProfile, with an empty string when the key is absent, and
     * are read back in onClick. speakerId keys both database lookups.
     */
    private String facebookUrl, twitterUrl, linkedInUrl, googleUrl, speakerId;
    private LinearLayout agendaLayout, emailLayout, contactLayout, attachmentLayout;
    /**
     * Set in onCreateOptionsMenu. Its visibility depends on whether the profile has an email.
     */
    private MenuItem mailMenuItem;
    private RecyclerView attachmentsRecycler;
    /**
     * Allocated fresh in loadEventsAndAttachments and read by setupAttachments, so it stays null
     * until the first of these has run.
     */
    private ArrayList<AttachmentData> attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window settings are applied before setContentView, and the views are looked up only
        // after it, because findViewById needs the inflated layout.
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_speaker_profile);

        // A failure in the extra activity configuration is printed and ignored, so the profile
        // still loads.
        try {
            AppConstant.configureActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupToolbar();
        loadProfile();

        // Builds a folder path under external storage named after the app_name string and creates
        // it if it is missing. The result of mkdirs is not checked.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case keeps true, meaning handled. Every other id takes whatever the superclass
        // returns.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the screen and plays any shared-element transition in
                // reverse.
                supportFinishAfterTransition();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Binds the views, then fills them from the intent JSON, so the lookups here must come before
     * anything that touches the fields.
     */
    private void loadProfile() {
        attachmentsRecycler = (RecyclerView) findViewById(R.id.recylerAttachments);
        contactCard = (CardView) findViewById(R.id.cardViewSpeakerContact);
        emailLayout = (LinearLayout) findViewById(R.id.speakerEmailLayout);
        contactLayout = (LinearLayout) findViewById(R.id.speakerContactLayout);
        agendaLayout = (LinearLayout) findViewById(R.id.speakerAgendaLayout);
        profileImage = (ImageView) findViewById(R.id.imageViewSpeakerProfile);
        eventsCard = (CardView) findViewById(R.id.cardViewSpeakerEvents);
        socialCard = (CardView) findViewById(R.id.cardViewSpeakerSocial);
        descriptionCard = (CardView) findViewById(R.id.cardViewSpeakerDesc);
        facebookIcon = (ImageView) findViewById(R.id.imageViewFaceBook);
        twitterIcon = (ImageView) findViewById(R.id.imageViewTwiter);
        linkedInIcon = (ImageView) findViewById(R.id.imageViewLinkedIn);
        googleIcon = (ImageView) findViewById(R.id.imageViewGoogle);
        nameText = (TextView) findViewById(R.id.txtSpeakerProfileName);
        specializationText = (TextView) findViewById(R.id.txtSpeakerProfileSpecialization);
        descriptionText = (TextView) findViewById(R.id.txtSpeakerProfileDescription);
        callText = (TextView) findViewById(R.id.txtSpeakerCall);
        emailText = (TextView) findViewById(R.id.txtSpeakerEmail);
        addressText = (TextView) findViewById(R.id.txtSpeakerProfileAddress);
        attachmentLayout = (LinearLayout) findViewById(R.id.linLayAttachment);
        // A placeholder shows while loading, and results are cached in memory and on disk. EXIF
        // orientation is honoured, and RGB_565 stores 2 bytes per pixel instead of the 4 bytes of
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A failure anywhere in this block is printed and stops every later step, including the
        // database loads and the attachment setup, so the views keep their layout defaults.
        try {
            JSONObject object = new JSONObject(getIntent().getStringExtra("profile"));
            Log.d("SpeakerProfile", object.toString());
            // Each optional key falls back to an empty string. An absent "id" therefore gives an
            // empty speakerId for both queries.
            speakerId = object.has("id") ? object.getString("id") : "";
            String imageUrl = object.has("image") ? object.getString("image") : "";
            if (!imageUrl.equals("")) {
                ImageLoader.getInstance().displayImage("http://api.conference.example:1344/" + imageUrl, profileImage, imageOptions);
            } else {
                ImageLoader.getInstance().displayImage(
                        "drawable://" + R.drawable.male_avater,
                        profileImage, imageOptions);
            }
            nameText.setText(object.has("name") ? object.getString("name") : "");
            specializationText.setText(object.has("designation") ? object.getString("designation") : "");
            descriptionText.setText(object.has("desc") ? object.getString("desc") : "");
            facebookUrl = object.has("facebook") ? object.getString("facebook") : "";
            googleUrl = object.has("google") ? object.getString("google") : "";
            twitterUrl = object.has("twitter") ? object.getString("twitter") : "";
            linkedInUrl = object.has("linkedin") ? object.getString("linkedin") : "";
            // The social card disappears only when all four URLs are empty. If only "twitter" is
            // set, the card shows and only the Twitter icon is made visible and clickable below.
            if (facebookUrl.length() == 0 && googleUrl.length() == 0
                    && twitterUrl.length() == 0 && linkedInUrl.length() == 0) {
                socialCard.setVisibility(View.GONE);
            } else {
                socialCard.setVisibility(View.VISIBLE);
            }
            // The address row shows only when "location" exists and is non-empty.
            if (object.has("location") && object.getString("location").length() > 0) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(object.getString("location"));
            } else {
                addressText.setVisibility(View.GONE);
            }
            // Each icon gets its listener only when its URL is non-empty, so onClick never opens
            // an empty URL. Icons skipped here keep the visibility the layout gives them.
            if (!facebookUrl.equals("")) {
                facebookIcon.setVisibility(View.VISIBLE);
                facebookIcon.setOnClickListener(this);
            }
            if (!googleUrl.equals("")) {
                googleIcon.setVisibility(View.VISIBLE);
                googleIcon.setOnClickListener(this);
            }
            if (!twitterUrl.equals("")) {
                twitterIcon.setVisibility(View.VISIBLE);
                twitterIcon.setOnClickListener(this);
            }
            if (!linkedInUrl.equals("")) {
                linkedInIcon.setVisibility(View.VISIBLE);
                linkedInIcon.setOnClickListener(this);
            }
            // The check reads the text view after setText, so a missing or empty "desc" hides the
            // whole card.
            if (descriptionText.getText().length() == 0) {
                descriptionCard.setVisibility(View.GONE);
            } else {
                descriptionCard.setVisibility(View.VISIBLE);
            }
            // The contact card is hidden unconditionally here.
            contactCard.setVisibility(View.GONE);
            // This order is required. loadEventsAndAttachments fills attachments, and
            // setupAttachments reads it.
            loadEventsAndAttachments();
            setupAttachments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the attachment section only when the list has entries, but installs the adapter either
     * way. Any exception is printed and the section is left as it was.
     */
    private void setupAttachments() {
        try {
            if(attachments.size() > 0 ) {
                attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }

            attachmentsRecycler.setLayoutManager(new LinearLayoutManager(this));
            attachmentsRecycler.setAdapter(new AttachmentAdapter(SpeakerProfile.this,attachments));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in two phases. First it loads the speaker's sessions into the agenda card, then it
     * rebuilds the attachment list from the stored speaker record.
     */
    public void loadEventsAndAttachments() {
        EventsDbAdapter dbAdapter = new EventsDbAdapter(this);
        // A failure to open is only printed, and the query below is still attempted.
        try {
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is closed right after the query, because the sessions are already held in
        // the returned list.
        ArrayList<EventDataItems> agendas = dbAdapter.getEventsBySpeaker(speakerId);
        dbAdapter.close();
        // The events card shows only when at least one session exists, and rows are added only in
        // that case.
        if (agendas.size() > 0) {
            eventsCard.setVisibility(View.VISIBLE);
            addAgendaRows(agendas);
        } else {
            eventsCard.setVisibility(View.GONE);
        }

        // This second helper keeps each speaker record as a JSON string in column 0 of the query
        // result.
        CommonTables commonTables = new CommonTables(this);
        try {
            commonTables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reset on every call, so calling again does not duplicate attachments.
        attachments = new ArrayList<>();
        Cursor speakerData = commonTables.querySpeakerData(speakerId);
        // Every matching row is parsed. moveToNext sits outside the try, so a row whose JSON fails
        // to parse is skipped and the loop still advances.
        if (speakerData.getCount() > 0) {
            speakerData.moveToFirst();
            while (!speakerData.isAfterLast()) {
                try {
                    JSONObject object = new JSONObject(speakerData.getString(0));
                    JSONArray arrAttachments = JSONData.getJsonArray(object, "attachments");
                    if (arrAttachments.length() > 0) {
                        for (int i = 0; i < arrAttachments.length(); i++) {
                            JSONObject object1 = arrAttachments.getJSONObject(i);
                            AttachmentData data;
                            String type = "";
                            // "file" wins when an entry has both keys, an entry with neither gets
                            // an empty type, and "imge" is passed on exactly as spelled. The third
                            // argument comes from the key the type was read from.
                            if(object1.has("file")) {
                                type = "file";
                            } else if(object1.has("img")) {
                                type = "imge";
                            }
                            // For example, {"name":"Slides","img":"a.png"} gives type "imge" and
                            // the path "a.png". The fourth argument is always an empty string.
                            data = new AttachmentData(JSONData.getString(object1,"name"),JSONData.getString(object1,"desc"),JSONData.getString(object1,type.equals("file") ? "file" : "img"),"",type);
                            attachments.add(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                speakerData.moveToNext();
            }
        }
        // The cursor and the helper are closed only after every row has been read.
        speakerData.close();
        commonTables.close();

        for(int i=0; i<attachments.size(); i++) {
            Log.d("TAG", "setData: "+attachments.get(i));
        }

    }

    /**
     * Inflates one card per session and appends it to agendaLayout, which is never cleared here,
     * so a second call would add duplicate rows. Inflating with a null parent means the row's root
     * layout attributes are not resolved against agendaLayout.
     */
    private void addAgendaRows(ArrayList<EventDataItems> agendas) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                this.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < agendas.size(); i++) {
            CardView itemView = (CardView) inflater.inflate(
                    R.layout.speaker_agenda_row, null);

            TextView nameText = (TextView) itemView.findViewById(R.id.txtSessionName);
            TextView addressText = (TextView) itemView.findViewById(R.id.txtSessionAddress);
            TextView dateText = (TextView) itemView.findViewById(R.id.txtSessionDate);
            TextView timeText = (TextView) itemView.findViewById(R.id.txtSessionToFromTime);
            TextView timeCOmpare = (TextView) itemView.findViewById(R.id.txtSessionAboutTostart);
            View roBorder = (View) itemView.findViewById(R.id.rowBorder);

            TextView txtChairman = (TextView) itemView.findViewById(R.id.txtChairman);
            TextView txtCoChairman = (TextView) itemView.findViewById(R.id.txtCoChairman);
            TextView txtConvenor = (TextView) itemView.findViewById(R.id.txtConvenor);
            TextView txtCoConvenor = (TextView) itemView.findViewById(R.id.txtCoConvenor);
            TextView txtModerator = (TextView) itemView.findViewById(R.id.txtModerator);
            TextView txtSpeaker = (TextView) itemView.findViewById(R.id.txtSpeaker);

            LinearLayout linearLayout1 = (LinearLayout) itemView.findViewById(R.id.chairmanLayout);
            LinearLayout linearLayout2 = (LinearLayout) itemView.findViewById(R.id.coChairmanLayout);
            LinearLayout linearLayout3 = (LinearLayout) itemView.findViewById(R.id.convenorLayout);
            LinearLayout linearLayout4 = (LinearLayout) itemView.findViewById(R.id.coConvenorLayout);
            LinearLayout linearLayout5 = (LinearLayout) itemView.findViewById(R.id.moderatorLayout);
            LinearLayout linearLayout6 = (LinearLayout) itemView.findViewById(R.id.speakerLayout);

            // Only the last row hides its bottom divider. With 3 sessions, only i == 2 hides it.
            if (i + 1 == agendas.size()) {
                roBorder.setVisibility(View.GONE);
            }

            // Every text and visibility below is set on the row's own views. These locals shadow
            // the activity's nameText and addressText fields, so the profile's own views are not
            // touched.
            nameText.setText(agendas.get(i).getEventTitle());
            String venue = "";
            // Underscores in the hall become spaces, so "Hall_B_2" shows as "Hall B 2". An empty
            // hall leaves just the address.
            if (agendas.get(i).getHall().contains("_")) {
                venue = agendas.get(i).getHall().replace("_", " ");
            } else {
                venue = agendas.get(i).getHall();
            }
            if (venue != null && venue.length() > 0) {
                addressText.setText(venue + " , " + agendas.get(i).getAddress());
            } else {
                addressText.setText(agendas.get(i).getAddress());
            }
            // The date and both times go through AppConstant's formatters. The same start and end
            // values are compared with the current time below.
            dateText.setText(AppConstant.formatDate(agendas.get(i).getDate()));
            timeText.setText("Time : " + AppConstant.formatTime(agendas.get(i).getStartTime()) + " - " + AppConstant.formatTime(agendas.get(i).getEndTime()));
            // An isCancelled value of 0 marks the session as canceled, and that overrides the
            // timing status. Otherwise the status comes from the start and end times. With a
            // 10:00 to 11:00 session, 10:30 gives "Started", but exactly 10:00 or 11:00 matches no
            // branch and the view keeps whatever text it already had.
            if (agendas.get(i).getIsCancelled() == 0) {
                timeCOmpare.setText("Canceled");
            } else {
                if (AppConstant.currentTimeMillis() < agendas.get(i).getStartTime()) {
                    timeCOmpare.setText("Not Started");
                } else if (AppConstant.currentTimeMillis() > agendas.get(i).getStartTime() &&
                        AppConstant.currentTimeMillis() < agendas.get(i).getEndTime()) {
                    timeCOmpare.setText("Started");
                } else if (AppConstant.currentTimeMillis() > agendas.get(i).getEndTime()) {
                    timeCOmpare.setText("Completed");
                }
            }
            // Of the role rows only the speakers are checked for null before use.
            if(!agendas.get(i).getChairman().equals("")) {
                linearLayout1.setVisibility(View.VISIBLE);
                txtChairman.setText(agendas.get(i).getChairman());
            } else {
                linearLayout1.setVisibility(View.GONE);
            }
            if(!agendas.get(i).getCoChairman().equals("")) {
                linearLayout2.setVisibility(View.VISIBLE);
                txtCoChairman.setText(agendas.get(i).getCoChairman());
            } else {
                linearLayout2.setVisibility(View.GONE);
            }
            if(!agendas.get(i).getConvenor().equals("")) {
                linearLayout3.setVisibility(View.VISIBLE);
                txtConvenor.setText(agendas.get(i).getConvenor());
            } else {
                linearLayout3.setVisibility(View.GONE);
            }
            if(!agendas.get(i).getCoConvenor().equals("")) {
                linearLayout4.setVisibility(View.VISIBLE);
                txtCoConvenor.setText(agendas.get(i).getCoConvenor());
            } else {
                linearLayout4.setVisibility(View.GONE);
            }
            if(!agendas.get(i).getModerator().equals("")) {
                linearLayout5.setVisibility(View.VISIBLE);
                txtModerator.setText(agendas.get(i).getModerator());
            } else {
                linearLayout5.setVisibility(View.GONE);
            }
            if(agendas.get(i).getSpeakers() != null && !agendas.get(i).getSpeakers().equals("")) {
                linearLayout6.setVisibility(View.VISIBLE);
                txtSpeaker.setText(agendas.get(i).getSpeakers());
            } else {
                linearLayout6.setVisibility(View.GONE);
            }

            // The event id is captured per row, so each card opens its own session.
            final String location = agendas.get(i).getEventId();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionActivity.start(SpeakerProfile.this, location, 0, 0, true, false);
                }
            });
            // Rows are added in the order the database returned them.
            agendaLayout.addView(itemView);
        }
    }

    /**
     * Runs after onCreate. It parses the intent JSON again instead of reading a field, so it does
     * not depend on loadProfile having succeeded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_speaker, menu);
        mailMenuItem = menu.findItem(R.id.itemMail);
        try {
            // The mail item shows only for a non-empty email. If parsing fails, the item keeps the
            // visibility declared in the menu resource, but the listener is still attached.
            if(JSONData.getString(new JSONObject(getIntent().getStringExtra("profile")),"email").length() > 0) {
                mailMenuItem.setVisible(true);
            } else {
                mailMenuItem.setVisible(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mailMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                try {
                    // The email is read afresh from the intent on every click, so the dialog
                    // always uses the profile this screen was opened with.
                    JSONObject object = new JSONObject(getIntent().getStringExtra("profile"));
                    showMailDialog(JSONData.getString(object,"email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed, so it also reaches
                // onOptionsItemSelected, where this id falls to the default branch.
                return false;
            }
        });

        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * The toolbar is wired up only if the layout contains one. The up button it enables is handled
     * by the home case in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(AppConstant.translate("", this));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


    }

    @Override
    public void onClick(View view) {
        // Only the four social icons are registered in loadProfile. Any other id matches no case
        // and is ignored.
        switch (view.getId()) {
            case R.id.imageViewFaceBook:
                AppConstant.openUrl(SpeakerProfile.this, facebookUrl);
                break;
            case R.id.imageViewTwiter:
                AppConstant.openUrl(SpeakerProfile.this, twitterUrl);
                break;
            case R.id.imageViewGoogle:
                AppConstant.openUrl(SpeakerProfile.this, googleUrl);
                break;
            case R.id.imageViewLinkedIn:
                AppConstant.openUrl(SpeakerProfile.this, linkedInUrl);
                break;
        }
    }

    /**
     * Builds a title-less dialog with a message box. Cancel just dismisses it, and OK validates
     * the input and sends the message. The suppression silences lint's API-level warnings for this
     * method.
     */
    @SuppressLint("NewApi")
    public void showMailDialog(final String email) {
        final Dialog dialog = new Dialog(SpeakerProfile.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speaker_mail_popup);

        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        Button okButton = (Button) dialog.findViewById(R.id.btnOk);
        final EditText mailText = (EditText) dialog.findViewById(R.id.etMessage);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is trimmed before the check, so input of only spaces, such as "   ",
                // has length 0 and gets the prompt toast instead of being sent.
                if(mailText.getText().toString().trim().length() > 0) {
                    // The network check comes before the request is built, so an offline user sees
                    // the alert and the dialog stays open with the text kept.
                    if (AppConstant.isNetworkAvailable(SpeakerProfile.this)) {
                        try {
                            // The request carries the conference and user ids from stored
                            // preferences, the speaker's email passed into this method and the
                            // trimmed message.
                            JSONObject object = new JSONObject();
                            object.put("conference_id", UserDataPreferences.getConfId(SpeakerProfile.this));
                            object.put("user", UserDataPreferences.getUserId(SpeakerProfile.this));
                            object.put("email", email);
                            object.put("message", mailText.getText().toString().trim());
                            SendSpeakerMailTask speakerMail = new SendSpeakerMailTask(SpeakerProfile.this, object, new OnApiCalled() {
                                @Override
                                public void onSuccess(String result, int what) {
                                    // On success the dialog closes and the server's result text is
                                    // shown. On failure the dialog stays open, so the user can
                                    // retry without retyping.
                                    dialog.dismiss();
                                    AppConstant.showToast(SpeakerProfile.this, result);
                                }

                                @Override
                                public void onFailure(String error) {
                                    AppConstant.showToast(SpeakerProfile.this, error);
                                }
                            });
                            // Starts the task. The callbacks above run later, so the dialog stays
                            // up until one of them fires.
                            speakerMail.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppConstant.showNoInternetAlert(SpeakerProfile.this);
                    }
                } else {
                    AppConstant.showToast(SpeakerProfile.this,"Please enter message.");
                }
            }
        });

        dialog.show();
    }
}
