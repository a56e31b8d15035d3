/*
 * Shows one quiz question as a pager page: its number, its text, a list of options and a graph
 * icon that appears only after voting. newInstance calls init directly and also stores the
 * AnswerData in the arguments. If the field is empty when the view is created, onCreateView
 * rebuilds it from those arguments before bindViews fills the views. The options list is shared
 * with QuizAdapter. A tap on an option rewrites its selected flags, and getSelectedPosition reads
 * them back.
 */
package com.rallelin.boafocus2018.QuetionAnswer.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.boafocus2018.QuetionAnswer.ViewGraph;
import com.rallelin.boafocus2018.QuetionAnswer.adapter.QuizAdapter;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.RecyclerItemClick;
import com.rallelin.boafocus2018.model.AnswerData;
import com.rallelin.boafocus2018.model.OptionsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizPagerFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView questionView;
    private AnswerData answerData;
    private ArrayList<OptionsModel> options;
    private QuizAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView questionNoView;
    private ImageView graphImage;

    /**
     * init runs here so answerData and options are ready before any view exists; the two flags and
     * mode go only to init.
     */
    public static QuizPagerFragment newInstance(AnswerData answerData, boolean canOpenWithinOnePoll,
                                       boolean showResult, int mode) {
        QuizPagerFragment fragment = new QuizPagerFragment();
        fragment.init(answerData, canOpenWithinOnePoll, showResult, mode);
        // Kept in the arguments too, so a page that the system recreates gets its question back.
        Bundle args = new Bundle();
        args.putSerializable("answerData", answerData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a clone wrapped in PollsTheme makes the layout's views take that
        // theme, whatever the host activity uses.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View mView = localInflater.inflate(R.layout.quiz_ans_main, container, false);
        setHasOptionsMenu(true);
        // After the system recreates the page, the fields are empty, so init runs again from the
        // saved argument with both flags false and mode 0.
        if (answerData == null) {
            init((AnswerData) getArguments().getSerializable("answerData"), false, false, 0);
        }
        // If binding throws, the trace is printed and the partly bound view is still returned.
        try
        {
            bindViews(mView);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return mView;
    }

    public void init(AnswerData answerData, boolean canOpenWithinOnePoll,
                     boolean showResult, int mode)
    {
        this.answerData = answerData;
        this.options = parseOptions(this.answerData.getOptions());

    }

    /**
     * Turns a JSON object string of key to option text into sorted OptionsModel entries; for
     * example {"2":"No","1":"Yes"} gives [1:"Yes", 2:"No"]. On a JSONException it returns whatever
     * was added before the failure, which is empty if the string itself was unparsable.
     */
    private ArrayList<OptionsModel> parseOptions(String optionSet)
    {
        ArrayList<OptionsModel> nchangeptions = new ArrayList<>();
        try
        {
            JSONObject obj = new JSONObject(optionSet);
            ArrayList<String> keys = new ArrayList<>();
            keys = collectKeys(obj, keys);
            for (String key: keys)
            {
                OptionsModel option = new OptionsModel();
                option.setKey(key);
                option.setOptionText(JSONData.getString(obj, key));
                // Keys are compared as integers with the stored answers: the right answer is
                // marked selected once voted, and the user's own answer is marked checked once
                // answered.
                if (answerData.getVoted() && answerData.getRightAnswer() == Integer.parseInt(key))
                {
                    option.setSelected(true);
                }
                if (answerData.getAnswered() && answerData.getUserAnswer() == Integer.parseInt(key))
                {
                    option.setChecked(true);
                }
                nchangeptions.add(option);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nchangeptions;
    }

    private ArrayList<String> collectKeys(JSONObject json, ArrayList<String> keys)
    {
        Iterator<String> nameItr = json.keys();
        while(nameItr.hasNext()) {
            keys.add(nameItr.next());
        }
        // This is a string sort, not a numeric one, so keys "1", "2", "10" come out as "1", "10",
        // "2".
        Collections.sort(keys);
        return keys;
    }

    private void bindViews(View mView)
    {
        recyclerView = (RecyclerView) mView.findViewById(R.id.recylerQuiz);
        questionNoView = (TextView) mView.findViewById(R.id.txtQuestionNo);

        questionView = (TextView) mView.findViewById(R.id.txtQuestion);
        graphImage = (ImageView) mView.findViewById(R.id.imageViewGraph);
        questionView.setText(answerData.getQuestion());
        questionNoView.setText(String.valueOf(answerData.getQuestionNumber()));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Single choice: every option's selected flag is cleared, then only the tapped index is
        // set, and the whole list redraws.
        adapter = new QuizAdapter(options, answerData.getAnswered(), new RecyclerItemClick() {
            @Override
            public void onRecyclerItemClick(int index, int position) {
                for (int i = 0; i < options.size(); i++)
                {
                    options.get(i).setSelected(false);
                }
                options.get(index).setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The graph icon is only offered for a question that has been voted on.
        if (answerData.getVoted())
        {
            graphImage.setVisibility(View.VISIBLE);
        }
        else
        {
            graphImage.setVisibility(View.GONE);
        }
        graphImage.setOnClickListener(this);
    }

    /**
     * Returns a 1-based index of the first selected option, or 0 when none is selected; for
     * example, a selection at list index 2 gives 3.
     */
    public int getSelectedPosition()
    {
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++)
        {
            if (options.get(i).isSelected())
            {
                selectedIndex = i + 1;
                break;
            }
        }
        return selectedIndex;
    }

    @Override
    public void onClick(View view) {

        // The graph screen needs the network, so without it only the no-internet alert is shown.
        // The extras carry the question and category ids, with the category under the key
        // "categotyId" as spelled, and position 0.
        if (AppConstant.isNetworkAvailable((Context) getActivity()))
        {
            Intent graph_data = new Intent(getActivity(), ViewGraph.class);
            graph_data.putExtra("questionId", answerData.getQuestionId());
            graph_data.putExtra("categotyId", answerData.getCategoryId());
            graph_data.putExtra("position",  0);
            getActivity().startActivity(graph_data);
        }
        else
        {
            AppConstant.showNoInternetAlert(getActivity());
        }
    }
}
