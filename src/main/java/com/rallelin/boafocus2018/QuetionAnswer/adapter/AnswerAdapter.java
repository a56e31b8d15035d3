/*
 * Binds each AnswerData to a result row. On every bind it looks up the answer table rows of the
 * question's category and takes the stored user answer and right/wrong flag of that question. The
 * option texts come from the question's own options JSON, keyed by option number. CommonTables is
 * opened in the constructor and kept open for those lookups until close is called; getItemCount
 * hides every row until the questions were answered or the activity is locked.
 */
package com.rallelin.boafocus2018.QuetionAnswer.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.AnswerData;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The results of a quiz below its pages: one row per question with the user's answer and, for a
 * question that has a right answer, the right one and a right/wrong mark. Rows show once the
 * activity is locked (answered before, or just submitted); the answers are read from the answer
 * table, where submitting stores them.
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.RecyclerViewHolder> {

    private ArrayList<AnswerData> answers;
    private QuestionAnswerActivity activity;
    /**
     * Either this or the activity's locked flag makes the rows show.
     */
    private boolean answered;
    /**
     * Whether right/wrong marks are drawn; the right-answer text shows regardless of it.
     */
    private boolean showResult;
    private CommonTables commonTables;

    public AnswerAdapter(ArrayList<AnswerData> answers, QuestionAnswerActivity activity, boolean answered, boolean showResult) {
        this.answers = answers;
        this.activity = activity;
        this.answered = answered;
        this.showResult = showResult;
        // Opened here and used by every bind; the owner must call close once the list is no longer
        // shown.
        commonTables = new CommonTables(activity);
        try {
            commonTables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        commonTables.close();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.answer_list_row, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        AnswerData answer = answers.get(position);
        JSONObject options;
        try {
            // Options that do not parse leave an empty object, so the lookups below run against no
            // keys.
            options = new JSONObject(answer.getOptions());
        } catch (JSONException e) {
            options = new JSONObject();
        }
        holder.questionView.setText((position + 1) + ". " + answer.getQuestion());

        // user_answer and is_right of this question, as stored on submit
        String userAnswer = activity.statusInactive;
        String isRight = activity.statusInactive;
        // A scan over the whole category on each bind; the last row with this question id wins,
        // and with none both values keep the activity's inactive marker.
        Cursor cursor = commonTables.queryAnswers(answer.getCategoryId());
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(answer.getQuestionId())) {
                    userAnswer = cursor.getString(5);
                    isRight = cursor.getString(6);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The inactive marker means no stored answer; any other stored answer is an option key.
        if (activity.statusInactive.equals(userAnswer)) {
            holder.userAnswerView.setText("Your answer : Not answered");
        } else {
            holder.userAnswerView.setText("Your answer : " + JSONData.getString(options, userAnswer));
        }

        // a question without a right answer (rightAnswer 0) is a poll
        if (answer.getRightAnswer() != 0) {
            holder.rightAnswerView.setVisibility(View.VISIBLE);
            // rightAnswer is an int, turned into the string key of the options object.
            holder.rightAnswerView.setText("Right answer : " + JSONData.getString(options, String.valueOf(answer.getRightAnswer())));
        } else {
            holder.rightAnswerView.setVisibility(View.GONE);
        }

        if (showResult && answer.getRightAnswer() != 0) {
            holder.resultImage.setVisibility(View.VISIBLE);
            // The accept icon only when is_right equals the activity's active marker; any other
            // value draws the wrong icon.
            holder.resultImage.setImageResource(activity.statusActive.equals(isRight)
                    ? R.drawable.ic_action_accept : R.drawable.ic_action_wrong);
        } else {
            holder.resultImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until answered or locked; the list shows them once it is notified of the
        // change.
        return answered || activity.locked ? answers.size() : 0;
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView questionView, userAnswerView, rightAnswerView;
        ImageView resultImage;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.txtAnswerQuestion);
            userAnswerView = (TextView) itemView.findViewById(R.id.txtUserAnswer);
            rightAnswerView = (TextView) itemView.findViewById(R.id.txtRightAnswer);
            resultImage = (ImageView) itemView.findViewById(R.id.imgResult);
        }
    }
}
