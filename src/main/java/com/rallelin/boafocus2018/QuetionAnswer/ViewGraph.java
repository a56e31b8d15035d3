/*
 * Shows the poll result for one question. onCreate reads the question and category ids from the
 * intent, scans that category's stored answers for rows of the question, and collects the question
 * text, its options JSON and each row's chosen option. showBars then adds one row per option with
 * its vote count and a bar giving its share of the answered votes.
 */
package com.rallelin.boafocus2018.QuetionAnswer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.db.CommonTables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The votes per option of one poll question (extras questionId and categotyId), drawn as bars
 * from the answers the app holds in the answer table.
 */
public class ViewGraph extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_view_graph);
        AppConstant.configureActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppConstant.translate("Poll Results", this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String questionId = getIntent().getStringExtra("questionId");
        // The extra keys must match what the starting screen puts into the intent.
        String categoryId = getIntent().getStringExtra("categotyId");

        CommonTables tables = new CommonTables(this);
        try {
            tables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String question = "";
        JSONObject options = new JSONObject();
        ArrayList<String> votes = new ArrayList<>();
        // All answers of the category; the question is picked out by column 1, and the last
        // matching row's text and options win.
        Cursor cursor = tables.queryAnswers(categoryId);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(questionId)) {
                    question = cursor.getString(2);
                    try {
                        options = new JSONObject(cursor.getString(4));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Column 5 of every matching row counts as one vote for that option key.
                    votes.add(cursor.getString(5));
                }
            } while (cursor.moveToNext());
        }
        // Both are closed before drawing, since showBars uses only the collected values.
        cursor.close();
        tables.close();

        ((TextView) findViewById(R.id.txtGraphQuestion)).setText(question);
        showBars(options, votes);
    }

    private void showBars(JSONObject options, ArrayList<String> votes) {
        LinearLayout graphLayout = (LinearLayout) findViewById(R.id.layoutGraph);
        ArrayList<String> keys = new ArrayList<>();
        Iterator<String> it = options.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Option keys are sorted as strings, which fixes the bar order.
        Collections.sort(keys);

        // "0" is an unanswered question, not a vote
        int total = votes.size() - Collections.frequency(votes, "0");
        for (String key : keys) {
            int count = Collections.frequency(votes, key);
            // Inflated against graphLayout for its layout parameters, then attached by the addView
            // below.
            View row = LayoutInflater.from(this).inflate(R.layout.row_graph, graphLayout, false);
            ((TextView) row.findViewById(R.id.txtGraphOption)).setText(JSONData.getString(options, key));
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressVotes);
            bar.setMax(100);
            // Integer percent of answered votes: votes [1, 2, 1, 0] give total 3, so option 1 gets
            // 2 * 100 / 3 = 66 and option 2 gets 33; with no answered votes every bar is 0.
            bar.setProgress(total == 0 ? 0 : count * 100 / total);
            ((TextView) row.findViewById(R.id.txtGraphVotes)).setText(String.valueOf(count));
            graphLayout.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
