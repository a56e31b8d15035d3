/*
 * Hosts the conference home screen as a fragment with a rotating circular menu that opens each
 * section of the app. onCreateView inflates a themed layout and registers this fragment as the
 * menu's listener, then opens either the agenda or the members area depending on its arguments.
 * While the menu spins, onRotationStart fades out the centre label and puts the plain icons back
 * on positions 0 to 7. onItemSelected fades the centre back in and highlights the chosen icon, and
 * onRotationFinished opens the section at the selected position. Each section opener goes through
 * showFragment, which stacks the new screen over this one using the host activity bound in
 * onAttach.
 */
package com.rallelin.boafocus2018.DashBoardData;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.Community.CommitteMainFragment;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.ContactUs.ContactUsFragment;
import com.rallelin.boafocus2018.Events.EventsFragment;
import com.rallelin.boafocus2018.Exhibitors.ExhibitorsMainFragment;
import com.rallelin.boafocus2018.Location.VenueFragment;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MembersArea.MembersAreaFragment;
import com.rallelin.boafocus2018.QuetionAnswer.QAFrag;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Speakers.SpeakerFragment;
import com.rallelin.boafocus2018.Speakers.SpeakerTabFrag;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.TagsDbAdapter;
import com.rallelin.boafocus2018.loginandupdate.UpdateProfileActivity;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.sql.SQLException;

