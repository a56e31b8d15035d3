/*
 * Hosts two tabs for opinion polls, pending and answered, in a ViewPager with a TabLayout, and
 * shows a score bar when answers have been submitted. Each resume registers a new receiver for
 * "syncBroadcast" and refreshes the score; onPause unregisters it, so the two calls must stay
 * paired or unregisterReceiver throws. When a sync broadcast arrives, reload detaches and
 * reattaches this fragment, which rebuilds its view, adapter and tabs.
 */
package com.rallelin.boafocus2018.QuetionAnswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.db.CommonTables;

import java.sql.SQLException;

public class QAFrag extends Fragment
{

	public ViewPager viewPager;

	public ViewPagerAdapter pagerAdapter;

	Tracker tracker;
	TabLayout tabLayout;

	private TextView totalScore;

	private RelativeLayout bottomLayout;

	private BroadcastReceiver receiver;

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reload on sync broadcasts
		IntentFilter filterUpdate = new IntentFilter("syncBroadcast");
		// The priority only affects ordered broadcasts; the receiver is replaced with a fresh
		// instance on every resume.
		filterUpdate.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				reload();
			}
		};
		getActivity().registerReceiver(receiver, filterUpdate);

		updateScore();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.itemProfile).setVisible(false);
		menu.findItem(R.id.itemAttachment).setVisible(false);
		menu.findItem(R.id.itemNote).setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.qa_frag, container, false);
		bindViews(view);
		setHasOptionsMenu(true);

		tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
		tracker.setScreenName("Opinion Polls");

		setupTabs();

		return view;
	}

	private void bindViews(View view)
	{
		viewPager = (ViewPager) view.findViewById(R.id.tabevent_viewpager);
		tabLayout = (TabLayout) view.findViewById(R.id.tabevent_tabs);
		totalScore = view.findViewById(R.id.txtTotalScore);

		// The child fragment manager ties the page fragments' lifecycle to this fragment rather
		// than to the activity.
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

		bottomLayout = view.findViewById(R.id.relativelayoutBottom);
	}

	private void updateScore()
	{
		CommonTables tables = new CommonTables(getActivity());
		try
		{
			tables.open();

			// The bar is shown only when answers have been submitted. If open throws, the bar
			// keeps its previous visibility and close is skipped.
			if (tables.hasSubmittedAnswers())
			{
				bottomLayout.setVisibility(View.VISIBLE);
				totalScore.setText(tables.getScoreSummary());
			}
			else
			{
				bottomLayout.setVisibility(View.GONE);
			}

			tables.close();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Detaching and reattaching destroys and recreates this fragment's view, so onCreateView runs
	 * again and the pages reload their data.
	 */
	public void reload()
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.detach(this).attach(this).commit();
	}

	public void setupTabs()
	{
		viewPager.setVisibility(View.VISIBLE);
		// A limit of 2 keeps both pages alive while switching between them, since getCount returns
		// 2.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);

		viewPager.setCurrentItem(0);

		// Keeps the pager in step with taps on tabs; setupWithViewPager already links the two, and
		// this listener replaces the one it installed.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		});
	}

	static class ViewPagerAdapter extends FragmentPagerAdapter
	{
		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Position 0 gives the pending questions page; any other position gives the answered page.
		 */
		@Override
		public Fragment getItem(int position)
		{
			if (position == 0)
			{
				return new QuestionAnswerFragment();
			}
			else
			{
				return new QAAnsweredFrag();
			}
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			if (position == 0)
			{
				return "Yet To Be Answered";
			}
			else
			{
				return "Answered";
			}
		}
	}
}
