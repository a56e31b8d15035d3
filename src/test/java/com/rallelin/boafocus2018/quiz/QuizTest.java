/*
 * Exercises the quiz and poll screens and IPL group rating under Robolectric, reading and changing
 * StandInServer records directly through records, put and delete. Each test signs in through
 * TestApp as a seeded user, stores that user's record in preferences, marks them authenticated and
 * syncs, so the local tables reflect the server. Quizzes are opened by category id or through the
 * drawer, and choose taps answers on each QuizPagerFragment page. Outcomes are checked in two
 * places: category columns in the local database, read by category(), and result records on the
 * server. TestApp.waitFor covers the asynchronous submits, and idling the main looper's clock
 * drives the quiz countdown.
 */
package com.rallelin.boafocus2018.quiz;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallelin.boafocus2018.Ipl.GroupsActivity;
import com.rallelin.boafocus2018.Ipl.RateGrpActivity;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.QuetionAnswer.QAFrag;
import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerFragment;
import com.rallelin.boafocus2018.QuetionAnswer.ViewGraph;
import com.rallelin.boafocus2018.QuetionAnswer.quiz.QuizPagerFragment;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.TestApp;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.loginandupdate.UpdateProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quiz & polls and IPL group rating, from the drawer of MainActivityOld against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Application context shared with the screens under test, used for preferences, intents and
     * the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Signs in as the seed's user u1, u2 or u3 (each test writes results of its own user) and syncs. */
    private void login(String user) {
        // Checked failures from signing in or fetching the record become an IllegalStateException,
        // so tests need no throws clause.
        try {
            TestApp.signIn();
            UserDataPreferences.saveUserData(app, TestApp.record("users", user));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Authentication is set after the user data is saved; one test clears it again to reach
        // the member access path.
        UserDataPreferences.setAuth(app, true);
        // Syncing last copies server records, such as quiz categories and questions, into the
        // local database the screens read.
        TestApp.sync();
    }

    /**
     * Builds a fresh main screen on each call, clicks each drawer item whose text equals the
     * title, and idles so the resulting fragment change or activity start takes effect; if no item
     * matches, nothing is clicked.
     */
    private MainActivityOld openDrawer(String title) {
        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        ListView list = main.findViewById(R.id.nav_list);
        String[] items = main.getResources().getStringArray(R.array.drawer_items);
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(title)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Linear scan of the server's quizResults, returning the first record for the user and
     * category, or null when there is none.
     */
    private static JsonObject quizResult(String user, String category) {
        for (com.google.gson.JsonElement e : StandInServer.records("quizResults")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("user").getAsString().equals(user) && x.get("category").getAsString().equals(category)) return x;
        }
        return null;
    }

    private QuestionAnswerActivity openQuiz(String categoryId) {
        Intent intent = new Intent(app, QuestionAnswerActivity.class).putExtra("categoryId", categoryId);
        return Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup().get();
    }

    /** Taps option n (1-based) of every question page, in page order; a quick second tap lands while the options rebind. */
    private static void choose(QuestionAnswerActivity quiz, int... options) {
        // page counts only QuizPagerFragment instances in fragment-manager order, so options needs
        // at least one entry per such page.
        int page = 0;
        for (android.support.v4.app.Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof QuizPagerFragment)) continue;
            RecyclerView options1 = f.getView().findViewById(R.id.recylerQuiz);
            // Measuring and laying out at 1000 by 1000 makes the RecyclerView create its view
            // holders, which findViewHolderForAdapterPosition needs; option n maps to position
            // n-1, so choosing 2 then 1 taps positions 1 and 0.
            options1.measure(0, 0);
            options1.layout(0, 0, 1000, 1000);
            View option = options1.findViewHolderForAdapterPosition(options[page++] - 1).itemView;
            option.performClick();
            option.performClick();
        }
    }

    /**
     * Reads one column of the category row from the local database, or null if there is no row;
     * the column name is joined into the SQL, so only fixed names are passed.
     */
    private static String category(String id, String column) {
        CommonTables tables = new CommonTables(RuntimeEnvironment.getApplication());
        try {
            tables.open();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
        Cursor c = tables.database.rawQuery("SELECT " + column + " FROM category WHERE category_id=?", new String[]{id});
        String v = c.moveToFirst() ? c.getString(0) : null;
        // Cursor and database are both closed before returning, so repeated polling inside waitFor
        // does not leave connections open.
        c.close();
        tables.close();
        return v;
    }

    @Test
    public void drawerListsTheQuizzesYetToBeAnswered() {
        login("u3");
        MainActivityOld main = openDrawer("Quiz & Polls");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof QAFrag);
        assertEquals("Quiz & Polls", main.getSupportActionBar().getTitle());
        java.util.List<String> ids = new java.util.ArrayList<>();
        // The list comes from QuestionAnswerFragment's static items, filled when the quiz fragment
        // loads.
        for (com.rallelin.boafocus2018.model.QuetionAnswerData d : QuestionAnswerFragment.items) ids.add(d.getCategoryId());
        assertTrue(ids.containsAll(java.util.Arrays.asList("q1", "q2")));
        RecyclerView list = main.findViewById(R.id.recyclerQuetionAnswer);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void anUnauthenticatedUserIsSentToMemberAccess() {
        login("u3");
        // Clearing authentication after login makes the quiz entry send the user to member access
        // instead.
        UserDataPreferences.setAuth(app, false);
        MainActivityOld main = openDrawer("Quiz & Polls");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isMemberArea", false));
    }

    @Test
    public void answeringAQuizStoresAndPostsTheResultScoredTenRightMinusFiveWrong() {
        login("u2");
        QuestionAnswerActivity quiz = openQuiz("q1");
        choose(quiz, 2, 1); // qq1 right (Stroma), qq2 wrong
        quiz.findViewById(R.id.btnNext).performClick();
        // On the last page the button label changes to "Submit", so a second tap submits.
        assertEquals("Submit", ((TextView) quiz.findViewById(R.id.btnNext)).getText().toString());
        quiz.findViewById(R.id.btnNext).performClick();
        assertEquals("Submitted.", ((TextView) quiz.findViewById(R.id.txtFinishLabel)).getText().toString());
        TestApp.waitFor(() -> "1".equals(category("q1", "answer_submit")));
        JsonObject result = quizResult("u2", "q1");
        // One right and one wrong answer score 10 - 5 = 5.
        assertEquals(5, result.get("score").getAsInt());
        // right_answer stores the number of right answers, here 1.
        assertEquals("1", category("q1", "right_answer"));

        // the countdown was stopped by the submit: its end does not submit again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
        // Idling three days of looper time runs any pending countdown; the stored count is
        // unchanged, so no second submit happened.
        assertEquals("1", category("q1", "right_answer"));

        MainActivityOld main = openDrawer("Quiz & Polls");
        // The list screen shows the submitted score taken from the local data.
        assertEquals("Your Score : 5", ((TextView) main.findViewById(R.id.txtTotalScore)).getText().toString());
    }

    @Test
    public void aQuizTurnedMidwayKeepsItsQuestionsAndSubmits() {
        login("u2");
        Intent intent = new Intent(app, QuestionAnswerActivity.class).putExtra("categoryId", "q1");
        org.robolectric.android.controller.ActivityController<QuestionAnswerActivity> controller =
                Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup();
        // Recreating the activity, as on rotation, must leave every question page with its text,
        // and the quiz then submits with the same score.
        controller.recreate();
        QuestionAnswerActivity quiz = controller.get();
        for (android.support.v4.app.Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuizPagerFragment) {
                assertTrue(((TextView) f.getView().findViewById(R.id.txtQuestion)).getText().length() > 0);
            }
        }
        choose(quiz, 2, 1);
        quiz.findViewById(R.id.btnNext).performClick();
        quiz.findViewById(R.id.btnNext).performClick();
        TestApp.waitFor(() -> "1".equals(category("q1", "answer_submit")));
        assertEquals(5, quizResult("u2", "q1").get("score").getAsInt());
    }

    @Test
    public void theCountdownEndSubmitsWithTimesUp() {
        login("u1");
        long now = System.currentTimeMillis();
        // The category opened a minute ago by the real clock and closes 30 seconds from now, so
        // the countdown has about 30 seconds left.
        JsonObject cat = JsonParser.parseString("{id:'q9',conference:'c1',name:'Quick Quiz',date:'',allow_date_time:true,"
                + "is_custom_active:false,is_custom_deactive:false,start_time:'" + (now - 60000) + "',end_time:'" + (now + 30000) + "'}").getAsJsonObject();
        StandInServer.put("categories", cat);
        StandInServer.put("questions", JsonParser.parseString("{id:'qq9',category_id:'q9',que:'Pick one',ans:'1',option:{'1':'A','2':'B'}}").getAsJsonObject());
        TestApp.sync();
        QuestionAnswerActivity quiz = openQuiz("q9");
        choose(quiz, 1);
        // Advancing 40 seconds passes the end time; the countdown shows the toast, closes the
        // screen and submits the answer already chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("Time's Up !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
        TestApp.waitFor(() -> quizResult("u1", "q9") != null);
        // Option 1 matches the answer "1", so one right answer and no wrong ones score 10.
        assertEquals(10, quizResult("u1", "q9").get("score").getAsInt());
    }

    @Test
    public void aResultMadeOfflineIsResentOnRefreshAndItsVotesShownInTheGraph() {
        login("u1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored once the offline submit has been
        // checked.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        QuestionAnswerActivity quiz = openQuiz("q1");
        choose(quiz, 2, 1);
        quiz.findViewById(R.id.btnNext).performClick();
        quiz.findViewById(R.id.btnNext).performClick();
        // Offline, the result stays local: answer_submit remains "0" and the server has no record.
        assertEquals("0", category("q1", "answer_submit"));
        assertEquals(null, quizResult("u1", "q1"));

        shadowOf(cm).setActiveNetworkInfo(online);
        MainActivityOld main = openDrawer("Quiz & Polls");
        QuestionAnswerFragment yet = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof QuestionAnswerFragment) yet = (QuestionAnswerFragment) f;
        }
        // The pending answer is resent from the "yet to answer" child fragment of the quiz screen.
        yet.syncPendingAnswers(main);
        TestApp.waitFor(() -> "1".equals(category("q1", "answer_submit")));
        assertEquals(1, quizResult("u1", "q1").get("right_ans").getAsInt());
        assertEquals("1", category("q1", "right_answer")); // the stored count is resent, not answer_submit

        Intent graph = new Intent(app, ViewGraph.class).putExtra("questionId", "qq1").putExtra("categotyId", "q1");
        ViewGraph viewGraph = Robolectric.buildActivity(ViewGraph.class, graph).setup().get();
        LinearLayout bars = viewGraph.findViewById(R.id.layoutGraph);
        // qq1's graph has three bars; this user picked option 2, so the second bar shows 1 vote
        // and the first shows 0.
        assertEquals(3, bars.getChildCount());
        assertEquals("0", ((TextView) bars.getChildAt(0).findViewById(R.id.txtGraphVotes)).getText().toString());
        assertEquals("1", ((TextView) bars.getChildAt(1).findViewById(R.id.txtGraphVotes)).getText().toString());
    }

    @Test
    public void iplGroupsAreRatedAndSubmittedWhileIplIsActive() {
        login("u1");
        // With IPL active, the drawer entry opens GroupsActivity, where each row with a RatingBar
        // is rated 4.
        UserDataPreferences.setIplActive(app, true);
        MainActivityOld main = openDrawer("IPL Groups");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), next.getComponent().getClassName());
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, next).setup().get();
        LinearLayout layout = groups.findViewById(R.id.layoutGroups);
        int rated = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            RatingBar bar = layout.getChildAt(i).findViewById(R.id.ratingIpl);
            if (bar != null) {
                bar.setRating(4);
                rated++;
            }
        }
        assertEquals(4, rated); // 2 group parameters, 1 speaker parameter for each of 2 speakers
        // a submit the server refuses (one group is gone there) leaves the screen open and nothing submitted
        JsonObject group = StandInServer.records("iplGroups").get(0).getAsJsonObject();
        // Deleting the first group on the server makes the submit fail, because the ratings name a
        // group the server no longer has.
        StandInServer.delete("iplGroups", group.get("id").getAsString());
        groups.findViewById(R.id.btnSubmit).performClick();
        // The closed progress dialog marks the end of the failed attempt; the screen stays open
        // and the submitted flag stays false.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(groups.isFinishing());
        assertFalse(UserDataPreferences.isIplSubmitted(app));
        // Putting back the same record lets the second submit succeed, finish the screen and set
        // the submitted flag.
        StandInServer.put("iplGroups", group);
        groups.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitFor(groups::isFinishing);
        assertEquals("Successfully Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(UserDataPreferences.isIplSubmitted(app));
        int saved = 0;
        for (com.google.gson.JsonElement e : StandInServer.records("iplRatings")) {
            JsonObject x = e.getAsJsonObject();
            // Counts this user's ratings of 4 on the server; four are expected, one per rated bar.
            if (x.get("user").getAsString().equals("u1") && x.get("rate").getAsInt() == 4) saved++;
        }
        assertEquals(4, saved);
    }

    @Test
    public void afterIplTheRatingFormOpensUntilItIsSubmitted() {
        login("u1");
        // After IPL, the drawer opens RateGrpActivity only while the rating is unsubmitted; once
        // it is marked submitted, nothing is started.
        UserDataPreferences.setIplActive(app, false);
        UserDataPreferences.setIplSubmitted(app, false);
        Intent next = shadowOf(openDrawer("IPL Groups")).getNextStartedActivity();
        assertEquals(RateGrpActivity.class.getName(), next.getComponent().getClassName());
        UserDataPreferences.setIplSubmitted(app, true);
        assertEquals(null, shadowOf(openDrawer("IPL Groups")).getNextStartedActivity());
    }
}