public class DashBoard extends Fragment implements View.OnClickListener, CircleLayout.OnCenterClickListener, CircleLayout.OnItemClickListener,
        CircleLayout.OnItemSelectedListener, CircleLayout.OnRotationFinishedListener, CircleLayout.OnRotationStartListener {

    /**
     * Static, so one value is shared by every instance and outlives the fragment; onCreateView
     * resets it to the app name each time the view is built.
     */
    public static String currentTitle = "";
    CircleImageView centerImage;
    TextView selectedLabel, selectedText;
    CircleLayout menuLayout;
    /**
     * Stays null when the host is not a MainActivityOld, and then showFragment, the openers that
     * use it and onRotationFinished would throw a NullPointerException.
     */
    MainActivityOld mainActivity;
    /**
     * One fade-in and one fade-out instance are shared by showCenter and hideCenter, and each is
     * started on both the centre image and the label.
     */
    AlphaAnimation fadeIn;
    AlphaAnimation fadeOut;
    private ImageView backgroundImage;
    private ImageView registerImage;
    private Tracker tracker;
    private TagsDbAdapter tagsAdapter;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        bindHostActivity(context);
    }

    // Devices below API 23 only receive the Activity variant
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The SDK check makes sure the Activity overload binds the host only on versions below M;
        // from API 23 the Context overload does the binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bindHostActivity(activity);
        }
    }

    protected void bindHostActivity(Context context) {
        // A host of any other type leaves mainActivity unchanged, usually null.
        if (context instanceof MainActivityOld) {
            mainActivity = (MainActivityOld) context;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu.findItem returns null for an absent id, so the host's options menu must already
        // contain both items or setVisible throws.
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cloning the inflater with the PollsTheme wrapper styles only the views of this layout
        // and leaves the activity's own theme alone.
        LayoutInflater inflaterw = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        // Without this call onCreateOptionsMenu above would never be invoked for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflaterw.inflate(R.layout.dashboard_fragment, container, false);
        initViews(rootView);

        currentTitle= getString(R.string.app_name);
        tagsAdapter = new TagsDbAdapter(getActivity());
        // Same tracker that initViews already stored, fetched again from the application.
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();

        // If there are no arguments, getArguments() is null and the NullPointerException lands in
        // the catch below, so no screen is opened. If "showEvent" is absent, getBoolean returns
        // false and the delegate directory opens (through the menu's gate: unauthenticated users get member access).
        try {
            // This branch reuses the activity's existing eventsFragment instead of building a new
            // one as openAgenda does; if that field is null, the call throws into the catch below.
            if (getArguments().getBoolean("showEvent")) {
                Bundle eventArgs = new Bundle();
                // The eventId is copied as a String and is null when the caller did not supply
                // one.
                eventArgs.putString("eventId", getArguments().getString("eventId"));
                ((MainActivityOld) getActivity()).eventsFragment.setArguments(eventArgs);
                showFragment(((MainActivityOld) getActivity()).eventsFragment, "Agenda");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            } else{
                // For a user who is not authenticated, openMembersArea starts the profile activity
                // instead of showing the directory, and this dashboard stays on screen.
                openMembersArea();
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            }

        } catch (Exception e) {

            // Any failure in either branch, including one thrown inside showFragment, is only
            // logged, and the dashboard view is still returned.
            e.printStackTrace();
        }

        return rootView;
    }

    private void initViews(View rootView) {

        // Both fades run for 300 ms, the same duration as the scale animation in onItemSelected.
        fadeIn = new AlphaAnimation(0f, 1f);
        fadeOut = new AlphaAnimation(1f, 0f);
        fadeIn.setDuration(300);
        fadeOut.setDuration(300);


        ConferenceApplication application= (ConferenceApplication) getActivity().getApplication();
        tracker=application.getTracker();

        backgroundImage = (ImageView) rootView.findViewById(R.id.imageView4);
        registerImage = (ImageView) rootView.findViewById(R.id.imgRegister);
        centerImage = (CircleImageView) rootView.findViewById(R.id.imgCentre);
        menuLayout = (CircleLayout) rootView.findViewById(R.id.main_circle_layout);
        // The register image is the only view routed to onClick; the circle menu reports through
        // the listeners below.
        registerImage.setOnClickListener(this);

        // All five circle menu callbacks come back to this fragment, which drives the fade and
        // icon swapping below.
        menuLayout.setOnItemSelectedListener(this);
        menuLayout.setOnItemClickListener(this);
        menuLayout.setOnRotationFinishedListener(this);
        menuLayout.setOnRotationStartListener(this);
        menuLayout.setOnCenterClickListener(this);

        selectedLabel = (TextView) rootView.findViewById(R.id.txtSelected);
        selectedText = (TextView) rootView.findViewById(R.id.txtSelectedText);
        // The secondary text starts hidden, and showCenter and hideCenter both keep it GONE.
        selectedText.setVisibility(View.GONE);
        // The label starts with the name of whatever item the menu reports as selected; the cast
        // assumes menu children are CircleImageViews.
        selectedLabel.setText(((CircleImageView) menuLayout.getSelectedItem()).getName());

        // Child 0 starts with the highlighted agenda icon, the same image onItemSelected sets for
        // position 0; if there is no child 0 or it has another type, the failure is only logged.
        try {
            ((CircleImageView) menuLayout.getChildAt(0)).setImageResource(R.drawable.icon_agenda_menu_2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        onViewsReady();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are in physical pixels, so the width check below compares raw pixel counts.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Only a screen exactly 1080 pixels wide gets the fixed 499-pixel background height; any
        // other width keeps the height from the layout.
        if (width == 1080) {

            backgroundImage.getLayoutParams().height = 499;


        }
    }

    private void onViewsReady() {


    }


    @Override
    public void onClick(View v) {

        // Clicks from any id other than the register image fall through and do nothing.
        switch (v.getId()) {

            case R.id.imgRegister:
                // The register page opens through AppConstant.openUrl rather than inside this app.
                AppConstant.openUrl(getActivity(), "http://conference.example/");
                break;

        }

    }

    @Override
    public void onItemClick(View view, String name) {

    }

    @Override
    public void onCenterClick(View view, String name) {


    }

    // Rotation finished: open the screen of the item that ended up selected
    @Override
    public void onRotationFinished() {

        View v = menuLayout.getSelectedItem();
        // Positions 0 to 7 must follow the same order as the children and the icon switches below;
        // any other position opens nothing but is still saved afterwards.
        switch (menuLayout.getSelectedItemPosition()) {
            case 0:
                // Passing false gives the "Agenda" title rather than "Fellow Courses".
                openAgenda(false);
                break;
            case 1:
                openSpeakers();
                break;
            case 2:
                openExhibitors();
                break;
            case 3:
                openMembersArea();
                break;

            case 4:
                openQuiz();
                break;

            case 5:
                openCommittee();
                break;
            case 6:
                openVenue();
                break;
            case 7:
                openContactUs();
                break;

        }



        // The selected position is saved to the host activity even when no case above matched.
        mainActivity.saveSelectedDrawerPosition(getActivity(),menuLayout.getSelectedItemPosition());

    }

    // Item selected: show the highlighted icon for that position
    @Override
    public void onItemSelected(View view, String name, int pos) {
        // This shows the center again after onRotationStart() hid it when the rotation started.
        showCenter();
        // The label takes the name the menu passes in, not one read from the view.
        selectedLabel.setText(name);
        // The view grows from 0 to full size on both axes around its own centre (pivot 0.5 of its
        // width and height). With the overshoot interpolator it briefly passes full size before
        // settling, all within 300 ms.
        ScaleAnimation scaleAnimation=new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        view.startAnimation(scaleAnimation);


        // pos is used directly as the child index, so the selected position must equal that item's
        // index in the layout.
        switch (pos) {

            case 0:

                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_agenda_menu_2);
                break;
            case 1:

                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_speaker_2);
                break;
            case 2:

                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_exibitor_2);
                break;
            case 3:

                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_directory_2);
                break;

            case 4:

                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_quiz_2);
                break;

            case 5:

                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_commitee_2);
                break;

            case 6:
                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_vanue_2);
                break;

            case 7:
                ((CircleImageView) menuLayout.getChildAt(pos)).setImageResource(R.drawable.icon_contactus_2);
                break;
        }

    }

    // Rotation started: reset every item to its normal icon
    @Override
    public void onRotationStart() {

        hideCenter();
        // The loop runs over every child, but only indices 0 to 7 have a case, so any further
        // children keep their current image.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {

            switch (i) {
                case 0:

                    CircleImageView agendaItem = ((CircleImageView) menuLayout.getChildAt(i));
                    agendaItem.setImageResource(R.drawable.icon_agenda_menu_1);
                    break;
                case 1:

                    CircleImageView speakerItem = ((CircleImageView) menuLayout.getChildAt(i));
                    speakerItem.setImageResource(R.drawable.icon_speaker_1);

                    break;
                case 2:

                    CircleImageView exhibitorItem = ((CircleImageView) menuLayout.getChildAt(i));
                    exhibitorItem.setImageResource(R.drawable.icon_exibitor_1);

                    break;
                case 3:

                    CircleImageView directoryItem = ((CircleImageView) menuLayout.getChildAt(i));
                    directoryItem.setImageResource(R.drawable.icon_directory_1);

                    break;

                case 4:

                    CircleImageView quizItem = ((CircleImageView) menuLayout.getChildAt(i));
                    quizItem.setImageResource(R.drawable.icon_quiz_1);

                    break;

                case 5:

                    CircleImageView committeeItem = ((CircleImageView) menuLayout.getChildAt(i));
                    committeeItem.setImageResource(R.drawable.icon_commitee_1);
                    break;

                case 6:

                    CircleImageView venueItem = ((CircleImageView) menuLayout.getChildAt(i));
                    venueItem.setImageResource(R.drawable.icon_vanue_1);
                    break;

                case 7:

                    CircleImageView contactItem = ((CircleImageView) menuLayout.getChildAt(i));
                    contactItem.setImageResource(R.drawable.icon_contactus_1);
                    break;

            }
        }


    }

    private void showCenter() {
        // Each animation starts before the view is made visible, so the fade runs as the view
        // appears.
        centerImage.startAnimation(fadeIn);
        selectedLabel.startAnimation(fadeIn);
        centerImage.setVisibility(View.VISIBLE);
        selectedLabel.setVisibility(View.VISIBLE);
        selectedText.setVisibility(View.GONE);
    }

    private void hideCenter() {
        // Clearing first stops a fade-in from showCenter that may still be running, so the
        // fade-out starts from a clean state.
        centerImage.clearAnimation();
        selectedLabel.clearAnimation();
        selectedText.clearAnimation();
        centerImage.startAnimation(fadeOut);
        selectedLabel.startAnimation(fadeOut);
        // INVISIBLE rather than GONE keeps the space of the centre views in the layout while the
        // menu rotates.
        centerImage.setVisibility(View.INVISIBLE);
        selectedLabel.setVisibility(View.INVISIBLE);
        selectedText.setVisibility(View.GONE);

    }


    /**
     * isSpecialAvailable both travels to the new EventsFragment as an argument and picks the
     * title. Every call replaces mainActivity.eventsFragment with a fresh instance, which is the
     * one onCreateView's showEvent path later reuses.
     */
    public void openAgenda(boolean isSpecialAvailable) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Agenda")
                .setAction("Agenda")
                .setLabel("submit")
                .build());
        // This static flag is set to true here and is not reset anywhere in this class.
        AppConstant.isAgendaOpened = true;
        mainActivity.eventsFragment = new EventsFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("isSpecialAvailable", isSpecialAvailable);
        mainActivity.eventsFragment.setArguments(arg);
        showFragment(mainActivity.eventsFragment, isSpecialAvailable ? "Fellow Courses" : "Agenda");
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(false);



    }

    public void openSpeakers() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Speaker Screen")
                .setAction("Speakers")
                .setLabel("submit")
                .build());

        CommonTables db = new CommonTables(getActivity());
        // If open throws, the error is only logged and the query below still runs on the adapter.
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Cursor nativeSpeakers = db.querySpeakersByNative(1);
        // Any row with the native flag set to 1 selects the tabbed speaker screen. With none, a
        // plain list opens with isNative set to 0.
        boolean hasNativeSpeakers = nativeSpeakers.getCount() > 0;
        // The cursor is closed before the database so the count is read while the connection is
        // still open.
        nativeSpeakers.close();
        db.close();
        if (hasNativeSpeakers) {
            showFragment(new SpeakerTabFrag(), "Speakers");
        } else {
            Bundle b = new Bundle();
            b.putInt("isNative", 0);
            SpeakerFragment speakerFrag = new SpeakerFragment();
            speakerFrag.setArguments(b);
            showFragment(speakerFrag, "Speakers");
        }

        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(false);
    }

    public void openExhibitors() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Exhibitors Screeen")
                .setAction("Exhibitors")
                .setLabel("submit")
                .build());

        showFragment(new ExhibitorsMainFragment(), "Exhibitors");
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(false);
    }

    public void openMembersArea() {

        // The event is sent before the authentication check, so both the profile redirect and the
        // directory are counted; openQuiz sends its event only after authentication.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Members Area")
                .setAction("E-Directory")
                .setLabel("submit")
                .build());
        if (!UserDataPreferences.isAuth(getContext())) {
            Intent i = new Intent(getContext(), UpdateProfileActivity.class);
            // The same true extra is sent by openQuiz, so the profile screen gets no way to tell
            // the two entry points apart.
            i.putExtra("isMemberArea",true);
            startActivity(i);

        } else {

            showFragment(new MembersAreaFragment(), "Delegate Directory");
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mainActivity.getSupportActionBar().setHomeButtonEnabled(false);

        }
    }

    public void openQuiz() {
        // Unlike openMembersArea, this path sends no analytics event when it redirects an
        // unauthenticated user.
        if (!UserDataPreferences.isAuth(getActivity())) {

            Intent i = new Intent(getActivity(), UpdateProfileActivity.class);
            i.putExtra("isMemberArea",true);
            startActivity(i);


        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Q & A")
                    .setAction("Question And Answers")
                    .setLabel("submit")
                    .build());
            showFragment(new QAFrag (), "Quiz & Polls");
            ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);

        }

    }

    public void openCommittee() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Organizing Committee")
                .setAction("Community")
                .setLabel("submit")
                .build());
        showFragment(new CommitteMainFragment(), "Organizing Committee");
        ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
    }

    public void openVenue() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Venue Details")
                .setAction("Near By Location")
                .setLabel("submit")
                .build());
        showFragment(new VenueFragment(), "Venue Details");
        ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
    }

    public void openContactUs() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Contact Us Screen")
                .setAction("Contact Us")
                .setLabel("submit")
                .build());
        showFragment(new ContactUsFragment(), "Contact Us");
        ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
    }

    /**
     * Fragtag serves as the saved last-screen name, the back-stack entry name and the action bar
     * title.
     */
    public void showFragment(Fragment fragment, String Fragtag) {
        UserDataPreferences.saveLastFragName(mainActivity, Fragtag);
        FragmentTransaction transaction = this.mainActivity.getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps the dashboard in the container; hiding it and pushing the
        // transaction onto the back stack lets Back pop the new screen and show the dashboard
        // again.
        transaction.add(R.id.nav_contentframe, fragment);
        transaction.hide(this);
        transaction.addToBackStack(Fragtag);
        // commit is asynchronous and, as standard for support fragment transactions, throws
        // IllegalStateException if it runs after the host has saved its state.
        transaction.commit();
        mainActivity.setActionBarTitle(Fragtag);

    }
}
