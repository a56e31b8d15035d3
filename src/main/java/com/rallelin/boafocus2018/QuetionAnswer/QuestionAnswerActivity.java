/*
 * Runs one timed quiz for the category id given in the launching intent, then scores the answers
 * and stores them. onCreate reads the category's JSON and answered flag from CommonTables to
 * decide whether the quiz is locked, untimed, timed until its end time, or refused at once.
 * setupQuestions then loads the questions into a RecyclerView of AnswerAdapter rows and into a
 * ViewPager of QuizPagerFragment pages. submitAnswers is reached from the Next button on the last
 * page, from the countdown's finish, or from a "qaBroadcast" deactivation, and it reads each
 * page's selection and writes the results. The shared locked flag switches back handling, swiping
 * and page rendering into a read-only result mode.
 */
package com.rallelin.boafocus2018.QuetionAnswer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelin.boafocus2018.AsyncTask.SendQuetionAnswerResultTask;
import com.rallelin.boafocus2018.QuetionAnswer.adapter.AnswerAdapter;
import com.rallelin.boafocus2018.QuetionAnswer.quiz.QuizPagerFragment;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.SwipeDirection;
import com.rallelin.boafocus2018.customcontroll.BaseViewPager;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.AnswerData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView blockImage;
    /**
     * Key for every table query in this activity, and compared against the category id carried by
     * deactivation broadcasts.
     */
    String categoryId;
    int questionCount;
    /**
     * Epoch milliseconds at which a timed quiz closes; stays 0 for custom-active categories, and a
     * 0 here means setupQuestions creates no countdown.
     */
    long endTime;
    private Toolbar toolbar;
    /**
     * Set once in onCreate as endTime minus the current time, e.g. an end of 600000 ms with a
     * current time of 300000 ms gives 300000 ms of countdown.
     */
    private long remainingTime;
    private CountDownTimer countDownTimer;
    private Button nextButton;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArrayList<AnswerData> answers;
    private AnswerAdapter answerAdapter;
    private CommonTables tables;
    private TextView okButton;
    private TextView finishLabel;
    private BroadcastReceiver receiver;
    private LinearLayout timesUpLayout;
    private BaseViewPager viewPager;
    private QuizBasePager pagerAdapter;
    /**
     * Tick interval in milliseconds; onTick is empty, so only onFinish has an effect.
     */
    private final long countdownInterval = 1000; // 1 second
    private boolean timerStarted = false;
    /**
     * locked becomes true when the stored flag says the quiz was already answered, or when
     * showResults runs; it lets back and home leave without asking and is passed to every page.
     * answered reflects only the stored flag and goes to AnswerAdapter.
     */
    public boolean locked = false, answered = false;
    int score = 0;
    /**
     * Computed only for locked quizzes, from isDeactivated, and handed to each page as its voted
     * flag.
     */
    private boolean expired = false;
    public final String statusActive = "1";
    public final String statusInactive = "0";

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; each resume builds a new receiver, and
        // unregistering one that was never registered throws.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from calling submitAnswers after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (answerAdapter != null)
            answerAdapter.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only intents flagged is_custom_deactive are acted on, and onCategoryDeactivated then
        // ignores any other category id.
        IntentFilter filter = new IntentFilter("qaBroadcast");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isCustom = intent.getBooleanExtra("is_custom_deactive", false);

                if (isCustom) {
                    onCategoryDeactivated(intent.getStringExtra("categoryId"));
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(QuestionAnswerActivity.this);
        setContentView(R.layout.activity_polls);
        AppConstant.configureActivity(this);
        // This one instance is opened and closed around each query block: here, in setupQuestions,
        // in submitAnswers and in isDeactivated.
        tables = new CommonTables(this);
        categoryId = getIntent().getStringExtra("categoryId");

        try {
            AppConstant.applyWindowSettings(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupToolbar();

        try {
            tables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // applyCursorState reads the category JSON from column 0 and the answered flag from column
        // 2.
        Cursor cursor = tables.queryCategory(categoryId);
        if (cursor.moveToFirst()) {
            applyCursorState(cursor);
        }
        cursor.close();
        tables.close();

        // Large and negative when endTime is 0, but in that case setupQuestions never uses it.
        remainingTime = endTime - System.currentTimeMillis();

        // An already-answered quiz is checked against its time window again, so its pages can be
        // shown as expired.
        if (locked) {
            expired = isDeactivated();
        }

        setupQuestions(endTime);
    }

    private void onCategoryDeactivated(String id) {
        // Deactivation of this category submits whatever is currently selected, labels it as
        // time's up, and closes the activity.
        if (id.equals(categoryId)) {
            submitAnswers(true, true);
        }
    }

    /**
     * A stored flag of 1 marks the quiz answered and locked. Otherwise, a custom-active category
     * runs without a timer. A category whose date window is disallowed, not started, already
     * ended, or has a deactivation time is refused with a toast and finish(). Any other category
     * takes end_time as endTime. Example: allow_date_time true, start 1000, end 5000, now 3000 and
     * deactivation 0 gives endTime 5000. If the JSON fails to parse, endTime stays 0 and locked
     * stays false.
     */
    private void applyCursorState(Cursor cursor) {
        JSONObject json = null;
        try {
            json = new JSONObject(cursor.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            try {
                if (cursor.getInt(2) != 1) {
                    answered = false;
                    if (json.getBoolean("is_custom_active")) {
                        endTime = 0;
                    } else if (!JSONData.getBoolean(json, "allow_date_time") ||
                            JSONData.getLong(json, "start_time") > System.currentTimeMillis() ||
                            JSONData.getLong(json, "end_time") < System.currentTimeMillis() ||
                            JSONData.getLong(json, "deactivation_time") != 0L) {
                        Toast.makeText(QuestionAnswerActivity.this, "Cannot attend Question as it is Deactivated.",
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        endTime = Long.valueOf(json.getString("end_time"));
                    }
                } else {
                    answered = true;
                    locked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation while answers can still be lost, and simply finishes once
        // locked. Returning true consumes the key; other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!locked) {
                confirmExit();
            } else {
                finish();
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow follows the same rule as the back key.
            case android.R.id.home:
                if (!locked) {
                    confirmExit();
                } else {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one AnswerData for each question row, copying the category's type (details column 2)
     * and minutes (column 5) into each. With no rows, answerAdapter is never created, but the
     * timer and pager are still set up.
     */
    private void setupQuestions(long end) {
        blockImage = (ImageView) findViewById(R.id.imgBlock);
        nextButton = (Button) findViewById(R.id.btnNext);
        okButton = (TextView) findViewById(R.id.btnOk);
        viewPager = (BaseViewPager) findViewById(R.id.viewPager);
        finishLabel = (TextView) findViewById(R.id.txtFinishLabel);
        timesUpLayout = (LinearLayout) findViewById(R.id.timesUpLayout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerQue);
        answers = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        try {
            tables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Cursor cursor = tables.queryAnswers(categoryId);
        Cursor cursor2 = tables.queryCategoryDetails(categoryId);

        // Both stay 0 if the details query returns no row.
        int type = 0, mins = 0;

        if (cursor.moveToFirst()) {
            questionCount = cursor.getCount();

            if (cursor2.moveToFirst()) {
                type = cursor2.getInt(2);
                mins = cursor2.getInt(5);
            }

            do {
                AnswerData answer = new AnswerData(cursor.getString(0), cursor.getInt(3),
                        cursor.getString(4), cursor.getString(2), cursor.getString(1), cursor.getInt(6),
                        cursor.getInt(5),type,mins,true);
                answers.add(answer);
            } while (cursor.moveToNext());

            cursor.close();
            cursor2.close();
            tables.close();

            answerAdapter = new AnswerAdapter(answers, this, answered, true);
            recyclerView.setAdapter(answerAdapter);

            // A quiz that was answered before goes straight to result mode, without a Next button.
            if (locked) {
                nextButton.setVisibility(View.GONE);
                showResults();
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            cursor.close();
            cursor2.close();
            tables.close();
        }

        // Only a timed quiz gets a countdown, and it runs for the remainingTime fixed in onCreate.
        if (end != 0) {
            countDownTimer = new MyCountDownTimer(remainingTime, countdownInterval);

            if (!timerStarted) {
                countDownTimer.start();
                timerStarted = true;
            } else {
                countDownTimer.cancel();
                timerStarted = false;
            }
        }

        okButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        setupPager();
    }

    private void setupPager() {
        // While answering, swiping is limited to SwipeDirection.right; locked quizzes keep the
        // pager's default.
        if (!locked)
            viewPager.setAllowedSwipeDirection(SwipeDirection.right);

        pagerAdapter = new QuizBasePager(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps every question page created at once, so each page holds its selection until
        // submitAnswers reads it.
        viewPager.setOffscreenPageLimit(answers.size());
        pagerAdapter.notifyDataSetChanged();

        updateNextLabel();

        registerPageListener();
    }

    private void updateNextLabel() {
        // For example, with 4 answers, item 3 shows "Submit" and items 0 to 2 show "Next".
        nextButton.setText(viewPager.getCurrentItem() == answers.size() - 1 ? "Submit" : "Next");
    }

    /**
     * page is the question being left. A Next-button call (preventSubmit false) uses the current
     * item; an onPageSelected call (true) comes after the pager has moved, so it uses the item
     * before. Example with 3 questions: Next on item 2 gives page 2, the last index, so the
     * answers are submitted; Next on item 0 only scrolls to item 1.
     */
    private void goToNext(boolean preventSubmit) {
        boolean last = false;
        int page = preventSubmit ? viewPager.getCurrentItem() - 1 : viewPager.getCurrentItem();

        if (page == answers.size() - 1) {
            last = true;
        }

        if (!locked && last)
            submitAnswers(false,false);

        scrollToNext(preventSubmit);
    }

    /**
     * Receives goToNext's preventSubmit, so only Next-button calls advance the pager by one; calls
     * from onPageSelected never scroll.
     */
    private void scrollToNext(boolean last) {
        if (viewPager.getCurrentItem() <= answers.size() && !last) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    private void registerPageListener() {
        // Added only while answering; the inner locked check covers a submit that happens later
        // while the listener stays registered.
        if (!locked) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // position is at most size - 1, so page here is at most size - 2 and this path
                    // never submits.
                    goToNext(true);

                    if (!locked)
                        updateNextLabel();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Next is disabled first; submitAnswers then hides it and closes the activity.
            nextButton.setClickable(false);
            nextButton.setText("Time Up");
            submitAnswers(true,true);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(AppConstant.translate("Questions", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * timesUp chooses the label and toast text, and closeActivity finishes the activity at the
     * end. blockImage is shown over the screen, and its taps reach onClick, which only logs them.
     */
    public void submitAnswers(boolean timesUp, boolean closeActivity) {
        blockImage.setVisibility(View.VISIBLE);
        blockImage.setOnClickListener(this);
        // Stops onFinish from triggering a second submit.
        if (countDownTimer != null)
            countDownTimer.cancel();
        score = 0;

        try {
            tables.open();
            try {
                for (int i = 0; i < answers.size(); i++) {
                    // Fetches each page's fragment by position, so the selections are read from
                    // the pages themselves.
                    QuizPagerFragment fragment = (QuizPagerFragment) pagerAdapter.instantiateItem(viewPager, i);
                    int vote = fragment.getSelectedPosition();

                    // A right answer of 0 stores "1" without adding to the score; otherwise the
                    // vote must equal the right answer. Example: right answers 0, 2, 3 and votes
                    // 1, 2, 1 store "1", "1", "0" and give a score of 1.
                    if (answers.get(i).getRightAnswer() == 0) {
                        tables.updateAnswerResult(answers.get(i).getQuestionId(), vote + "", "1");
                    } else if (answers.get(i).getRightAnswer() == vote) {
                        tables.updateAnswerResult(answers.get(i).getQuestionId(), vote + "", "1");
                        score = score + 1;
                    } else {
                        tables.updateAnswerResult(answers.get(i).getQuestionId(), fragment.getSelectedPosition() + "", "0");
                    }
                }

                // showResults sets locked, so from here on the back key, home and the page
                // listener use result behaviour.
                showResults();
                nextButton.setEnabled(false);
                nextButton.setVisibility(View.GONE);

                // syncPendingAnswers in QuestionAnswerFragment later selects category rows holding
                // 1 in column 2 and 0 in column 3, matching the 1 and 0 passed here.
                tables.updateCategoryStats(categoryId, score, 1, 0);

                // The score is posted only when online; otherwise the row is left for
                // syncPendingAnswers.
                if (AppConstant.isNetworkAvailable(QuestionAnswerActivity.this))
                    new SendQuetionAnswerResultTask(score, QuestionAnswerActivity.this, categoryId).execute();

                timesUpLayout.setVisibility(View.VISIBLE);

                if (timesUp) {
                    finishLabel.setText("Time's Up !!!");
                    Toast.makeText(QuestionAnswerActivity.this, "Time's Up !!!", Toast.LENGTH_SHORT).show();
                } else {
                    finishLabel.setText("Submitted.");
                    Toast.makeText(QuestionAnswerActivity.this, "Submitted.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A failure at any step above skips the steps after it, but the tables are still
                // closed below.
                e.printStackTrace();
            }

            tables.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The timer and deactivation paths close the screen; the Next-button path leaves the
        // results on view until Ok is tapped.
        if (closeActivity)
            finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBlock) {
            Log.d("QuestionAnswerActivity", "Clicked");
        } else if (v.getId() == R.id.btnOk) {
            finish();
        } else if (v.getId() == R.id.btnNext) {
            goToNext(false);
        }
    }

    /**
     * Sets locked and asks the answer list to redraw.
     */
    private void showResults() {
        locked = true;
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * Pager with one QuizPagerFragment per question. getItem also writes the lock state, expiry
     * state and 1-based question number into the shared AnswerData.
     */
    public class QuizBasePager extends FragmentPagerAdapter {

        List<QuizPagerFragment> fragments = new ArrayList<>();

        public QuizBasePager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            answers.get(position).setAnswered(locked);
            answers.get(position).setVoted(expired);
            answers.get(position).setQuestionNumber(position + 1);

            // The number given to the fragment is the count of fragments created so far plus one,
            // not position + 1, so it depends on the order of creation; the list only grows.
            fragments.add(QuizPagerFragment.newInstance(answers.get(position), locked, expired,
                    fragments.size() + 1));

            return fragments.get(fragments.size() - 1);
        }

        @Override
        public int getCount() {
            return answers.size();
        }
    }

    /**
     * Shown only while unlocked, and OK finishes without saving. The final setCancelable(true) is
     * the setting in effect.
     */
    private void confirmExit() {
        new AlertDialog.Builder(QuestionAnswerActivity.this)
                .setTitle("Message")
                .setCancelable(false)
                .setMessage("Are you sure you want to exit? Data won't be saved.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Repeats applyCursorState's window test on a fresh read. A custom-active category gives
     * false; one outside its window or deactivated gives true. A failed open, an empty cursor or
     * bad JSON gives false, with the cursor and tables closed first when they were opened.
     */
    private boolean isDeactivated() {
        try {
            tables.open();
            Cursor cursor = tables.queryCategory(categoryId);

            cursor.moveToFirst();
            JSONObject catStr = null;

            try {
                catStr = new JSONObject(cursor.getString(0));

                if (catStr != null) {
                    if (catStr.getBoolean("is_custom_active")) {
                        return false;
                    } else if (!JSONData.getBoolean(catStr, "allow_date_time") ||
                            JSONData.getLong(catStr, "start_time") > System.currentTimeMillis() ||
                            JSONData.getLong(catStr, "end_time") < System.currentTimeMillis() ||
                            JSONData.getLong(catStr, "deactivation_time") != 0L) {
                        return true;
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                tables.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }
}
