/*
 * Shows one speaker's profile from a JSON string passed in the intent extra "profile", and lists
 * that speaker's events from the local database as tappable agenda cards. onCreate applies the
 * window settings, sets the layout and configures the activity, then runs setupToolbar and
 * initViews. initViews looks up the views, reads id, name and location from the JSON, and calls
 * loadEvents. loadEvents queries the events stored for that id and, when there are any, shows the
 * events card and passes them to addAgendaRows, which inflates one card per event. onClick maps
 * each social icon to its URL field.
 */
package com.rallelin.boafocus2018.Speakers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.eventiirsi.EventList;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the activity's own onClick can handle clicks on the four
 * social icon ids.
 */
public class SpeakerProfileIIRSI extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private ImageView  profileImage,facebookIcon,twitterIcon,linkedInIcon,googleIcon;
    private TextView nameText,specializationText,descriptionText,callText,emailText;
    private CardView descCard,socialCard,eventsCard,contactCard;
    /**
     * Built in initViews: it shows nav_header_bg while loading, caches in memory and on disk,
     * honours EXIF orientation and decodes as RGB_565.
     */
    private DisplayImageOptions imageOptions;
    private String facebookUrl,twitterUrl,linkedInUrl,googleUrl;
    /**
     * Set from the profile JSON in initViews, and "" when the JSON has no "id" key; loadEvents
     * queries with it, so it must be set before loadEvents runs.
     */
    private String speakerId;
    private LinearLayout agendaLayout,emailLayout,contactLayout;
    private TextView speakerNameText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(SpeakerProfileIIRSI.this);
        // The layout must be set before setupToolbar and initViews, because both look up views by
        // id.
        setContentView(R.layout.activity_speaker_profile_iirsi);
        try {
            // A failure here is only logged, so the toolbar and views are still set up.
            AppConstant.configureActivity(SpeakerProfileIIRSI.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupToolbar();
        initViews();
    }

    /**
     * The toolbar's up button finishes through supportFinishAfterTransition so that any return
     * transition can run; every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Looks up every view first, because loadEvents and addAgendaRows write into eventsCard and
     * agendaLayout.
     */
    private void initViews() {
        contactCard =(CardView) findViewById(R.id.cardViewSpeakerContact);
        emailLayout =(LinearLayout) findViewById(R.id.speakerEmailLayout);
        contactLayout =(LinearLayout) findViewById(R.id.speakerContactLayout);
        agendaLayout =(LinearLayout) findViewById(R.id.speakerAgendaLayout);
        profileImage = (ImageView) findViewById(R.id.imageViewSpeakerProfile);
        eventsCard = (CardView) findViewById(R.id.cardViewSpeakerEvents);
        socialCard = (CardView) findViewById(R.id.cardViewSpeakerSocial);
        descCard = (CardView) findViewById(R.id.cardViewSpeakerDesc);
        facebookIcon = (ImageView) findViewById(R.id.imageViewFaceBook);
        twitterIcon = (ImageView) findViewById(R.id.imageViewTwiter);
        linkedInIcon = (ImageView) findViewById(R.id.imageViewLinkedIn);
        googleIcon = (ImageView) findViewById(R.id.imageViewGoogle);
        nameText = (TextView) findViewById(R.id.txtSpeakerProfileName);
        specializationText = (TextView) findViewById(R.id.txtSpeakerProfileSpecialization);
        descriptionText = (TextView) findViewById(R.id.txtSpeakerProfileDescription);
        callText = (TextView) findViewById(R.id.txtSpeakerCall);
        emailText = (TextView) findViewById(R.id.txtSpeakerEmail);
        speakerNameText=(TextView) findViewById(R.id.txtSpeakerName);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nav_header_bg).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        try {
            // With no "profile" extra or malformed JSON, this throws, the catch only logs it, and
            // loadEvents never runs; the title and event list then stay as the layout sets them.
            JSONObject finalobject=new JSONObject(getIntent().getStringExtra("profile"));
            Log.d("SpeakerProfileIIRSI",finalobject.toString());
            speakerId=finalobject.has("id")?finalobject.getString("id"):"";
            // A missing key becomes an empty string, e.g. {"name":"A","location":"B"} shows "A ( B
            // )" and {} shows " (  )".
            speakerNameText.setText((finalobject.has("name")?finalobject.getString("name"):"") +" ( "+(finalobject.has("location")?finalobject.getString("location"):"")+" )");
            loadEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens its own adapter for a single query and closes it again before building any views.
     */
    public void loadEvents(){
        EventsDbAdapter dbAdapter = new EventsDbAdapter(this);
        try {
            // If open throws, the error is only logged and the query below still runs on the
            // adapter.
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<EventDataItems> data = dbAdapter.getEventsBySpeaker(speakerId);
        dbAdapter.close();
        // With no matching events, the events card keeps the visibility set in the layout and no
        // rows are added.
        if (data.size() > 0) {
            eventsCard.setVisibility(View.VISIBLE);
            addAgendaRows(data);
        }
    }


    /**
     * Appends one speaker_agenda_row card per event to agendaLayout, in list order. Inflating with
     * a null parent leaves the row's root layout params from XML unapplied, so addView gives the
     * row the container's defaults.
     */
    private void addAgendaRows(ArrayList<EventDataItems> data) {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < data.size(); i++) {
            CardView row =(CardView) inflater.inflate(R.layout.speaker_agenda_row, null);

            TextView titleTextView = (TextView) row.findViewById(R.id.txtSessionName);
            TextView addressTextView = (TextView) row.findViewById(R.id.txtSessionAddress);
            TextView dateTextView = (TextView) row.findViewById(R.id.txtSessionDate);

            TextView timeTextView = (TextView) row.findViewById(R.id.txtSessionToFromTime);
            TextView aboutTextView = (TextView) row.findViewById(R.id.txtSessionAboutTostart);
            View bottomBorder = (View) row.findViewById(R.id.rowBorder);

            TextView chairManTextView = (TextView) row.findViewById(R.id.txtChairman);
            TextView coChairManTextView = (TextView) row.findViewById(R.id.txtCoChairman);
            TextView convenorTextView = (TextView) row.findViewById(R.id.txtConvenor);
            TextView coConvenorTextView = (TextView) row.findViewById(R.id.txtCoConvenor);
            TextView moderatorTextView = (TextView) row.findViewById(R.id.txtModerator);

            LinearLayout chairManLayout= (LinearLayout) row.findViewById(R.id.chairmanLayout);
            LinearLayout coChairManLayout= (LinearLayout) row.findViewById(R.id.coChairmanLayout);
            LinearLayout convenorLayout= (LinearLayout) row.findViewById(R.id.convenorLayout);
            LinearLayout coConvenorLayout= (LinearLayout) row.findViewById(R.id.coConvenorLayout);
            LinearLayout moderatorLayout= (LinearLayout) row.findViewById(R.id.moderatorLayout);

            // Only the last row hides its bottom border, so the borders appear only between rows;
            // e.g. with 3 events, rows 0 and 1 keep it and row 2 (2 + 1 == 3) hides it.
            if (i + 1 == data.size()) {
                bottomBorder.setVisibility(View.GONE);
            }
            titleTextView.setText(data.get(i).getEventTitle());
            // Underscores in the hall name become spaces, e.g. "Hall_A_1" shows as "Hall A 1".
            String hallName = data.get(i).getHall().contains("_") ? data.get(i).getHall().replace("_", " ") : data.get(i).getHall();
            addressTextView.setText(hallName);
            dateTextView.setText(AppConstant.formatDate(data.get(i).getStartTime()));

            timeTextView.setText("Time : " + AppConstant.formatTime(data.get(i).getStartTime()) + " - " + AppConstant.formatTime(data.get(i).getEndTime()));

//            Canceled event should not appear as not started
            if(data.get(i).getIsCancelled()==0){
                // A flag value of 0 takes precedence over every time check below, so such a row
                // never shows a time-based status.
                aboutTextView.setText("Canceled");
            } else if (AppConstant.currentTimeMillis() < data.get(i).getStartTime()) {
                // Otherwise the status follows the clock: "Not Started" before the start,
                // "Started" strictly between start and end, "Completed" after the end; at exactly
                // the start or end millisecond no branch matches and the text stays as inflated.
                aboutTextView.setText("Not Started");
            }   else if(AppConstant.currentTimeMillis()>data.get(i).getStartTime()&&AppConstant.currentTimeMillis()<data.get(i).getEndTime()){
                aboutTextView.setText("Started");
            }   else if (AppConstant.currentTimeMillis() > data.get(i).getEndTime()) {
                aboutTextView.setText("Completed");
            }
            // Each of the five role rows (chairman, co-chairman, convenor, co-convenor, moderator)
            // is shown only when its value is non-empty and hidden otherwise; the value is
            // compared with equals, so it must not be null.
            if(!data.get(i).getChairman().equals("")){
                chairManLayout.setVisibility(View.VISIBLE);
                chairManTextView.setText(data.get(i).getChairman());
            }   else{
                chairManLayout.setVisibility(View.GONE);
            }
            if(!data.get(i).getCoChairman().equals("")){
                coChairManLayout.setVisibility(View.VISIBLE);
                coChairManTextView.setText(data.get(i).getCoChairman());
            }   else{
                coChairManLayout.setVisibility(View.GONE);
            }
            if(!data.get(i).getConvenor().equals("")){
                convenorLayout.setVisibility(View.VISIBLE);
                convenorTextView.setText(data.get(i).getConvenor());
            }   else{
                convenorLayout.setVisibility(View.GONE);
            }
            if(!data.get(i).getCoConvenor().equals("")){
                coConvenorLayout.setVisibility(View.VISIBLE);
                coConvenorTextView.setText(data.get(i).getCoConvenor());
            }   else{
                coConvenorLayout.setVisibility(View.GONE);
            }
            if(!data.get(i).getModerator().equals("")){
                moderatorLayout.setVisibility(View.VISIBLE);
                moderatorTextView.setText(data.get(i).getModerator());
            }   else{
                moderatorLayout.setVisibility(View.GONE);
            }
            agendaLayout.addView(row);
            final EventDataItems eventData=data.get(i);
            // Tapping any row opens EventList with a plain intent that has no extras.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent im = new Intent(SpeakerProfileIIRSI.this, EventList.class);
                    startActivity(im);
                }

            });
        }
    }
    /**
     * Only a layout that contains a toolbar gets it installed as the action bar; the up button is
     * enabled so that its clicks reach onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title text comes from AppConstant.translate.
            getSupportActionBar().setTitle(AppConstant.translate(""
                    , this));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each social icon id is matched to its own URL field, which is handed to
        // AppConstant.openUrl; any other id does nothing.
        switch (v.getId()) {
            case R.id.imageViewFaceBook:

                AppConstant.openUrl(this, facebookUrl);
                break;
            case R.id.imageViewTwiter:

                AppConstant.openUrl(this, twitterUrl);
                break;
            case R.id.imageViewLinkedIn:

                AppConstant.openUrl(this, linkedInUrl);
                break;
            case R.id.imageViewGoogle:

                AppConstant.openUrl(this, googleUrl);
                break;
            default:
                break;
        }
    }
}
