/*
 * Lists polls the user has already answered, read from the local database into a static list that
 * a static adapter displays. onCreateView builds the views and creates the list, then loadAnswers
 * fills it; onResume calls loadAnswers again, so the list is refreshed from the database each time
 * the fragment resumes. Because the list, adapter, RecyclerView and empty text are static, all
 * instances share them and the most recent setupViews call owns them. A pull-to-refresh starts a
 * background sync when the network is up, and it is enabled only while the list is scrolled to its
 * top.
 */
package com.rallelin.boafocus2018.QuetionAnswer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.QuetionAnswer.adapter.AnsweredAdapter;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.GuizComparator;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.QuetionAnswerData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class QAAnsweredFrag extends Fragment
{

	public static RecyclerView recyclerView;

	public static TextView emptyText;

	public ProgressBar progressBar;

	/**
	 * Created in setupViews; loadAnswers clears it in place, so the adapter keeps the same list
	 * reference.
	 */
	public static ArrayList<QuetionAnswerData> answers;

	public static AnsweredAdapter adapter;

	private RecyclerView.LayoutManager layoutManager;

	private CommonTables tables;
	private SearchView searchView;
	private Tracker tracker;
	private SwipeRefreshLayout swipeRefresh;

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			loadAnswers();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.itemSearch).setVisible(false);
		// The search item is hidden, yet its listener is still attached and filters the adapter by
		// name as the query text changes.
		searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
		searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				adapter.filterByName(newText);
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		//create ContextThemeWrapper from the original Activity Context with the custom theme
		final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);

		// clone the inflater using the ContextThemeWrapper
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

		// inflate the layout using the cloned inflater, not default inflater
		View view = localInflater.inflate(R.layout.quetion_and_answer, container, false);

		tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
		tracker.setScreenName("Opinion Polls");

		setHasOptionsMenu(true);

		setupViews(view);
		loadAnswers();

		return view;
	}

	/**
	 * Opens the tables, rebuilds the list from every row the category query returns, closes the
	 * cursor and tables, sorts with GuizComparator, then switches between the empty text and the
	 * list. A failed open is only logged, and the query is still attempted.
	 */
	private void loadAnswers()
	{
		tables = new CommonTables(getActivity());
		try
		{
			tables.open();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}

		answers.clear();

		Cursor cursor = tables.queryAllCategories();

		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					addAnswer(cursor);
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		tables.close();

		Collections.sort(answers, new GuizComparator());

		if (answers.size() == 0)
		{
			showEmpty();
		}
		else
		{
			showList();
		}
	}

	/**
	 * Column 0 holds the category JSON and column 2 a flag; only rows whose flag equals 1 are
	 * added. Columns 4, 0, 3 and 5 go straight into the item, while the answer count and result
	 * are looked up by the JSON "id". Any exception, such as a missing boolean key, drops just
	 * that row.
	 */
	private void addAnswer(Cursor data)
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject(data.getString(0));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json != null)
			{
				if (data.getInt(2) == 1)
				{
					int nAnswerCount = tables.getAnswerCount(json.getString("id"));
					int nCategoryResult = tables.getCategoryResult(json.getString("id"));
					long nStartTime = 0;

					JSONObject jCategory = new JSONObject(data.getString(0));
					// Picks which timestamp to sort by: "start_time" when date-time is allowed,
					// "activation_time" for custom activation or deactivation, otherwise
					// "start_time". A missing key gives 0, and an unparsable string leaves 0; for
					// example "1700" becomes 1700.
					if (jCategory.getBoolean("allow_date_time"))
					{
						try
						{
							nStartTime = jCategory.has("start_time") ? Long.valueOf(jCategory.getString("start_time")) : 0;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (jCategory.getBoolean("is_custom_active") || jCategory.getBoolean("is_custom_deactive"))
					{

						try
						{
							nStartTime = jCategory.has("activation_time") ? Long.valueOf(jCategory.getString("activation_time")) : 0;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							nStartTime = jCategory.has("start_time") ? Long.valueOf(jCategory.getString("start_time")) : 0;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					QuetionAnswerData categoryItem = new QuetionAnswerData
							(data.getString(4), data.getString(0), nAnswerCount, data.getInt(2), data.getInt(3), data.getInt(5), nCategoryResult);
					categoryItem.setStartTime(nStartTime);
					answers.add(categoryItem);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setupViews(View view)
	{
		answers = new ArrayList<QuetionAnswerData>();
		recyclerView = view.findViewById(R.id.recyclerQuetionAnswer);

		progressBar = view.findViewById(R.id.progressBar);
		emptyText = view.findViewById(R.id.txtNoResult);
		emptyText.setText("Nothing Answered Yet...");

		progressBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);

		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new AnsweredAdapter(answers, getActivity());
		recyclerView.setAdapter(adapter);

		// Starts disabled; the scroll listener below enables it once the list is at its top.
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.item_swipe_container_list);
		swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		swipeRefresh.setEnabled(false);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				swipeRefresh.setRefreshing(true);
				// On success the sync task runs on the shared thread pool, the global
				// isSyncRunning flag is set, and the spinner is hidden at once instead of waiting
				// for the task.
				if (AppConstant.isNetworkAvailable((Context) getActivity()))
				{
					new GetLastSyncTask(getActivity(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					AppConstant.isSyncRunning = true;
					swipeRefresh.setRefreshing(false);
				}
				else
				{
					swipeRefresh.setRefreshing(false);
					AppConstant.showNoInternetAlert(getActivity());
				}
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, final int dx, final int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// Uses the top edge of the first attached child; a value of 0 or more means the
				// list is at its start, e.g. -12 after scrolling down disables refresh so the
				// gesture scrolls the list instead.
				final int currentFirstVisible = QAAnsweredFrag.recyclerView != null && QAAnsweredFrag.recyclerView.getChildCount() != 0 ? QAAnsweredFrag.recyclerView.getChildAt(0).getTop() : 0;

				swipeRefresh.setEnabled(currentFirstVisible >= 0);
			}
		});
	}

	public void showEmpty()
	{
		recyclerView.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Tells the adapter about changes and then hands it the full list, which it keeps for name
	 * filtering.
	 */
	public void showList()
	{
		recyclerView.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		adapter.setAllItems(answers);
	}
}
