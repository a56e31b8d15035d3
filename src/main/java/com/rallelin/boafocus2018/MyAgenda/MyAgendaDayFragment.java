/*
 * Shows the sessions the user attends on one day, grouped under a header row per start time, and
 * filters them by title from the search box. onCreateView wires the views, reads the "fragmentNo"
 * argument that picks which attending date to show, builds the adapter over displayedEvents and
 * then calls loadEvents. loadEvents fills allEvents and displayedEvents from the database, and the
 * search listener rebuilds displayedEvents from allEvents on every keystroke. Every change ends in
 * refreshViewState, which needs the adapter and views to exist, so loadEvents must only run after
 * onCreateView has created them.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

public class MyAgendaDayFragment extends Fragment{

	TextView noResultText;
	ProgressBar progressBar;
	public MyAgendaDayAdapter adapter;

	public RelativeLayout layoutBottom;
	public ArrayList<EventDataItems> displayedEvents;
	public ArrayList<EventDataItems> allEvents;
	RecyclerView recyclerEvents;
	private SearchView searchView;
	int fragmentNo = 0;
	private Activity agenda;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.itemSearch).setVisible(true);

		MenuItem searchItem = menu.findItem(R.id.itemSearch);

		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra because filtering already happens as the text
				// changes.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The result is rebuilt from allEvents each time. An empty query restores every
				// row, headers included. A non-empty query keeps only matching type-1 rows, with
				// no headers; for example "Cardio" becomes "cardio" and matches the title
				// "Cardiology Update".
				displayedEvents.clear();
				if(newText.length() == 0) {
					displayedEvents.addAll(allEvents);
				} else {
					newText = newText.toLowerCase(Locale.getDefault());
					for (int i = 0; i < allEvents.size(); i ++) {
						try {
							// header rows (type 0) are never matched by the search
							if (allEvents.get(i).getType() == 0) {
								continue;
							}
							String title = allEvents.get(i).getEventTitle().toLowerCase(Locale.getDefault());
							if (title.contains(newText)) {
								displayedEvents.add(allEvents.get(i));
							}
						}catch (Exception e){
							// A row whose title cannot be read, such as a null title failing in
							// toLowerCase, is printed and skipped, and the loop goes on.
							e.printStackTrace();
						}
					}
				}
				refreshViewState();
				return true;
			}
		});
	}
	/**
	 * Hides the list and shows the no-result text when displayedEvents is empty, for example after
	 * a search that matches nothing; otherwise it does the reverse.
	 */
	protected void refreshViewState(){
		adapter.notifyDataSetChanged();
		if (displayedEvents.size()==0){
			recyclerEvents.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);
		}
		else{
			recyclerEvents.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.event_day, container, false);

		noResultText = (TextView)rootView.findViewById(R.id.txtNoResult);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		noResultText.setVisibility(View.GONE);

		recyclerEvents = (RecyclerView) rootView.findViewById(R.id.recylerEvents);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerEvents.setLayoutManager(layoutManager);

		layoutBottom = (RelativeLayout)rootView.findViewById(R.id.relativelayoutBottom);

		// Indexes the list of attending dates in loadEvents; Bundle.getInt gives 0, the first
		// date, when the key is absent.
		fragmentNo = getArguments().getInt("fragmentNo");
		displayedEvents = new ArrayList<>();
		allEvents = new ArrayList<>();

		agenda = getActivity();
		adapter = new MyAgendaDayAdapter(displayedEvents,agenda,fragmentNo);
		recyclerEvents.setAdapter(adapter);

		loadEvents();
		// Without this call onCreateOptionsMenu is not invoked, so the search box would never get
		// its listener.
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Reads the day's distinct start times, then for each one adds a header row followed by that
	 * time's event rows to both lists, and finally refreshes the view.
	 */
	public void loadEvents(){
		displayedEvents.clear();
		allEvents.clear();
		EventsDbAdapter dbHelpter = new EventsDbAdapter(getActivity());
		try {
			// A failure to open is only printed; the queries below still run.
			dbHelpter.open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<Long> Dates = dbHelpter.getAttendingDates();
		ArrayList<Long> startTimes = new ArrayList<>();
		try {
			// If fragmentNo is past the end of Dates, or the query fails, the exception is logged
			// with fragmentNo. startTimes then stays empty or partial, so at most the rows found
			// so far are shown.
			Cursor startTimesCursor = dbHelpter.getAttendingStartTimesCursor(Dates.get(fragmentNo));
			startTimesCursor.moveToFirst();
			while (!startTimesCursor.isAfterLast()) {
				startTimes.add(startTimesCursor.getLong(0));
				startTimesCursor.moveToNext();
			}
			startTimesCursor.close();
		}catch (Exception e){
			Log.e("Error", "---------------------------->"+fragmentNo);
		}

		// drop duplicate start times, keeping their order
		if(startTimes.size() > 0) {
			// For example start times 900, 900, 1000 become 900, 1000, so each time gets one
			// header.
			LinkedHashSet<Long> hasSet = new LinkedHashSet<>(startTimes);
			startTimes.clear();
			startTimes.addAll(hasSet);
		}

		// The day's events cursor is queried again for every start time, and each pass keeps only
		// rows matching that time.
		for(int j=0; j<startTimes.size();j++) {
			int i= 0;i=j;

			Cursor eventsCursor;
			eventsCursor = dbHelpter.getAttendingEventsCursor(Dates.get(fragmentNo));

			// Header row: the start time as text and the day cursor's row count, for example (0,
			// "1530000000000", 4).
			displayedEvents.add(new EventDataItems(0, String.valueOf(startTimes.get(i)), eventsCursor.getCount()));
			// Headers are separate objects in the two lists, while each event row below is the
			// same object added to both.
			allEvents.add(new EventDataItems(0, String.valueOf(startTimes.get(i)), eventsCursor.getCount()));
			eventsCursor.moveToFirst();
			while (!eventsCursor.isAfterLast()) {
				// the day's cursor holds every start time; only this header's rows go under it
				if (eventsCursor.getLong(5) != startTimes.get(i)) {
					eventsCursor.moveToNext();
					continue;
				}
				// Columns are read by position 0 to 19, so this order must match the column order
				// of the cursor returned by getAttendingEventsCursor.
				EventDataItems items = new EventDataItems();
				items.setType(1);
				items.setConferenceId(eventsCursor.getString(0));
				items.setEventId(eventsCursor.getString(1));
				items.setEventTitle(eventsCursor.getString(2));
				items.setAddress(eventsCursor.getString(3));
				items.setDate(eventsCursor.getLong(4));
				items.setStartTime(eventsCursor.getLong(5));
				items.setEndTime(eventsCursor.getLong(6));
				items.setNewStartTime(eventsCursor.getLong(7));
				items.setNewEndTime(eventsCursor.getLong(8));
				items.setIsAttending(eventsCursor.getInt(9));
				items.setIsCancelled(eventsCursor.getInt(10));
				items.setCanAttend(eventsCursor.getInt(11));
				items.setSpeakers(eventsCursor.getString(12));
				items.setTags(eventsCursor.getString(13));
				items.setHall(eventsCursor.getString(14));
				items.setConvenor(eventsCursor.getString(15));
				items.setCoConvenor(eventsCursor.getString(16));
				items.setChairman(eventsCursor.getString(17));
				items.setCoChairman(eventsCursor.getString(18));
				items.setModerator(eventsCursor.getString(19));
				// Makes one extra database lookup per row, keyed by the event id in column 1.
				items.setHasNotes(dbHelpter.hasSavedNote(eventsCursor.getString(1)));
				// Rank is the index of the start-time group, so rows under the second start time
				// get rank 1.
				items.setRank(i);
				displayedEvents.add(items);
				allEvents.add(items);
				eventsCursor.moveToNext();
			}
			eventsCursor.close();

		}
		// Closed only after every cursor from it has been closed in the loop above.
		dbHelpter.close();
		refreshViewState();
	}
}
