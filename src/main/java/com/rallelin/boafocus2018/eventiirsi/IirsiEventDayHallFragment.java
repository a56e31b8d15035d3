/*
 * Builds a day page by hand into a LinearLayout: for each hall it queries that day's sessions,
 * adds a header and one row per session, then shows the empty text when nothing was added. Hall
 * names come from the tag table, session status from the current time when the view is built, so
 * the page does not refresh its status on its own. The parent's static hall lists must be filled
 * before this view is created.
 */
package com.rallelin.boafocus2018.eventiirsi;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.db.TagsDbAdapter;
import com.rallelin.boafocus2018.model.TagsModel;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One day page of IirsiEventsHallsFragment: the sessions of day "fragmentNo" (an index into
 * getEventDates()) under a heading per hall. The halls are the event tags the parent collected in
 * its static lists: the saved halls when there are any, else all halls. A session opens
 * SessionActivity.
 */
public class IirsiEventDayHallFragment extends Fragment {

    private LinearLayout hallsLayout;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.iirsi_day_hall, container, false);
        hallsLayout = (LinearLayout) v.findViewById(R.id.linHalls);
        emptyText = (TextView) v.findViewById(R.id.txtNoHallEvents);
        loadHalls(inflater);
        return v;
    }

    private void loadHalls(LayoutInflater inflater) {
        hallsLayout.removeAllViews();
        // Needs arguments from the creator; a missing "fragmentNo" key reads as 0, the first day.
        int dayIndex = getArguments().getInt("fragmentNo");
        // Example: savedHalls empty and allHalls ["7", "9"] gives both halls; savedHalls ["9"]
        // gives only "9".
        ArrayList<String> halls = IirsiEventsHallsFragment.savedHalls.size() > 0
                ? IirsiEventsHallsFragment.savedHalls : IirsiEventsHallsFragment.allHalls;

        EventsDbAdapter db = new EventsDbAdapter(getActivity());
        TagsDbAdapter tagsDb = new TagsDbAdapter(getActivity());
        try {
            db.open();
            tagsDb.open();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // Hall names are read once up front and the tags table closed before the per-hall queries
        // start.
        ArrayList<TagsModel> tags = tagsDb.getTagsByType(1);
        tagsDb.close();
        ArrayList<Long> dates = db.getEventDates();

        // A day index past the known dates adds nothing, so the empty text shows.
        if (dayIndex < dates.size()) {
            for (String hall : halls) {
                Cursor cursor = db.getDayEventsByTagCursor(dates.get(dayIndex), hall);
                // A hall gets a header only when it has a session that day, so empty halls leave
                // no trace.
                if (cursor.moveToFirst()) {
                    TextView header = (TextView) inflater.inflate(R.layout.iirsi_hall_header, hallsLayout, false);
                    header.setText(hallName(tags, hall));
                    hallsLayout.addView(header);
                    while (!cursor.isAfterLast()) {
                        addSessionRow(inflater, cursor);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }
        db.close();

        // The count includes headers and rows; zero means no hall had a session that day.
        emptyText.setVisibility(hallsLayout.getChildCount() > 0 ? View.GONE : View.VISIBLE);
    }

    // the tag's name (the conference's tag row; an event's own tag rows carry no name), or the value
    // itself when no tag has that id
    private String hallName(ArrayList<TagsModel> tags, String hall) {
        for (TagsModel tag : tags) {
            // The first tag with this id and a non-empty label wins: tags {"7", ""} and {"7",
            // "Hall A"} give "Hall A" for hall "7"; with no match, "7" itself is shown.
            if (hall.equals(tag.getTagId()) && tag.getLabel().length() > 0) {
                return tag.getLabel();
            }
        }
        return hall;
    }

    // cursor columns: eventId, title, startTime, endTime, isCancelled (0 = cancelled)
    private void addSessionRow(LayoutInflater inflater, Cursor cursor) {
        View row = inflater.inflate(R.layout.iirsi_hall_event_row, hallsLayout, false);
        final String eventId = cursor.getString(0);
        long startTime = cursor.getLong(2);
        long endTime = cursor.getLong(3);
        ((TextView) row.findViewById(R.id.txtHallEventName)).setText(cursor.getString(1));
        ((TextView) row.findViewById(R.id.txtHallEventTime)).setText(
                AppConstant.formatTime(startTime) + " - " + AppConstant.formatTime(endTime));

        String status;
        // Cancellation is checked first, so a cancelled session shows "Canceled" whatever its
        // time.
        if (cursor.getInt(4) == 0) {
            status = "Canceled";
        } else if (AppConstant.currentTimeMillis() < startTime) {
            status = getString(R.string.notYetStarted);
        } else if (AppConstant.currentTimeMillis() < endTime) {
            status = getString(R.string.started);
        } else {
            status = getString(R.string.completed);
        }
        ((TextView) row.findViewById(R.id.txtHallEventStatus)).setText(status);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionActivity.start(getActivity(), eventId, -1, -1, false, false);
            }
        });
        // Rows follow their hall header in cursor order because each is added right after it.
        hallsLayout.addView(row);
    }
}
