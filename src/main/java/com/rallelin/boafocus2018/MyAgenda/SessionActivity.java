/*
 * Shows one conference session read from the local events database and lets the user attend it,
 * comment, rate, and open notes, Q&A, floor plans and speaker profiles. onCreate binds the views
 * and fills them from the event cursor through loadEvent and bindEvent. When online, it asks
 * GetEventDetail for server data; the onEventLoaded callback stores ratings, starts the
 * contacts-permission flow and refreshes the rating list. Attendees pass through a background task
 * that keeps only people whose cell number is in the device contacts. Fields such as
 * currentEventId, attendState, attendingCount, addressId and locationsArray carry state between
 * bindEvent, the click handlers and the floor-plan helpers, so bindEvent has to run before those
 * handlers are used. Two broadcast receivers are registered in onResume and unregistered in
 * onPause.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.AsyncTask.CommentTask;
import com.rallelin.boafocus2018.AsyncTask.GetEventDetail;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.Events.EventNotesActivity;
import com.rallelin.boafocus2018.Events.RatingTypeAdapter;
import com.rallelin.boafocus2018.Events.WillAttendTask;
import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Speakers.SpeakerProfile;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.EventViewCalled;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.Util.RatingUpdateListener;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommentDbAdapter;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.db.RatingDbAdapter;
import com.rallelin.boafocus2018.livecasecenter.CommentAdapter;
import com.rallelin.boafocus2018.model.CommentModel;
import com.rallelin.boafocus2018.model.EventRating;
import com.rallelin.boafocus2018.model.RattingRowModel;
import com.rallelin.boafocus2018.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionActivity extends AppCompatActivity implements View.OnClickListener, EventViewCalled, RatingUpdateListener {

    /**
     * Static, so every instance shares it: onCreate sets it from the "eventId" extra, and the
     * receivers, database queries and comment sync all read it. Opening a second session screen
     * replaces the value the first one was using.
     */
    public static String currentEventId;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ImageView sendCommentImage, attendingImage, floorPlanImage, shareImage, commentImage;
    private TextView sessionNameView, sessionTimeView, statusView, addressView, dateView, timeRangeView, attendeeCountView, viewAllView, attendLabelView, floorPlanView
            , shareView, descView, fullDescView, communityNameView, attendingCountView, linkView, noteDescView, averageRatingView;
    private LinearLayout speakerListLayout, attendingLayout, floorPlanLayout, shareLayout, commentLayout, addressLayout, noOfPeopleLayout, notesLayout, qaLayout;
    private View speakerRowView;
    private EditText commentEditText;
    private Button moreButton;
    private CardView speakerCard, attendingPeopleCard, descCard, linkCard, noteCard, addCommentCard, attendCard;
    private TextView noResultView;
    private ProgressBar progressBar;
    private JSONArray speakersArray, attendingUsers;
    private Tracker tracker;
    private Toolbar toolbar;
    private String addressId;
    /**
     * attendanceLocked and attendState come from event columns 14 and 15 in bindEvent. An
     * attendState of 0 renders as "Attending"; updateAttendState turns any other value into 1,
     * which renders as "Attend". fragPosition indexes AppConstant.dayFragments when attendance is
     * toggled, and -1 means no day fragment is tied to this screen.
     */
    private int attendanceLocked, attendState, position, fragPosition;
    /**
     * Reset to 1 by bindViews and by loadEvent whenever comments and ratings are enabled.
     */
    private int ratingPage = 1;
    private int pageSize = 100;
    private ArrayList<CommentModel> comments;
    private RecyclerView.LayoutManager commentLayoutManager;
    private CommentAdapter commentAdapter;
    private RecyclerView commentRecycler, sessionRatingRecycler, ratingRecycler;
    private CommentDbAdapter commentDbAdapter;
    private boolean isMyAgenda = false;
    /**
     * Filled from event columns 4, 5 and 3 in bindEvent. They drive the status label, the
     * formatted time range, and the slot and conflict lookups made when attending.
     */
    private long startTime, endTime, eventDate;
    /**
     * locationsArray comes from the event's "locations" column, attendedUsersArray from the
     * server's "attendedUsers" list, and ratingsJsonArray from column 34, which is handed to
     * RatingDbAdapter.getEventRatings.
     */
    private JSONArray locationsArray, attendedUsersArray, ratingsJsonArray;
    private BroadcastReceiver filterReceiver, liveQaReceiver;
    /**
     * Category that the Q&A screen opens with. updateQaAccess sets it when a matching open
     * category is found; otherwise it stays empty.
     */
    private String categoryId = "";
    /**
     * The same value must be used when requesting the permission and when checking the result in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 19;
    private RelativeLayout attendingPeopleLayout, commentToggleLayout, speakerToggleLayout;
    private CardView commentCardView, ratingsCard;
    private ImageView commentToggleImage, speakerToggleImage;
    /**
     * canAttend comes from the launching intent and decides whether the attend row is shown.
     * ratingEnabled is set in bindEvent and gates the comment and rating sections in loadEvent and
     * refreshRatings.
     */
    private boolean canAttend = false, ratingEnabled = false;

    private ArrayList<EventRating> eventRatings;
    private String linkUrl;
    /**
     * Number of other attendees used in the "You and N other" texts. showAttendingPeople leaves
     * out the current user when they appear in the list, and the value stays 0 until attendees
     * have loaded.
     */
    private int attendingCount;

    private RattingListRowAdapter ratingAdapter;
    private ArrayList<RattingRowModel> ratingRows;

    private RatingDbAdapter ratingDbAdapter;

    private DisplayImageOptions imageOptions;

    @Override
    public void onPause() {
        // Unregisters the receivers created in onResume. Each resume builds new receiver objects,
        // so the two methods must stay paired to keep registrations balanced.
        super.onPause();
        unregisterReceiver(filterReceiver);
        unregisterReceiver(liveQaReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A high priority only affects the order in which ordered broadcasts for this action reach
        // their receivers.
        IntentFilter i = new IntentFilter("qaBroadcast");
        i.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        filterReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The category id carried by the broadcast takes precedence over the cursor's own
                // category column when updateQaAccess picks the Q&A category.
                String categoryId = intent.getStringExtra("categoryId");
                updateQaAccess(categoryId);
            }
        };
        registerReceiver(filterReceiver, i);

        IntentFilter intent = new IntentFilter("liveQABroadCast");
        intent.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        liveQaReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String evenId = intent.getStringExtra(getString(R.string.id));
                // Hides the comment entry only when the broadcast is for the session on screen and
                // its active flag is false. A missing flag defaults to false, so it also hides the
                // entry.
                if (evenId.equals(currentEventId) && !intent.getBooleanExtra(getString(R.string.is_active), false)) {
                    addCommentCard.setVisibility(View.GONE);
                }
            }
        };
        registerReceiver(liveQaReceiver, intent);
    }

    /**
     * Packs the five extras that onCreate reads back; the keys here and there must match.
     */
    public static void start(Activity activity, String eventId, int position, int fragPosition, boolean isMyAgenda, boolean canAttend) {
        Intent intent = new Intent(activity, SessionActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("position", position);
        intent.putExtra("fragPosition", fragPosition);
        intent.putExtra("isMyAgenda", isMyAgenda);
        intent.putExtra("canAttend", canAttend);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_session_new);
        // Used by every loadImage call: it shows the user icon while loading, caches in memory and
        // on disk, and decodes as RGB_565, which uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must be set before bindViews, because bindViews calls updateQaAccess, which compares
        // category rows against this id.
        currentEventId = getIntent().getStringExtra("eventId");
        position = getIntent().getIntExtra("position", 0);
        fragPosition = getIntent().getIntExtra("fragPosition", 0);

        setupToolbar();
        try {
            AppConstant.configureActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be bound before loadEvent, because bindEvent writes straight into these
        // fields.
        bindViews();
        try {
            // Read before loadEvent because bindEvent calls setAttendVisible, which decides the
            // attend row's visibility from canAttend.
            isMyAgenda = getIntent().getBooleanExtra("isMyAgenda", false);
            canAttend = getIntent().getBooleanExtra("canAttend", false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Fills the screen from the local database. When comments and ratings are enabled, it also
        // loads stored comments and starts a comment sync.
        loadEvent();


        viewAllView.setOnClickListener(this);
        tracker = ((ConferenceApplication) getApplication()).getTracker();
        tracker.setScreenName("Event Detail");

        // Evaluated once, after loadEvent has set the four action rows. Later visibility changes
        // do not bring the card back or hide it again.
        if (attendingLayout.getVisibility() == View.GONE && floorPlanLayout.getVisibility() == View.GONE && shareLayout.getVisibility() == View.GONE && notesLayout.getVisibility() == View.GONE) {
            attendCard.setVisibility(View.GONE);
        }

        // Runs last. Its result arrives asynchronously in onEventLoaded, which loads attendees and
        // server ratings.
        fetchEventDetail();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();


    }

    /**
     * Looks up every view and routes most clicks to onClick, which dispatches by view id. The
     * comment RecyclerView is backed by the comments list; that list is later cleared and refilled
     * in place, so notifyDataSetChanged is enough to refresh it. Ends by setting the initial Q&A
     * visibility and an empty session-rating list.
     */
    private void bindViews() {
        ratingPage = 1;
        averageRatingView = (TextView) findViewById(R.id.txtMainAverageRatting);

        ratingsCard = (CardView) findViewById(R.id.cardRatings);

        sendCommentImage = (ImageView) findViewById(R.id.imgSendComment);
        commentEditText = (EditText) findViewById(R.id.etComment);
        commentToggleLayout = (RelativeLayout) findViewById(R.id.commentShowHide);
        attendCard = (CardView) findViewById(R.id.cardAttendMain);

        commentToggleImage = (ImageView) findViewById(R.id.imgCmtRatting);

        ratingRecycler = (RecyclerView) findViewById(R.id.recyclerRatting);
        commentRecycler = (RecyclerView) findViewById(R.id.recylerCommentReview);
        commentCardView = (CardView) findViewById(R.id.cardComment);
        commentRecycler.setHasFixedSize(true);
        commentLayoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(commentLayoutManager);
        commentRecycler.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .build()
        );
        comments = new ArrayList<>();
        // Only click type 2 does anything: it shows the comment error dialog. Other types are
        // ignored.
        commentAdapter = new CommentAdapter(this, comments, new OnRecyclerClick() {
            @Override
            public void onRecyclerClick(int position, int clickType) {
                switch (clickType) {
                    case 2:
                        AppConstant.showAlertDialog(SessionActivity.this, getString(R.string.app_name), getString(R.string.commentError));
                        break;
                }
            }
        });
        commentRecycler.setAdapter(commentAdapter);
        // Turning off nested scrolling lets the list scroll with the enclosing layout instead of
        // on its own.
        commentRecycler.setNestedScrollingEnabled(false);

        speakerToggleLayout = (RelativeLayout) findViewById(R.id.speakerShowHide);
        speakerToggleImage = (ImageView) findViewById(R.id.imgSpeaker);

        sendCommentImage.setOnClickListener(this);
        commentToggleLayout.setOnClickListener(this);
        speakerToggleLayout.setOnClickListener(this);
        notesLayout = (LinearLayout) findViewById(R.id.linearLayoutNotes);
        qaLayout = (LinearLayout) findViewById(R.id.linearLayoutSessionQA);
        speakerCard = (CardView) findViewById(R.id.cardViewSpeaker);
        attendingPeopleCard = (CardView) findViewById(R.id.cardViewSessionAttendingPeople);
        descCard = (CardView) findViewById(R.id.cardViewDesc);
        addCommentCard = (CardView) findViewById(R.id.cardAddComment);
        linkCard = (CardView) findViewById(R.id.cardViewLink);
        noteCard = (CardView) findViewById(R.id.cardNote);
        moreButton = (Button) findViewById(R.id.btnDescMore);
        descView = (TextView) findViewById(R.id.txtDesc);
        fullDescView = (TextView) findViewById(R.id.txtDescFull);
        linkView = (TextView) findViewById(R.id.txtLink);
        noteDescView = (TextView) findViewById(R.id.txtNoteDesc);
        speakerListLayout = (LinearLayout) findViewById(R.id.sessionSpeakerListLayout);
        sessionNameView = (TextView) findViewById(R.id.txtSessionName);
        sessionTimeView = (TextView) findViewById(R.id.txtSessionTime);
        statusView = (TextView) findViewById(R.id.txtSessionAboutTostart);
        addressView = (TextView) findViewById(R.id.txtSessionAddress);
        addressLayout = (LinearLayout) findViewById(R.id.linSessionAddress);
        dateView = (TextView) findViewById(R.id.txtSessionDate);
        timeRangeView = (TextView) findViewById(R.id.txtSessionToFromTime);
        attendeeCountView = (TextView) findViewById(R.id.txtSessionNoOfPeople);
        viewAllView = (TextView) findViewById(R.id.txtSessionViewAll);
        attendLabelView = (TextView) findViewById(R.id.txtSessionAttending);
        floorPlanView = (TextView) findViewById(R.id.txtSessionFloorPlan);
        shareView = (TextView) findViewById(R.id.txtSessionShare);
        communityNameView = (TextView) findViewById(R.id.txtCommunityName);
        attendingCountView = (TextView) findViewById(R.id.txtSessionNoOfPeopleAttending);
        speakerRowView = findViewById(R.id.viewSessionSpeakerRow);
        noOfPeopleLayout = (LinearLayout) findViewById(R.id.linearLayoutNoOfPeople);
        attendingLayout = (LinearLayout) findViewById(R.id.linearLayoutSessionAttending);
        floorPlanLayout = (LinearLayout) findViewById(R.id.linearLayoutSessionFloorPlan);
        shareLayout = (LinearLayout) findViewById(R.id.linearLayoutSessionShare);
        commentLayout = (LinearLayout) findViewById(R.id.linearLayoutSessionComment);
        attendingImage = (ImageView) findViewById(R.id.imgAttending);
        floorPlanImage = (ImageView) findViewById(R.id.imgFloorPlan);
        shareImage = (ImageView) findViewById(R.id.imgShare);
        commentImage = (ImageView) findViewById(R.id.imgComment);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noResultView = (TextView) findViewById(R.id.txtNoResult);
        attendingPeopleLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAttendingPeople);

        shareImage.setOnClickListener(this);
        notesLayout.setOnClickListener(this);
        attendingLayout.setOnClickListener(this);
        floorPlanLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        qaLayout.setOnClickListener(this);
        // Relies on the layout giving both cards a LayoutTransition, since getLayoutTransition
        // returns null otherwise. Enabling CHANGING animates the cards resizing when the comment
        // or speaker lists are toggled.
        LayoutTransition layoutTransition = commentCardView.getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        commentCardView.setLayoutTransition(layoutTransition);
        LayoutTransition speakerCardTransition = speakerCard.getLayoutTransition();
        speakerCardTransition.enableTransitionType(LayoutTransition.CHANGING);
        speakerCard.setLayoutTransition(speakerCardTransition);
        // A null category means a matching row's own column 4 becomes the Q&A category.
        updateQaAccess(null);

        ratingRows = new ArrayList<>();

        sessionRatingRecycler = (RecyclerView) findViewById(R.id.recyclerSessionRatting);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        sessionRatingRecycler.setLayoutManager(mLayoutManager);

        // ratingRows starts empty and is never filled by this class.
        ratingAdapter = new RattingListRowAdapter(ratingRows);
        sessionRatingRecycler.setAdapter(ratingAdapter);
    }


    /**
     * Each category row's column 0 holds JSON. A row opens Q&A when its event_id equals
     * currentEventId and either is_custom_active is true, or allow_date_time is true, the current
     * time lies within start_time..end_time inclusive, and deactivation_time is 0. Example: custom
     * false, allowed, start 1000, end 5000, now 3000, deactivation 0 gives visible; a deactivation
     * of 42 gives hidden. Once any row matches, visibility stays true, and a later matching row
     * can overwrite categoryId.
     */
    private void updateQaAccess(String categoryId) {

        boolean shouldInflate = false;


        CommonTables commonTables = new CommonTables(this);
        try {
            commonTables.open();
        } catch (SQLException e) {

            e.printStackTrace();
        }

        JSONObject jsonObject = null;
        Cursor mNotes = commonTables.queryCategories(categoryId);
        Log.d("SessionActivity", "cursor.getCount():" + mNotes.getCount());

        if (mNotes.getCount() > 0) {


            if (mNotes.moveToFirst()) {


                do {

                    try {
                        // Unparseable row text becomes null, so the checks below skip that row
                        // instead of stopping the scan.
                        jsonObject = new JSONObject(mNotes.getString(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObject = null;
                    }

                    // Q&A is open for this event when its category is custom-active,
                    // or when it is inside its allowed time window and not deactivated.
                    try {
                        if (jsonObject != null && jsonObject.has("event_id") && jsonObject.getString("event_id").equals(currentEventId)) {

                            if (jsonObject.getBoolean("is_custom_active")) {
                                shouldInflate = true;
                                // The broadcast's category id wins; with null, the row's column 4
                                // is used.
                                this.categoryId = categoryId == null ? mNotes.getString(4) : categoryId;
                            } else {
                                // Both bounds are inclusive and compared in epoch milliseconds
                                // against the device clock.
                                if (JSONData.getBoolean(jsonObject, "allow_date_time") &&
                                        (JSONData.getLong(jsonObject, "start_time") <= System.currentTimeMillis()) &&
                                        (JSONData.getLong(jsonObject, "end_time")) >= System.currentTimeMillis()) {

                                    if (JSONData.getLong(jsonObject, "deactivation_time") == 0) {

                                        shouldInflate = true;
                                        this.categoryId = categoryId == null ? mNotes.getString(4) : categoryId;

                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } while (mNotes.moveToNext());
            }
        }
        // Cursor and database are closed before the view is changed, so they stay closed for every
        // path through the loop.
        mNotes.close();
        commonTables.close();

        setQaVisible(shouldInflate);

        isEventSaved(currentEventId);
    }

    /**
     * Returns whether the event is tagged in the events database. It returns false when opening or
     * querying throws SQLException.
     */
    private boolean isEventSaved(String eventId) {
        boolean isEventSaved = false;
        EventsDbAdapter eventsDb = new EventsDbAdapter(this);
        try {
            eventsDb.open();
            isEventSaved = eventsDb.hasTaggedEvent(eventId);
            eventsDb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isEventSaved;
    }

    private void setQaVisible(boolean shouldInflate) {
        if (shouldInflate) {
            qaLayout.setVisibility(View.VISIBLE);
        } else {
            qaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * speakersArray holds speaker ids. Each id is looked up in CommonTables, and one row is
     * inflated per speaker. Missing name, designation or image become empty strings, and a row
     * that throws is skipped while the rest continue. Rows are only added, never cleared, so each
     * call appends to the existing list.
     */
    private void showSpeakers(JSONArray speakersArray) {
        if (speakersArray.length() > 0) {
            LayoutInflater inflater;

            CommonTables speakerTables = new CommonTables(this);
            try {
                speakerTables.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < speakersArray.length(); i++) {
                try {
                    speakerCard.setVisibility(View.VISIBLE);
                    // getSpeakerData returns the speaker's JSON text. The parsed object is final
                    // so the click listener below can send it whole to SpeakerProfile.
                    final JSONObject speaker = new JSONObject(speakerTables.getSpeakerData(speakersArray.getString(i)));
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout speakerLayout = (LinearLayout) inflater.inflate(
                            R.layout.session_speaker_list_row, null);
                    // The row's view id is its index in the speaker array.
                    speakerLayout.setId(i);
                    ImageView speakerIcon = (ImageView) speakerLayout.findViewById(R.id.imageViewSessionSpeakerIcon);
                    TextView speakerName = (TextView) speakerLayout.findViewById(R.id.txtSessionSpeakerName);
                    TextView speakerDesignation = (TextView) speakerLayout.findViewById(R.id.txtSessionSpeakerSpecialization);
                    View viewSpeakerRow = speakerLayout.findViewById(R.id.viewSessionSpeakerRow);

                    String name = speaker.has("name") ? speaker.getString("name") : "";
                    String designation = speaker.has("designation") ? speaker.getString("designation") : "";
                    String imageUrl = speaker.has("image") ? speaker.getString("image") : "";

                    speakerName.setText(name);
                    speakerDesignation.setText(designation);
                    loadImage(imageUrl, speakerIcon);
                    speakerIcon.setTag(i);

                    speakerListLayout.addView(speakerLayout);

                    speakerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SessionActivity.this, SpeakerProfile.class);
                            intent.putExtra("profile", speaker.toString());
                            startActivity(intent);
                        }
                    });

                    // Only the last row hides its divider, so dividers appear between rows but not
                    // after the final one.
                    if (i == speakersArray.length() - 1) {
                        viewSpeakerRow.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            speakerTables.close();
        }
    }

    /**
     * Fits as many 120dp tiles as the screen width minus 10dp allows, using integer division.
     * Example: 1080px wide at density 3 gives (1080−30)/360 = 2. Rows at indices 0..2 can then be
     * drawn, and index 3 stops the loop and shows "View all". The current user is never drawn as a
     * tile and instead changes the count text. A null array, an empty array or a malformed entry
     * hides the card and shows the no-result text.
     */
    private void showAttendingPeople(JSONArray attendingPeopleArray) {
        if (attendingPeopleArray != null) {
            try {
                if (attendingPeopleArray.length() > 0) {
                    int maxNoOfPeopleToShow = (AppConstant.getScreenWidth(SessionActivity.this) - AppConstant.dpToPx(10, this)) / AppConstant.dpToPx(120, this);
                    LayoutInflater inflater;

                    attendingCountView.setVisibility(View.VISIBLE);
                    attendeeCountView.setVisibility(View.INVISIBLE);

                    // A list holding only the current user gives attendingCount 0, and no tiles
                    // are drawn because the loop below is skipped.
                    if (attendingPeopleArray.length() == 1 && attendingPeopleArray.getJSONObject(0).getString("id").equals(UserDataPreferences.getUserId(this))) {
                        attendingCountView.setText("Only you are attending.");
                        attendingCount = 0;
                    } else {
                        if (attendingPeopleArray.length() == 1) {
                            attendingCountView.setText("1 attending.");
                            attendingCount = 1;
                        } else {
                            attendingCountView.setText(attendingPeopleArray.length() + " attending.");
                            attendingCount = attendingPeopleArray.length();
                            attendingCount = attendingPeopleArray.length();
                        }

                        attendingPeopleLayout.setVisibility(View.VISIBLE);

                        for (int i = 0; i < attendingPeopleArray.length(); i++) {

                            try {
                                final JSONObject jsonObject = attendingPeopleArray.getJSONObject(i);
                                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                if (!UserDataPreferences.getUserId(this).equals(jsonObject.getString("id"))) {

                                    // The limit compares list indices, and the current user's
                                    // position also counts. The loop stops at the first index over
                                    // the limit, so a current user who appears after that point
                                    // does not change the text.
                                    if (i > maxNoOfPeopleToShow) {
                                        viewAllView.setVisibility(View.VISIBLE);
                                        speakerRowView.setVisibility(View.VISIBLE);
                                        Log.d("i", "" + i);
                                        break;
                                    } else {
                                        LinearLayout peopleLayout = (LinearLayout) inflater.inflate(R.layout.session_attending_people_row, null);
                                        peopleLayout.setId(i);
                                        ImageView peopleImage = (ImageView) peopleLayout.findViewById(R.id.imageViewAttendingPeopleImage);
                                        TextView peopleName = (TextView) peopleLayout.findViewById(R.id.txtAttendingPeopleNAme);
                                        String imageUrl = jsonObject.has("image") ? jsonObject.getString("image") : "";
                                        String name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                                        peopleName.setText(name);
                                        loadImage(imageUrl, peopleImage);
                                        peopleImage.setTag(i);
                                        noOfPeopleLayout.addView(peopleLayout);
                                    }
                                } else {
                                    // Replaces the plain count text set above. attendingCount
                                    // leaves out the current user, so updateAttendState later
                                    // produces the same "You and N" wording.
                                    attendingCountView.setText("You and " + (attendingPeopleArray.length() - 1) + " other attending.");
                                    attendingCount = attendingPeopleArray.length() - 1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed entry hides the whole card, but the loop keeps going
                                // for the remaining entries.
                                noResultView.setVisibility(View.VISIBLE);
                                attendingPeopleCard.setVisibility(View.GONE);
                            }

                        }
                    }
                } else {
                    noResultView.setVisibility(View.VISIBLE);
                    attendingPeopleCard.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            attendingPeopleCard.setVisibility(View.GONE);
            // A null list, which happens when attendee data never arrived, hides the card and
            // shows the no-result text.
            attendingPeopleLayout.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title passes through AppConstant.translate. The whole block is skipped when the
            // layout has no toolbar.
            getSupportActionBar().setTitle(AppConstant.translate("Session", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);


        }
    }

    /**
     * Reads event fields by fixed column index, so the order of EventsDbAdapter.getEventCursor's
     * columns must match these numbers. An empty cursor leaves the views as they are. For an empty
     * cursor, the rating read after the block throws CursorIndexOutOfBoundsException and is
     * caught. The cursor is closed here, so the caller must not use it afterwards.
     */
    private void bindEvent(Cursor event, EventsDbAdapter mDbHelper) {

        if (event.getCount() > 0) {
            event.moveToFirst();

            sessionNameView.setText(event.getString(2));
            sessionTimeView.setVisibility(View.GONE);
            // Column 24 is shown with underscores turned into spaces. When more than one place is
            // configured, " -" and column 8 are appended: "Hall_A" with place "Main" and two
            // places gives "Hall A -Main". An empty or null column 24 falls back to column 8
            // alone.
            if (event.getString(24) != null && !event.getString(24).equals("")) {
                if (event.getString(24).contains("_")) {
                    addressView.setText(event.getString(24).replace("_", " ") + (UserDataPreferences.getPlaceCount(this) > 1 ? (" -" + event.getString(8)) : ""));
                } else {
                    addressView.setText(event.getString(24) + (UserDataPreferences.getPlaceCount(this) > 1 ? (" -" + event.getString(8)) : ""));
                }
            } else {
                addressView.setText(event.getString(8));
            }
            eventDate = event.getLong(3);
            startTime = event.getLong(4);
            endTime = event.getLong(5);
            // Ratings and comments are enabled only when column 37 is 0.
            ratingEnabled = event.getInt(37) == 0;
            // Column 13 at 0 shows "Canceled" before any time checks. The strict comparisons leave
            // the label unchanged when the current time equals startTime or endTime exactly: start
            // 1000, end 2000, now 1000 matches no branch.
            if (event.getInt(13) == 0) {
                statusView.setText("Canceled");
            } else if (AppConstant.currentTimeMillis() < startTime) {
                statusView.setText("Not yet Started");
            } else if (AppConstant.currentTimeMillis() > startTime && AppConstant.currentTimeMillis() < endTime) {
                statusView.setText("Started");
            } else if (AppConstant.currentTimeMillis() > endTime) {
                statusView.setText("Completed");
            }
            dateView.setText(AppConstant.formatDate(eventDate));
            timeRangeView.setText(AppConstant.formatTime(startTime) + " - " + AppConstant.formatTime(endTime));
            if (event.getString(6) != null && !event.getString(6).equals("")) {
                descCard.setVisibility(View.VISIBLE);
                String html = event.getString(6);
                // Html.fromHtml treats raw newlines as whitespace, so they are turned into <br> to
                // keep the line breaks. The short and full views get the same text, and only the
                // layout limits the short one.
                if (html.contains("\n")) {
                    html = html.replace("\n", "<br>");
                }
                descView.setText(Html.fromHtml(html));
                fullDescView.setText(Html.fromHtml(html));
                moreButton.setText("More");
            } else {
                descCard.setVisibility(View.GONE);
            }
            if (event.getString(18) != null && !event.getString(18).equals("")) {
                linkCard.setVisibility(View.VISIBLE);
                // linkUrl is set only when the link card is shown, which is the only time the link
                // view has a click listener.
                linkUrl = event.getString(18);
                linkView.setOnClickListener(this);
            } else {
                linkCard.setVisibility(View.GONE);
            }
            // getEventNote opens the events database on each call and returns null when that
            // fails, which hides the note card.
            if (getEventNote() != null && !getEventNote().equals("")) {
                noteCard.setVisibility(View.VISIBLE);
                noteDescView.setText(getEventNote());
            } else {
                noteCard.setVisibility(View.GONE);
            }
            attendanceLocked = event.getInt(14);
            attendState = event.getInt(15);
            // At this point attendingCount is still 0, so the count text reads "Only you are
            // attending." or "0 attending." until attendees load and replace it.
            updateAttendState(event.getInt(15));
            // setAttendVisible enables the attend image from its argument. When attendance is
            // unlocked, that argument depends on whether getSessionIdsForSlot returns any ids for
            // this time slot. The row's visibility itself ends up following canAttend.
            if (event.getInt(14) == 0) {
                setAttendVisible(true);


                if (mDbHelper.getSessionIdsForSlot(this, startTime, endTime, eventDate, currentEventId).size() > 0) {
                    setAttendVisible(true);
                } else {
                    setAttendVisible(false);
                }
            } else {
                setAttendVisible(false);
            }
            // Must be set before the floor-plan checks below, because countFloorPlans matches
            // stored locations against addressId.
            addressId = event.getString(19);
            try {
                // A non-empty "locations" array shows the floor-plan row directly. An empty,
                // missing or unparseable array falls back to the stored locations for addressId.
                locationsArray = new JSONArray(event.getString(event.getColumnIndex("locations")));

                if (locationsArray == null) {

                    updateFloorPlanVisibility();
                } else {
                    if (locationsArray.length() > 0) {
                        floorPlanLayout.setVisibility(View.VISIBLE);
                    } else {
                        updateFloorPlanVisibility();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                updateFloorPlanVisibility();
            } catch (NullPointerException e) {
                e.printStackTrace();
                updateFloorPlanVisibility();
            }

            try {
                // Column 9 holds the speaker id array. If parsing fails, speakersArray keeps its
                // previous value, which is null on the first bind, and no speakers are shown.
                speakersArray = new JSONArray(event.getString(9));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (speakersArray != null) {
                if (speakersArray.length() > 0) {
                    try {
                        speakerCard.setVisibility(View.VISIBLE);
                        showSpeakers(speakersArray);
                    } catch (Exception e) {

                    }
                }
            }
            TextView chairman = (TextView) findViewById(R.id.txtChairman);
            TextView coChairman = (TextView) findViewById(R.id.txtCoChairman);
            TextView convenor = (TextView) findViewById(R.id.txtConvenor);
            TextView coConvenor = (TextView) findViewById(R.id.txtCoConvenor);
            TextView moderator = (TextView) findViewById(R.id.txtModerator);
            LinearLayout chairmanLayout = (LinearLayout) findViewById(R.id.chairmanLayout);
            LinearLayout coChairmanLayout = (LinearLayout) findViewById(R.id.coChairmanLayout);
            LinearLayout convenorLayout = (LinearLayout) findViewById(R.id.convenorLayout);
            LinearLayout coConvenorLayout = (LinearLayout) findViewById(R.id.coConvenorLayout);
            LinearLayout moderatorLayout = (LinearLayout) findViewById(R.id.moderatorLayout);

            // Columns 28, 29, 26, 27 and 30 each fill one role row. An empty string hides that
            // row.
            if (!event.getString(28).equals("")) {
                chairmanLayout.setVisibility(View.VISIBLE);
                chairman.setText(event.getString(28));
            } else {
                chairmanLayout.setVisibility(View.GONE);
            }

            if (!event.getString(29).equals("")) {
                coChairmanLayout.setVisibility(View.VISIBLE);
                coChairman.setText(event.getString(29));
            } else {
                coChairmanLayout.setVisibility(View.GONE);
            }

            if (!event.getString(26).equals("")) {
                convenorLayout.setVisibility(View.VISIBLE);
                convenor.setText(event.getString(26));
            } else {
                convenorLayout.setVisibility(View.GONE);
            }

            if (!event.getString(27).equals("")) {
                coConvenorLayout.setVisibility(View.VISIBLE);
                coConvenor.setText(event.getString(27));
            } else {
                coConvenorLayout.setVisibility(View.GONE);
            }

            if (!event.getString(30).equals("")) {
                moderatorLayout.setVisibility(View.VISIBLE);
                moderator.setText(event.getString(30));
            } else {
                moderatorLayout.setVisibility(View.GONE);
            }
        }


        try {
            // Runs outside the count check, so it is attempted even for an empty cursor.
            // ratingsJsonArray stays null when the column is missing, unparseable or unreadable.
            ratingsJsonArray = new JSONArray(event.getString(34));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        event.close();

        // moreButton starts unselected with "More", so this delayed click selects it and switches
        // to the full description with "Hide". The click also sends a "Description" analytics
        // event.
        moreButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreButton.performClick();
            }
        }, 500);


    }

    /**
     * Shows the floor-plan row only when a stored location with this event's addressId has layout
     * details.
     */
    private void updateFloorPlanVisibility() {
        if (countFloorPlans() > 0) {
            floorPlanLayout.setVisibility(View.VISIBLE);
        } else {
            floorPlanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first two statements apply the argument, but the row's final visibility is decided by
     * canAttend alone, whatever the argument.
     */
    private void setAttendVisible(boolean visibility) {
        attendingImage.setEnabled(visibility);
        attendingLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (canAttend) {
            attendingLayout.setVisibility(View.VISIBLE);
        } else {
            attendingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes globalLayoutListener from the description's tree observer when the screen is
        // destroyed.
        descView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen. Every item returns true, so no item is
        // passed on to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return true;

    }

    @Override
    public void onClick(View view) {
        // One listener for all clickable views, chosen by view id. Most branches send an analytics
        // event before acting.
        switch (view.getId()) {
            case R.id.btnDescMore:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Description")
                        .setLabel("submit")
                        .build());
                // The button's selected state records which description view is showing, so each
                // click swaps the two views and the label.
                if (moreButton.isSelected()) {
                    moreButton.setSelected(false);
                    moreButton.setText("More");
                    fullDescView.setVisibility(View.GONE);
                    descView.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setSelected(true);
                    moreButton.setText("Hide");
                    fullDescView.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.GONE);
                }
                break;
            case R.id.linearLayoutNotes:
                Intent intent = new Intent(this, EventNotesActivity.class);
                intent.putExtra("eventId", currentEventId);
                intent.putExtra("eventId", currentEventId);
                // The trimmed session name shown on screen is passed along with the event id.
                // isAddNotes is set to true.
                intent.putExtra("eventName", sessionNameView.getText().toString().trim());
                intent.putExtra("isAddNotes", true);
                startActivity(intent);
                break;

            case R.id.commentShowHide:
                toggleComments();
                break;
            case R.id.speakerShowHide:
                toggleSpeakers();
                break;
            case R.id.imgSendComment:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Comment And Rating")
                        .setLabel("submit")
                        .build());
                // The keyboard is hidden before any check. Sending needs a network connection and
                // non-blank text, and the trimmed text is what is submitted.
                AppConstant.hideKeyboard(this, commentEditText);
                if (AppConstant.isNetworkAvailable(this)) {
                    if (!commentEditText.getText().toString().trim().isEmpty()) {
                        submitComment(commentEditText.getText().toString().trim());
                    } else {
                        Toast.makeText(this, "Please Add Comment", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Cannot add Comment in Offline mode.\nPlease check your Internet Connection.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linearLayoutSessionQA:
                Intent QAIntent = new Intent(SessionActivity.this, QuestionAnswerActivity.class);
                // Empty when updateQaAccess found no open category for this event, though the row
                // is hidden in that case.
                QAIntent.putExtra("categoryId", categoryId);
                startActivity(QAIntent);

                break;

            case R.id.linearLayoutSessionAttending:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Attend")
                        .setLabel("submit")
                        .build());
                final EventsDbAdapter db = new EventsDbAdapter(this);
                // A locked session (non-zero) ignores the tap. The new state is the opposite of
                // the current one: attendState 1 gives attendSession(0, true), and 0 gives
                // attendSession(1, false).
                if (attendanceLocked == 0) {
                    boolean willAttend = attendState != 0;
                    try {
                        db.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {


                        // Coming from My Agenda, the agenda list and every day fragment are
                        // reloaded after the change. Otherwise, when day fragments exist, the
                        // change happens only if fragPosition is not -1, and then only that
                        // fragment reloads. With no fragments, the change is made without any
                        // reload.
                        if (isMyAgenda) {
                            attendSession(attendState != 0 ? 0 : 1, willAttend);
                            MyAgenda.instance.loadEvents();
                            try {
                                for (int i = 0; i < AppConstant.dayFragments.size(); i++) {
                                    AppConstant.dayFragments.get(i).loadData(AppConstant.dayFragments.get(i).dayIndex);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (AppConstant.dayFragments.size() > 0) {
                                if (fragPosition != -1) {
                                    attendSession(attendState != 0 ? 0 : 1, willAttend);

                                    AppConstant.dayFragments.get(fragPosition).loadData(AppConstant.dayFragments.get(fragPosition).dayIndex);

                                }

                            } else {
                                attendSession(attendState != 0 ? 0 : 1, willAttend);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    db.close();
                }
                break;
            case R.id.linearLayoutSessionComment:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Comment View")
                        .setLabel("submit")
                        .build());
                break;
            case R.id.linearLayoutSessionFloorPlan:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Floor Plan")
                        .setLabel("submit")
                        .build());
                // Prefers the images whose ids match the event's own locations. If there are none,
                // it passes addressId when that address has layout details, and otherwise shows a
                // toast. filterFloorPlans is computed twice on the success path.
                if (filterFloorPlans(locationsArray).length() > 0) {
                    Intent intentFloor = new Intent(this, FloorPlan.class);
                    intentFloor.putExtra("imageArray", filterFloorPlans(locationsArray).toString());
                    startActivity(intentFloor);
                } else if (countFloorPlans() > 0) {
                    Intent intentFloor = new Intent(this, FloorPlan.class);
                    intentFloor.putExtra("address_id", addressId);
                    startActivity(intentFloor);
                } else {
                    AppConstant.showToast(this, "Floor plan not available");
                }
                break;
            case R.id.txtSessionViewAll:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("View All Attending Friends")
                        .setLabel("submit")
                        .build());

                Intent mIntent = new Intent(this, SessionDisplayAttendingPeople.class);
                // attendingUsers holds the contact-filtered attendee list that the background task
                // stored. It is null until that task has run.
                mIntent.putExtra("data", attendingUsers.toString());
                startActivity(mIntent);
                break;
            case R.id.txtLink:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Open Url of event to see details from Website")
                        .setLabel("submit")
                        .build());

                AppConstant.openUrl(this, linkUrl);
                break;
            default:
                break;

        }
    }

    /**
     * Used both to post a comment and, with null, to sync comments. It first reads the newest
     * stored createdAt for the event (1 if the database fails) so CommentTask can ask for entries
     * after it. On success with a true "flag", every item in data.list is saved, and the list is
     * reloaded from the database and scrolled to the end. A failure shows the error toast for sync
     * calls too.
     */
    private void submitComment(final String comment) {
        long latestCreatedAt = 1;
        if (commentDbAdapter == null) {
            commentDbAdapter = new CommentDbAdapter(this);
        }
        try {
            commentDbAdapter.open();
            latestCreatedAt = commentDbAdapter.getLatestCreatedAt(currentEventId);
            commentDbAdapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        new CommentTask(this, comment, latestCreatedAt, UserDataPreferences.getConfId(this), currentEventId, comment != null, new OnApiCalled() {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    if (comment != null) {
                        // Shown only for a real submission; the null sync call stays silent.
                        Toast.makeText(SessionActivity.this, "Question successfully submitted.", Toast.LENGTH_LONG).show();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (JSONData.getBoolean(jsonObject, "flag")) {
                            JSONArray commentArray = JSONData.getJSONObject(jsonObject, "data").getJSONArray("list");


                            if (commentDbAdapter == null) {
                                commentDbAdapter = new CommentDbAdapter(SessionActivity.this);
                            }
                            try {
                                commentDbAdapter.open();
                                for (int i = 0; i < commentArray.length(); i++) {
                                    commentDbAdapter.saveComment(commentArray.getJSONObject(i));
                                }
                                commentDbAdapter.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            comments.clear();
                            loadComments();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when the response flag is false or the JSON fails to parse, so the
                    // input is cleared whenever the request succeeds.
                    commentEditText.getText().clear();
                    scrollCommentsToBottom();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

                try {
                    Toast.makeText(SessionActivity.this, "An error occurred.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears and refills the list that the adapter already holds, from the comments stored for
     * this event and user. With no comments, the card is hidden instead of notifying the adapter.
     */
    private void loadComments() {
        comments.clear();
        if (commentDbAdapter == null) {
            commentDbAdapter = new CommentDbAdapter(this);
        }

        try {
            commentDbAdapter.open();
            comments.addAll(commentDbAdapter.getComments(currentEventId, UserDataPreferences.getUserId(this), null));
            commentDbAdapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (comments.size() > 0) {
            commentCardView.setVisibility(View.VISIBLE);
            commentAdapter.notifyDataSetChanged();
        } else {
            commentCardView.setVisibility(View.GONE);
        }
    }

    private void scrollCommentsToBottom() {
        if (comments.size() > 0) {
            // The last index is the item count minus one. The size check prevents scrolling to -1
            // on an empty list.
            commentRecycler.smoothScrollToPosition(commentRecycler.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Sets AppConstant.refreshEvents so other screens reload. A null result from
     * findConflictingEventIds blocks the change with "Cannot Attend", but an empty list still
     * proceeds. Online, WillAttendTask is started and the stored synced flag is 0; offline it
     * stays 1. Each returned id then has its seats adjusted: false when newState is 0, true
     * otherwise.
     */
    private void attendSession(int newState, boolean willAttend) {
        AppConstant.refreshEvents = true;
        EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
        try {
            eventsDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<String> conflictingEventIds = eventsDbAdapter.findConflictingEventIds(startTime, endTime, eventDate, currentEventId);
        if (conflictingEventIds != null) {
            updateAttendState(newState);
            int isSynced = 1;
            if (AppConstant.isNetworkAvailable(this)) {
                (new WillAttendTask(this, willAttend, currentEventId)).execute();
                isSynced = 0;
            }
            eventsDbAdapter.setAttendingAndSynced(currentEventId, newState, isSynced);

            for (int i = 0; i < conflictingEventIds.size(); i++) {
                if (newState == 0) {
                    eventsDbAdapter.adjustAvailableSeats(conflictingEventIds.get(i), false);
                } else {
                    eventsDbAdapter.adjustAvailableSeats(conflictingEventIds.get(i), true);
                }
            }
        } else {
            AppConstant.showToast(this, "Cannot Attend");
        }
        eventsDbAdapter.close();
    }

    /**
     * State 0 shows "Attending" and words the count around the user: attendingCount 3 gives "You
     * and 3  other attending.", and 0 or below gives "Only you are attending.". Any other state is
     * stored as 1 and shows "Attend" with "N attending.".
     */
    private void updateAttendState(int newState) {
        if (newState == 0) {
            attendState = 0;
            attendingImage.setImageResource(R.drawable.icon_agenda_2);
            attendLabelView.setTextColor(getResources().getColor(R.color.actionbar));
            attendLabelView.setText("Attending");

            if (attendingCount == 1) {

                attendingCountView.setText("You and " + attendingCount + "  other attending.");

            } else if ((attendingCount >= 1)) {
                attendingCountView.setText("You and " + attendingCount + "  other attending.");
            } else {
                attendingCountView.setText("Only you are attending.");
            }
        } else {
            attendState = 1;
            attendingImage.setImageResource(R.drawable.icon_agenda_1);
            attendLabelView.setTextColor(getResources().getColor(R.color.gray));
            attendLabelView.setText("Attend");

            if (attendingCount == 1) {
                attendingCountView.setText(attendingCount + " attending.");
            } else {
                attendingCountView.setText(attendingCount + " attending.");
            }

        }
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        if (!imageUrl.equals("")) {
            ImageLoader.getInstance().displayImage("http://api.events.example:1344/" + imageUrl, imageView, imageOptions);

        } else {
            imageUrl = "drawable://" + R.drawable.icon_user;
            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);

        }
    }

    /**
     * Opens the database, binds the event, then closes the database. bindEvent has to run first
     * because it sets ratingEnabled, which this method checks next. When enabled, stored comments
     * are shown at once, submitComment(null) syncs newer ones, and ratings are read from the
     * database.
     */
    public void loadEvent() {
        EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
        try {
            eventsDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Cursor event = eventsDbAdapter.getEventCursor(currentEventId);
        bindEvent(event, eventsDbAdapter);
        eventsDbAdapter.close();

        if (UserDataPreferences.isIplActive(this) && ratingEnabled) {
            commentCardView.setVisibility(View.VISIBLE);
            addCommentCard.setVisibility(View.VISIBLE);
            ratingPage = 1;
            loadComments();
            submitComment(null);
            refreshRatings();
        } else {
            commentCardView.setVisibility(View.GONE);
            addCommentCard.setVisibility(View.GONE);
        }
    }

    private void fetchEventDetail() {
        // Offline, nothing is requested, so onEventLoaded never runs and neither attendees nor
        // server ratings load.
        if (AppConstant.isNetworkAvailable(this)) {
            new GetEventDetail(SessionActivity.this, this).execute(currentEventId);
        }
    }

    /**
     * On Marshmallow and above without READ_CONTACTS, it either shows a rationale snackbar whose
     * button asks for the permission, or asks directly. With the permission, or on older versions,
     * it goes straight to loading attendees.
     */
    private void requestContactsPermission() {
        if (AppConstant.isMarshmallowOrAbove()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(SessionActivity.this,
                        Manifest.permission.READ_CONTACTS)) {
                    Snackbar.make(sessionNameView, "Contact permission required to show Attendees.",
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(SessionActivity.this,
                                            new String[]{Manifest.permission.READ_CONTACTS},
                                            permissionRequestCode);
                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            permissionRequestCode);
                }
            } else {
                loadAttendingPeople();
            }
        } else {
            loadAttendingPeople();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // On a grant, the request method runs again; this time it finds the permission held
            // and loads the attendees.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestContactsPermission();
            } else {
                Toast.makeText(this, "Until you grant the permission, we cannot show Attendees.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRatingUpdated(boolean status, int noOfStars) {
        // Both arguments are ignored; any rating change reloads the whole rating list from the
        // database.
        refreshRatings();
    }

    /**
     * Reads the "data" object from the server body and stores averageRatings (flag false) and
     * userRatings (flag true) for this event. Parse or database errors skip the saving but not
     * what follows. attendedUsers becomes an empty array when the body could not be parsed. The
     * method then starts the contacts-permission flow and refreshes the ratings.
     */
    @Override
    public void onEventLoaded(String rattingBody) {
        if (ratingDbAdapter == null) {
            ratingDbAdapter = new RatingDbAdapter(this);
        }
        JSONObject jsonObject = null;
        try {

            jsonObject = JSONData.getJSONObject(new JSONObject(rattingBody), "data");

            ratingDbAdapter.open();

            ratingDbAdapter.saveRatingUsers(currentEventId, JSONData.getJsonArray(jsonObject, "averageRatings"), false);
            ratingDbAdapter.saveRatingUsers(currentEventId, JSONData.getJsonArray(jsonObject, "userRatings"), true);
            ratingDbAdapter.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        attendedUsersArray = new JSONArray();
        attendedUsersArray = jsonObject == null ? new JSONArray() : JSONData.getJsonArray(jsonObject, "attendedUsers");
        requestContactsPermission();
        refreshRatings();
    }

    /**
     * Runs the attendee filter on the thread pool. It does nothing while attendedUsersArray is
     * null.
     */
    private void loadAttendingPeople(){
        if(attendedUsersArray!=null){
            new getAttendingPeople().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attendedUsersArray);
        }
    }

    /**
     * Filters server attendees down to people found in the device contacts. The hide-and-spinner
     * step runs before doInBackground, and onPostExecute then shows the result. The filtered list
     * is written to the attendingUsers field, which the "View all" click also reads.
     */
    private class getAttendingPeople extends AsyncTask<JSONArray, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the count texts, the no-result text and the "View all" link, and shows the
            // progress bar while matching runs.
            attendingCountView.setVisibility(View.GONE);
            attendeeCountView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            viewAllView.setVisibility(View.GONE);
            speakerRowView.setVisibility(View.GONE);
        }


        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            attendingUsers = jsonArrays[0];
            JSONArray matchedUsers = new JSONArray();
            // Keep only attendees whose cell number matches a phone number in the device contacts
            // (compared on the last 10 digits).
            if (attendingUsers != null) {
                if (attendingUsers.length() > 0) {
                    final ArrayList<String> contacts = getContactPhones();
                    if (contacts.size() > 0) {
                        for (int i = 0; i < attendingUsers.length(); i++) {
                            try {
                                JSONObject userObject = attendingUsers.getJSONObject(i);
                                String userCell = JSONData.getString(userObject, "cell");
                                for (int j = 0; j < contacts.size(); j++) {
                                    // Contacts with at least 10 characters are compared on their
                                    // last 10, and shorter ones whole. Example: contact "+1 555
                                    // 123 4567" is stored as "+15551234567", and its last 10,
                                    // "5551234567", matches cell "5551234567". A null cell never
                                    // matches. The break adds each user at most once.
                                    String cell = userCell != null ? (contacts.get(j).length() >= 10 ? contacts.get(j).substring(contacts.get(j).length() - 10) : contacts.get(j)) : contacts.get(j);

                                    if (cell.equals(userCell)) {
                                        try {
                                            matchedUsers.put(userObject);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
            // matchedUsers is never null here, so attendingUsers always becomes the filtered list.
            // With no contacts, that list is empty.
            if (matchedUsers != null) {
                attendingUsers = new JSONArray();
                attendingUsers = matchedUsers;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, where it is safe to change the views.
            showMatchedAttendees(aVoid);
        }

        protected void showMatchedAttendees(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // An empty filtered list hides the attendee card.
            if (attendingUsers.length() > 0 && attendingUsers != null) {
                attendingPeopleCard.setVisibility(View.VISIBLE);
                showAttendingPeople(attendingUsers);
            } else {
                attendingPeopleCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless comments and ratings are enabled. It rebuilds eventRatings from the
     * database, using the event's column-34 ratings JSON, then rebinds the list.
     */
    private void refreshRatings() {
        if (UserDataPreferences.isIplActive(this) && ratingEnabled) {
            RatingDbAdapter ratingDbAdapter = new RatingDbAdapter(this);
            try {
                ratingDbAdapter.open();
                if (eventRatings != null) {
                    eventRatings.clear();
                }
                eventRatings = ratingDbAdapter.getEventRatings(currentEventId, ratingsJsonArray);
                ratingDbAdapter.close();
            } catch (SQLException e) {
                e.printStackTrace();
                ratingDbAdapter.close();
            }
            bindRatingList();
        }
    }

    private void bindRatingList() {
        try {

            // A new layout manager and adapter are created on every refresh. The activity is
            // passed as the listener, so a rating change comes back through onRatingUpdated and
            // refreshes again.
            LinearLayoutManager ratingLayoutManager = new LinearLayoutManager(this);
            ratingRecycler.setLayoutManager(ratingLayoutManager);

            RatingTypeAdapter ratingTypeAdapter = new RatingTypeAdapter(this, eventRatings,currentEventId, this);
            ratingRecycler.setAdapter(ratingTypeAdapter);

            ratingRecycler.setNestedScrollingEnabled(false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Counts stored locations, kept as JSON text in preferences under Constants.LOCATIONS, whose
     * id equals addressId and whose layout_details is non-empty. Any exception, including a null
     * addressId, returns the count reached so far, which is usually 0.
     */
    private int countFloorPlans() {
        int count = 0;
        try {
            JSONArray inputLocations = new JSONArray(UserDataPreferences.getString(this, Constants.LOCATIONS));

            if (inputLocations != null) {
                for (int i = 0; i < inputLocations.length(); i++) {
                    JSONObject input3Location = inputLocations.getJSONObject(i);
                    if (addressId.equals(input3Location.getString("id"))) {
                        JSONArray inputFloors = JSONData.getJsonArray(input3Location, "layout_details");
                        if (inputFloors.length() > 0) {
                            count++;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Collects the "path" of every stored layout entry whose id equals the id of an event
     * location. Example: event [{id:"7"}] and stored layout_details
     * [{id:"7",path:"a.png"},{id:"8",path:"b.png"}] give ["a.png"]. A stored location without
     * layout_details, or a null event array, throws; the catch returns the paths gathered so far.
     */
    private JSONArray filterFloorPlans(JSONArray eventFloorPlans) {
        JSONArray imageArray = new JSONArray();
        try {
            JSONArray inputLocations = new JSONArray(UserDataPreferences.getString(this, Constants.LOCATIONS));

            if (inputLocations != null) {
                for (int i = 0; i < inputLocations.length(); i++) {
                    JSONObject input3Location = inputLocations.getJSONObject(i);
                    JSONArray location3FloorPlans = input3Location.getJSONArray("layout_details");
                    for (int j = 0; j < eventFloorPlans.length(); j++) {
                        for (int k = 0; k < location3FloorPlans.length(); k++) {
                            if ((JSONData.getString(eventFloorPlans.getJSONObject(j), "id").equals(JSONData.getString(location3FloorPlans.getJSONObject(k), "id")))) {
                                imageArray.put(JSONData.getString(location3FloorPlans.getJSONObject(k), "path"));
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageArray;
    }

    /**
     * Needs READ_CONTACTS and runs inside the background task. For each contact that has a phone
     * number, it queries that contact's numbers and strips parentheses, hyphens and spaces; a
     * leading "+" and any other characters are kept. On any exception it returns the numbers
     * collected so far.
     */
    public ArrayList<String> getContactPhones() {
        ArrayList<String> contacts = new ArrayList<>();
        try {
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (phoneNo.contains("(")) {
                                phoneNo = phoneNo.replace("(", "");
                            }
                            if (phoneNo.contains(")")) {
                                phoneNo = phoneNo.replace(")", "");
                            }
                            if (phoneNo.contains("-")) {
                                phoneNo = phoneNo.replace("-", "");
                            }
                            if (phoneNo.contains(" ")) {
                                phoneNo = phoneNo.replace(" ", "");
                            }
                            contacts.add(phoneNo);

                        }
                        pCur.close();
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    private void toggleComments() {
        // The arrow icon shows the current state: a down arrow when the comments are collapsed, an
        // up arrow when expanded.
        if (commentRecycler.getVisibility() == View.VISIBLE) {
            commentToggleImage.setImageResource(R.drawable.ic_keyboard_arrow_down);
            commentRecycler.setVisibility(View.GONE);
        } else {
            commentToggleImage.setImageResource(R.drawable.ic_keyboard_arrow_up_black);
            commentRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void toggleSpeakers() {
        // Same pattern as the comment toggle, applied to the speaker rows.
        if (speakerListLayout.getVisibility() == View.VISIBLE) {
            speakerToggleImage.setImageResource(R.drawable.ic_keyboard_arrow_down);
            speakerListLayout.setVisibility(View.GONE);
        } else {
            speakerToggleImage.setImageResource(R.drawable.ic_keyboard_arrow_up_black);
            speakerListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the note text stored for the current event, or null when the events database cannot
     * be opened.
     */
    private String getEventNote() {
        EventsDbAdapter eventsDb = new EventsDbAdapter(this);
        String noteTexts = null;
        try {
            eventsDb.open();
            noteTexts = eventsDb.getNoteText(currentEventId);
            eventsDb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return noteTexts;
    }
}
