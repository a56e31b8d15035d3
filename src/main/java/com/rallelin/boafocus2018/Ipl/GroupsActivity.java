package com.rallelin.boafocus2018.Ipl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelin.boafocus2018.AsyncTask.SaveIplRattings;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.IplDbAdapter;
import com.rallelin.boafocus2018.model.IplSpeaker;
import com.rallelin.boafocus2018.model.RatingParams;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * IPL group rating while IPL is active: every group of the iplGrp table with
 * a rating per group parameter (type 1), and each of its speakers with a rating per speaker
 * parameter (type 2). A rating is stored at once as unsynced; Submit sends the unsynced ratings
 * with SaveIplRattings, which closes this screen when the server took them.
 */
public class GroupsActivity extends AppCompatActivity implements View.OnClickListener {

    static final int GROUP_PARAM_TYPE = 1;
    static final int SPEAKER_PARAM_TYPE = 2;

    protected IplDbAdapter dbAdapter;
    private LinearLayout groupsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_ipl_groups);
        AppConstant.configureActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppConstant.translate(getScreenTitle(), this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        groupsLayout = (LinearLayout) findViewById(R.id.layoutGroups);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        dbAdapter = new IplDbAdapter(this);
        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        loadGroups();
    }

    protected String getScreenTitle() {
        return "IPL Groups";
    }

    private void loadGroups() {
        ArrayList<RatingParams> groupParams = dbAdapter.getRatingParamsByType(GROUP_PARAM_TYPE);
        ArrayList<RatingParams> speakerParams = dbAdapter.getRatingParamsByType(SPEAKER_PARAM_TYPE);

        Cursor cursor = dbAdapter.queryAllGroups();
        if (cursor.moveToFirst()) {
            do {
                final String grpId = cursor.getString(0);
                addTitle(cursor.getString(1));
                for (final RatingParams param : groupParams) {
                    Cursor saved = dbAdapter.queryGroupRatingRows(grpId, param.getId());
                    int rating = saved.moveToFirst() ? saved.getInt(3) : 0;
                    saved.close();
                    addRating(param.getName(), rating, new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                            dbAdapter.saveGroupRatingAndClose(grpId, param.getId(), (int) value, 0);
                        }
                    });
                }
                for (final IplSpeaker speaker : dbAdapter.getSpeakersByGroup(grpId)) {
                    addTitle(speaker.getName());
                    for (final RatingParams param : speakerParams) {
                        Cursor saved = dbAdapter.querySpeakerRatingRows(grpId, speaker.getSpeakerId(), param.getId());
                        int rating = saved.moveToFirst() ? saved.getInt(4) : 0;
                        saved.close();
                        addRating(param.getName(), rating, new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                                dbAdapter.saveSpeakerRatingAndClose(grpId, speaker.getSpeakerId(), param.getId(), (int) value, 0);
                            }
                        });
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (groupsLayout.getChildCount() == 0) {
            TextView emptyText = (TextView) findViewById(R.id.txtNoResult);
            emptyText.setText("No groups to rate.");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void addTitle(String title) {
        TextView titleView = (TextView) LayoutInflater.from(this).inflate(R.layout.row_ipl_title, groupsLayout, false);
        titleView.setText(title);
        groupsLayout.addView(titleView);
    }

    private void addRating(String paramName, int rating, RatingBar.OnRatingBarChangeListener listener) {
        View row = LayoutInflater.from(this).inflate(R.layout.row_ipl_rating, groupsLayout, false);
        ((TextView) row.findViewById(R.id.txtIplParam)).setText(paramName);
        RatingBar ratingBar = (RatingBar) row.findViewById(R.id.ratingIpl);
        ratingBar.setRating(rating);
        ratingBar.setOnRatingBarChangeListener(listener);
        groupsLayout.addView(row);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            if (AppConstant.isNetworkAvailable(this)) {
                new SaveIplRattings(this, true).execute();
            } else {
                AppConstant.showNoInternetAlert(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbAdapter.close();
    }
}
