/*
 * Renders one day's list of EventDataItems in a RecyclerView, where type 0 items become header
 * rows and every other type becomes a detail row. How a row is filled depends on the event view
 * type stored in AppPreferences: the default view uses bindSessionRow, and any other value uses
 * bindEventRow. Taps on a row go through the holder's onClick, which opens the notes screen,
 * toggles attendance through EventsDbAdapter, or opens SessionActivity. Attendance changes update
 * the database and the shared in-memory list, then redraw the whole list with
 * notifyDataSetChanged. A viewMode of 1 hides most row details and makes every click do nothing.
 */
package com.rallelin.boafocus2018.Events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.RatingUpdateListener;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.db.TagsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;

import org.json.JSONArray;

public class EventDayAdapter extends RecyclerView.Adapter {

    /**
     * Used for preferences, resources and starting activities; openSession casts it to Activity,
     * so opening a session needs an Activity context.
     */
    Context context;
    /**
     * Stored by reference, so setIsAttending and setConflict calls made in toggleAttendance also
     * change the caller's list.
     */
    ArrayList<EventDataItems> events;
    /**
     * Opened and closed around each attendance toggle; the row click also queries it for child
     * events.
     */
    EventsDbAdapter eventsDb;
    TagsDbAdapter tagsDb;
    LayoutInflater inflater;
    /**
     * sessionType is only forwarded to SessionActivity; viewMode 1 means read-only (see
     * isReadOnly).
     */
    int sessionType, viewMode;

    /**
     * Both database helpers are built here but not opened; toggleAttendance opens eventsDb itself
     * before using it.
     */
    public EventDayAdapter(ArrayList<EventDataItems> events, Context context, int sessionType, int viewMode) {
        this.events = events;
        this.viewMode = viewMode;
        this.context = context;
        eventsDb = new EventsDbAdapter(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sessionType = sessionType;
        tagsDb = new TagsDbAdapter(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * View type 0 gets the header layout; types 1 and 2 both get the row layout, so every row
     * holder has the same views whatever its item type.
     */
    public RecyclerViewHolder createHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerViewHolder recyclerViewHolder;
        if (i == 0) {
            recyclerViewHolder = new RecyclerViewHolder(inflater.inflate(R.layout.event_list_header, viewGroup, false));
        } else {
            recyclerViewHolder = new RecyclerViewHolder(inflater.inflate(R.layout.event_list_row, viewGroup, false));
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((RecyclerViewHolder) viewHolder, i);
    }

    /**
     * Maps item type 0 and 1 to themselves and any other type to 2, so an item of type 5 still
     * gets the row layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (events.get(position).getType() == 0) {
            return 0;
        } else if (events.get(position).getType() == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * The same flag drives both binding (details hidden) and clicks (ignored) for the whole
     * adapter.
     */
    private boolean isReadOnly() {
        return viewMode == 1;
    }

    /**
     * Headers are handled here; for rows the choice between the two binders is read from
     * AppPreferences on every bind, so changing the preference takes effect when rows are next
     * bound.
     */
    public void bindHolder(RecyclerViewHolder holder, int position) {
        events.get(position).getIsAttending();
        if (events.get(position).getType() == 0) {        // header
            try {
                // A header that parses as a long is treated as a time value and formatted by
                // AppConstant.formatTime.
                long time = Long.parseLong(events.get(position).getHeader());
                holder.headerText.setText(AppConstant.formatTime(time));
            } catch (Exception ex) {
                // Any header that does not parse as a number is shown as text with underscores
                // turned into spaces, for example "Main_Hall" becomes "Main Hall".
                if (events.get(position).getHeader().contains("_"))
                    holder.headerText.setText(events.get(position).getHeader().replace("_", " "));
                else
                    holder.headerText.setText(events.get(position).getHeader());
            }
        } else {
            if (AppPreferences.getEventViewType(context) == AppPreferences.EVENT_VIEW_DEFAULT) {//session event list
                bindSessionRow(position, holder);
            } else {
                bindEventRow(position, holder);
            }
        }
    }

    /**
     * Row binding for the default view; every item that is not a header is bound the same way
     * here, whatever its type, and the session and event branches of bindEventRow are not used.
     */
    private void bindSessionRow(int position, RecyclerViewHolder holder) {
        holder.taskName.setText(events.get(position).getEventTitle());
        holder.taskTime.setVisibility(View.GONE);

        // A non-empty hall wins over the address; the address is appended only when the user has
        // more than one place.
        if (events.get(position).getHall() != null && !events.get(position).getHall().equals("")) {

            if (events.get(position).getHall().contains("_")) {
                // For example, hall "Room_2", address "Centre" and a place count of 2 give "Room 2
                // -Centre"; with a count of 1 only "Room 2" is shown.
                holder.place.setText(events.get(position).getHall().replace("_", " ") +
                        (UserDataPreferences.getPlaceCount(context) > 1 ? " -" + events.get(position).getAddress() : ""));

            } else {
                holder.place.setText(events.get(position).getHall() +
                        (UserDataPreferences.getPlaceCount(context) > 1 ? " -" + events.get(position).getAddress() : ""));

            }

        } else {
            holder.place.setText(events.get(position).getAddress());

        }

        if (events.get(position).hasNotes()) {
            holder.notesImage.setVisibility(View.VISIBLE);
        } else {
            holder.notesImage.setVisibility(View.GONE);
        }

        // Only the end time is shown; taskTime is hidden on every row.
        holder.endTime.setText("End Time " + AppConstant.formatTime(events.get(position).getEndTime()));

        // An isCancelled value of 0 shows "Canceled"; otherwise the status compares the current
        // time with start and end using strict comparisons, so at exactly the start or end time no
        // status text is set by this bind.
        if (events.get(position).getIsCancelled() == 0) {
            holder.status.setText("Canceled");
            holder.status.setTextColor(context.getResources().getColor(R.color.gray));
        } else {

            //Set Status
            if (AppConstant.currentTimeMillis() < events.get(position).getStartTime()) {
                holder.status.setText("Not yet Started");
                holder.status.setTextColor(context.getResources().getColor(R.color.gray));

            } else if (AppConstant.currentTimeMillis() > events.get(position).getStartTime() && AppConstant.currentTimeMillis() < events.get(position).getEndTime()) {
                holder.status.setText("Started");
                holder.status.setTextColor(context.getResources().getColor(R.color.labelGreen));

            } else if (AppConstant.currentTimeMillis() > events.get(position).getEndTime()) {
                holder.status.setText("Completed");
                holder.status.setTextColor(context.getResources().getColor(R.color.gray));

            }
        }

        // Color.parseColor throws IllegalArgumentException on a string it cannot read, and nothing
        // here catches it.
        if (events.get(position).getTagColor() != null) {
            holder.leftBarView.setBackgroundColor(Color.parseColor(events.get(position).getTagColor()));
        } else {
            holder.leftBarView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The background is reset on each bind because holders are recycled between items.
        holder.eventRowLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));


        // The agenda icon shows only for attendable items with conflict 0; icon_agenda_2 marks not
        // attending and icon_agenda_1 attending.
        if (events.get(position).isAttendable()) {
            holder.agendaImage.setVisibility(View.VISIBLE);
            if (events.get(position).getIsAttending() == 0) {
                holder.agendaImage.setImageResource(R.drawable.icon_agenda_2);
            } else {
                holder.agendaImage.setImageResource(R.drawable.icon_agenda_1);
            }

            if (events.get(position).getConflict() == 0)
                holder.agendaImage.setVisibility(View.VISIBLE);
            else
                holder.agendaImage.setVisibility(View.GONE);

        } else {
            holder.agendaImage.setVisibility(View.GONE);
        }
        // The position stored as the tag matches the index toggleAttendance would use, though
        // onClick reads the holder's adapter position instead.
        holder.agendaImage.setTag(Integer.valueOf(position));

        // Each role line is shown only when its value is neither null nor empty, and hidden
        // otherwise so a recycled holder does not keep a previous item's name.
        if (events.get(position).getChairman() != null && !events.get(position).getChairman().equals("")) {
            holder.chairmanLayout.setVisibility(View.VISIBLE);
            holder.chairman.setText(events.get(position).getChairman());
        } else {
            holder.chairmanLayout.setVisibility(View.GONE);
        }

        if (events.get(position).getCoChairman() != null && !events.get(position).getCoChairman().equals("")) {
            holder.coChairmanLayout.setVisibility(View.VISIBLE);
            holder.coChairman.setText(events.get(position).getCoChairman());
        } else {
            holder.coChairmanLayout.setVisibility(View.GONE);
        }

        if (events.get(position).getConvenor() != null && !events.get(position).getConvenor().equals("")) {
            holder.convenorLayout.setVisibility(View.VISIBLE);
            holder.convenor.setText(events.get(position).getConvenor());
        } else {
            holder.convenorLayout.setVisibility(View.GONE);
        }

        if (events.get(position).getCoConvenor() != null && !events.get(position).getCoConvenor().equals("")) {
            holder.coConvenorLayout.setVisibility(View.VISIBLE);
            holder.coConvenor.setText(events.get(position).getCoConvenor());
        } else {
            holder.coConvenorLayout.setVisibility(View.GONE);
        }

        if (events.get(position).getModerator() != null && !events.get(position).getModerator().equals("")) {
            holder.moderatorLayout.setVisibility(View.VISIBLE);
            holder.moderator.setText(events.get(position).getModerator());
        } else {
            holder.moderatorLayout.setVisibility(View.GONE);
        }

        // Runs after the visibility choices above, so in read-only mode these views end hidden
        // whatever the item holds.
        if (isReadOnly()) {
            holder.chairmanLayout.setVisibility(View.GONE);
            holder.coChairmanLayout.setVisibility(View.GONE);
            holder.convenorLayout.setVisibility(View.GONE);
            holder.coConvenorLayout.setVisibility(View.GONE);
            holder.moderatorLayout.setVisibility(View.GONE);
            holder.agendaImage.setVisibility(View.GONE);
            holder.leftBarView.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.INVISIBLE);
            holder.place.setVisibility(View.GONE);
        }

        // Speakers come as a JSON array string and are joined with ", ", for example ["A","B"]
        // gives "A, B"; if parsing fails partway, the names read so far are kept.
        String speakers = null;
        try {
            JSONArray speakersJson = new JSONArray(events.get(position).getSpeakers());
            for (int i = 0; i < speakersJson.length(); i++) {
                if (speakers == null) {
                    speakers = speakersJson.getString(i);
                } else {
                    speakers = speakers + ", " + speakersJson.getString(i);
                }
            }
        } catch (Exception e) {
            // keep the speakers read so far
        }
        // An empty array or text that does not parse leaves speakers null, which hides the speaker
        // line.
        if (speakers != null) {
            holder.speakerLayout.setVisibility(View.VISIBLE);
            holder.speaker.setText(speakers);
        } else {
            holder.speakerLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Row binding for the non-default view; it handles types 1 and 2 separately and sets nothing
     * for any other type.
     */
    private void bindEventRow(int position, RecyclerViewHolder holder) {
        // Type 1 rows show the address and role lines but never the agenda icon or speakers.
        if (events.get(position).getType() == 1) { // event
            holder.agendaImage.setVisibility(View.GONE);
            holder.place.setVisibility(View.VISIBLE);
            holder.speakerLayout.setVisibility(View.GONE);

            holder.taskName.setText(events.get(position).getEventTitle());
            holder.taskTime.setVisibility(View.GONE);
            holder.place.setText(events.get(position).getAddress());
            holder.endTime.setText("End Time " + AppConstant.formatTime(events.get(position).getEndTime()));

            if (events.get(position).getTagColor() != null) {
                holder.leftBarView.setBackgroundColor(Color.parseColor(events.get(position).getTagColor()));
            } else {
                holder.leftBarView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Same status rules as in bindSessionRow: isCancelled 0 means "Canceled", and
            // otherwise the current time is compared strictly with start and end.
            if (events.get(position).getIsCancelled() == 0) {
                holder.status.setText("Canceled");
                holder.status.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                //Set Status
                if (AppConstant.currentTimeMillis() < events.get(position).getStartTime()) {
                    holder.status.setText("Not yet Started");
                    holder.status.setTextColor(context.getResources().getColor(R.color.gray));

                } else if (AppConstant.currentTimeMillis() > events.get(position).getStartTime() && AppConstant.currentTimeMillis() < events.get(position).getEndTime()) {
                    holder.status.setText("Started");
                    holder.status.setTextColor(context.getResources().getColor(R.color.labelGreen));

                } else if (AppConstant.currentTimeMillis() > events.get(position).getEndTime()) {
                    holder.status.setText("Completed");
                    holder.status.setTextColor(context.getResources().getColor(R.color.gray));

                }
            }

            holder.eventRowLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            // Role values are compared only with the empty string here, so each line is shown for
            // any non-empty value.
            if (!events.get(position).getChairman().equals("")) {
                holder.chairmanLayout.setVisibility(View.VISIBLE);
                holder.chairman.setText(events.get(position).getChairman());
            } else {
                holder.chairmanLayout.setVisibility(View.GONE);
            }

            if (!events.get(position).getCoChairman().equals("")) {
                holder.coChairmanLayout.setVisibility(View.VISIBLE);
                holder.coChairman.setText(events.get(position).getCoChairman());
            } else {
                holder.coChairmanLayout.setVisibility(View.GONE);
            }

            if (!events.get(position).getConvenor().equals("")) {
                holder.convenorLayout.setVisibility(View.VISIBLE);
                holder.convenor.setText(events.get(position).getConvenor());
            } else {
                holder.convenorLayout.setVisibility(View.GONE);
            }

            if (!events.get(position).getCoConvenor().equals("")) {
                holder.coConvenorLayout.setVisibility(View.VISIBLE);
                holder.coConvenor.setText(events.get(position).getCoConvenor());
            } else {
                holder.coConvenorLayout.setVisibility(View.GONE);
            }

            if (!events.get(position).getModerator().equals("")) {
                holder.moderatorLayout.setVisibility(View.VISIBLE);
                holder.moderator.setText(events.get(position).getModerator());
            } else {
                holder.moderatorLayout.setVisibility(View.GONE);
            }

            holder.agendaImage.setTag(Integer.valueOf(position));

            if (events.get(position).hasNotes()) {
                holder.notesImage.setVisibility(View.VISIBLE);
            } else {
                holder.notesImage.setVisibility(View.GONE);
            }


        } else if (events.get(position).getType() == 2) { // session
            // Type 2 rows hide every role line and show the start and end time range and the
            // speakers instead.
            holder.agendaImage.setVisibility(View.VISIBLE);
            if (events.get(position).hasNotes()) {
                holder.notesImage.setVisibility(View.VISIBLE);
            } else {
                holder.notesImage.setVisibility(View.GONE);
            }
            holder.place.setText(events.get(position).getAddress());

            holder.chairmanLayout.setVisibility(View.GONE);
            holder.coChairmanLayout.setVisibility(View.GONE);
            holder.convenorLayout.setVisibility(View.GONE);
            holder.coConvenorLayout.setVisibility(View.GONE);
            holder.moderatorLayout.setVisibility(View.GONE);

            holder.taskName.setText(events.get(position).getEventTitle());
            holder.taskTime.setVisibility(View.GONE);
            // A non-null hall replaces the address set just above; underscores are shown as
            // spaces.
            if (events.get(position).getHall() != null) {
                if (events.get(position).getHall().contains("_"))
                    holder.place.setText(events.get(position).getHall().replace("_", " "));
                else
                    holder.place.setText(events.get(position).getHall());

            }
            // For example, this gives "<formatted start> TO <formatted end>", unlike the "End
            // Time" text used for other rows.
            holder.endTime.setText(AppConstant.formatTime(events.get(position).getStartTime()) + " TO " + AppConstant.formatTime(events.get(position).getEndTime()));

            if (events.get(position).getIsCancelled() == 0) {
                holder.status.setText("Canceled");
                holder.status.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                //Set Status
                if (AppConstant.currentTimeMillis() < events.get(position).getStartTime()) {
                    holder.status.setText("Not yet Started");
                    holder.status.setTextColor(context.getResources().getColor(R.color.gray));

                } else if (AppConstant.currentTimeMillis() > events.get(position).getStartTime() && AppConstant.currentTimeMillis() < events.get(position).getEndTime()) {
                    holder.status.setText("Started");
                    holder.status.setTextColor(context.getResources().getColor(R.color.labelGreen));

                } else if (AppConstant.currentTimeMillis() > events.get(position).getEndTime()) {
                    holder.status.setText("Completed");
                    holder.status.setTextColor(context.getResources().getColor(R.color.gray));

                }
            }

            holder.eventRowLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            //Speaker name handling
            String speakers = null;
            try {
                JSONArray speakersJson = new JSONArray(events.get(position).getSpeakers());
                for (int i = 0; i < speakersJson.length(); i++) {
                    if (speakers == null) {
                        speakers = speakersJson.getString(i);
                    } else {
                        speakers = speakers + ", " + speakersJson.getString(i);
                    }
                }
            } catch (Exception e) {
                // keep the speakers read so far
            }
            if (speakers != null) {
                holder.speakerLayout.setVisibility(View.VISIBLE);
                holder.speaker.setText(speakers);
            } else {
                holder.speakerLayout.setVisibility(View.GONE);
            }

            if (events.get(position).getTagColor() != null) {
                holder.leftBarView.setBackgroundColor(Color.parseColor(events.get(position).getTagColor()));
            } else {
                holder.leftBarView.setBackgroundColor(Color.TRANSPARENT);
            }


            // Visibility is set first, then cleared again when the item is not attendable or has a
            // non-zero conflict.
            if (events.get(position).isAttendable()) {
                if (events.get(position).getIsAttending() == 0) {
                    holder.agendaImage.setImageResource(R.drawable.icon_agenda_2);
                } else {
                    holder.agendaImage.setImageResource(R.drawable.icon_agenda_1);
                }
                if (events.get(position).getConflict() == 0)
                    holder.agendaImage.setVisibility(View.VISIBLE);
                else
                    holder.agendaImage.setVisibility(View.GONE);

            } else {
                holder.agendaImage.setVisibility(View.GONE);
            }
            holder.agendaImage.setTag(Integer.valueOf(position));

        }

    }

    /**
     * Counts all items, headers included, since headers are entries in the same list.
     */
    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Serves both layouts; views missing from the inflated layout stay null, and the holder also
     * listens for clicks and for rating updates from its inner list.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RatingUpdateListener {
        private TextView headerText;
        private LinearLayout
                eventRowLayout,
                chairmanLayout,
                coChairmanLayout,
                convenorLayout,
                coConvenorLayout,
                moderatorLayout,
                speakerLayout;

        private TextView
                taskName,
                taskTime,
                place,
                endTime,
                status,
                chairman,
                coChairman,
                convenor,
                coConvenor,
                moderator,
                speaker;

        private LinearLayout childLayout;
        private ImageView agendaImage, notesImage;
        private View leftBarView;
        private RecyclerView ratingRecycler;
        private AvgRattingListRowAdapter ratingAdapter;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // Only the header layout is expected to contain this view; in a row layout
            // findViewById gives null.
            try {
                headerText = itemView.findViewById(R.id.txtEventHeader);
            } catch (Exception ex) {

            }

            // If the header layout lacks these views, findViewById returns null and the first
            // setOnClickListener call throws, which the empty catch swallows, leaving the later
            // fields unset for header holders.
            try {
                childLayout = itemView.findViewById(R.id.childLayout);
                eventRowLayout = itemView.findViewById(R.id.eventRowLayout);
                leftBarView = itemView.findViewById(R.id.viewLeftAgengaListRow);
                chairmanLayout = itemView.findViewById(R.id.chairmanLayout);
                coChairmanLayout = itemView.findViewById(R.id.coChairmanLayout);
                convenorLayout = itemView.findViewById(R.id.convenorLayout);
                coConvenorLayout = itemView.findViewById(R.id.coConvenorLayout);
                moderatorLayout = itemView.findViewById(R.id.moderatorLayout);
                speakerLayout = itemView.findViewById(R.id.speakerLayout);

                taskName = itemView.findViewById(R.id.txtTaskName);
                taskTime = itemView.findViewById(R.id.txtTaskTime);
                place = itemView.findViewById(R.id.txtPlace);
                endTime = itemView.findViewById(R.id.txtEndTime);
                status = itemView.findViewById(R.id.txtTaskStatus);
                chairman = itemView.findViewById(R.id.txtChairman);
                coChairman = itemView.findViewById(R.id.txtCoChairman);
                convenor = itemView.findViewById(R.id.txtConvenor);
                coConvenor = itemView.findViewById(R.id.txtCoConvenor);
                moderator = itemView.findViewById(R.id.txtModerator);
                speaker = itemView.findViewById(R.id.txtSpeaker);

                agendaImage = itemView.findViewById(R.id.imageViewAgenda);
                notesImage = itemView.findViewById(R.id.imgNotes);
                ratingRecycler = itemView.findViewById(R.id.avgRatingRecycler);

                // All three views share this holder's onClick, which tells them apart by view id.
                agendaImage.setOnClickListener(this);
                notesImage.setOnClickListener(this);
                eventRowLayout.setOnClickListener(this);

                // The rating list starts empty and reports back through this holder as its
                // RatingUpdateListener.
                ratingRecycler.setLayoutManager(new LinearLayoutManager(context));
                ratingAdapter = new AvgRattingListRowAdapter(context, new ArrayList<>(), this);
                ratingRecycler.setAdapter(ratingAdapter);

            } catch (Exception ex) {

            }
        }

        @Override
        public void onClick(View v) {
            try {
                boolean willAttend = false;
                // Read-only mode ignores every click, including notes and attendance.
                if (isReadOnly()) {
                    return;
                }
                // Passes the item's id and title as the "eventId" and "eventName" extras to the
                // notes screen.
                if (v.getId() == R.id.imgNotes) {
                    Intent intent = new Intent(context, EventNotesActivity.class);
                    intent.putExtra("eventId", events.get(getLayoutPosition()).getEventId());
                    intent.putExtra("eventName", events.get(getLayoutPosition()).getEventTitle());
                    context.startActivity(intent);
                } else if (v.getId() == R.id.imageViewAgenda) {
                    // Uses the adapter position at click time, so a row that moved since binding
                    // still toggles the item now at that place.
                    toggleAttendance(getAdapterPosition());
                } else if (v.getId() == R.id.eventRowLayout) {

                    // In the parent-child view an event (type 1) row opens only when
                    // hasChildEvents returns false for its id; otherwise the click does nothing
                    // here.
                    if (AppPreferences.getEventViewType(context) == AppPreferences.EVENT_VIEW_PARENT_CHILD
                            && events.get(getAdapterPosition()).getType() == 1) {

                        // In event list mode an event row opens only when hasChildEvents returns
                        // false; otherwise the click does nothing.
                        if (!eventsDb.hasChildEvents(events.get(getAdapterPosition()).getEventId(), true)) {
                            // The net result is that willAttend is true only when the item is
                            // attendable and its conflict is 0, for example attendable with
                            // conflict 1 gives false.
                            if (events.get(getAdapterPosition()).getConflict() == 0)
                                willAttend = true;
                            if (events.get(getAdapterPosition()).isAttendable()) {
                                if (events.get(getAdapterPosition()).getConflict() == 0)
                                    willAttend = true;
                            } else {
                                willAttend = false;
                            }
                            openSession(getAdapterPosition(), willAttend);
                        }

                    } else if (events.get(getAdapterPosition()).getType() != 1
                            || AppPreferences.getEventViewType(context) == AppPreferences.EVENT_VIEW_DEFAULT) {

                        // Reached for non-event rows, or for any row in the default view;
                        // willAttend follows the same rule, attendable and conflict 0.
                        if (events.get(getAdapterPosition()).getConflict() == 0)
                            willAttend = true;

                        if (events.get(getAdapterPosition()).isAttendable()) {
                            willAttend = events.get(getAdapterPosition()).getConflict() == 0;
                        } else {
                            willAttend = false;
                        }
                        openSession(getAdapterPosition(), willAttend);
                    }

                }

            } catch (Exception ex) {
                // Any failure during a click, such as a stale position, is printed and the click
                // is dropped.
                ex.printStackTrace();
            }
        }

        /**
         * Rating updates from the inner adapter are received but nothing is done with them.
         */
        @Override
        public void onRatingUpdated(boolean avgRatting, int position) {

        }
    }

    /**
     * Clears AppConstant.refreshEvents before opening SessionActivity with the item's id, its list
     * position, the adapter's sessionType and the willAttend flag.
     */
    private void openSession(int position, boolean willAttend) {
        AppConstant.refreshEvents = false;
        SessionActivity.start((Activity) context, events.get(position).getEventId(), position, sessionType,
                false, willAttend);
    }

    /**
     * Flips attendance only for items whose conflict is 0; in that case it writes the new state to
     * the database, tries to send it to the server, updates conflict flags of overlapping items
     * and redraws the list.
     */
    private void toggleAttendance(int position) {
        long startTime, endTime;
        boolean attend = false;

        startTime = events.get(position).getStartTime();
        endTime = events.get(position).getEndTime();

        // The new state is the opposite of the current one: 0 becomes 1 and any non-zero value
        // becomes 0.
        int attendState = events.get(position).getIsAttending() == 0 ? 1 : 0;  // toggle state

        if (events.get(position).getConflict() == 0) {
            // attend keeps the state from before the toggle and is what WillAttendTask receives.
            if (events.get(position).getIsAttending() == 0) {
                attend = false;
            } else {
                attend = true;
            }

            // A failure to open is only printed; the database calls below still run.
            try {
                eventsDb.open();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returns the ids of affected sessions, or null when the change is refused, in which
            // case only a "Cannot attend" toast is shown and no state changes.
            ArrayList<String> sessionIds = eventsDb.findConflictsAndSetAttending(startTime,
                    endTime, events.get(position).getDate(),
                    events.get(position).getEventId(),
                    attendState);
            if (sessionIds != null) {

                // 0 when sent to the server now, 1 when it still has to be synced
                int syncStatus = 0;
                // With a network the change is sent now and stored with sync status 0; without one
                // it is stored with status 1 for a later sync.
                if (AppConstant.isNetworkAvailable(context)) {
                    new WillAttendTask(context, attend, events.get(position).getEventId()).execute();
                } else {
                    syncStatus = 1;
                }

                eventsDb.setAttendingAndSynced(events.get(position).getEventId(), attendState, syncStatus);

                // The in-memory item is updated directly so the redraw below shows the new icon
                // without reloading the list.
                events.get(position).setIsAttending(attendState);

                // Checks every list item against every returned id; items of the current row type
                // whose id matches get conflict 1 when leaving (state 0) and conflict 0 when
                // joining (state 1).
                for (int count = 0; count < events.size(); count++) {
                    for (int ilCount = 0; ilCount < sessionIds.size(); ilCount++) {

                        // This local shadows the sessionType field and picks the row type for the
                        // current view: 1 for the default view, 2 otherwise.
                        int sessionType = AppPreferences.getEventViewType(context) == AppPreferences.EVENT_VIEW_DEFAULT ?
                                1 : 2;

                        if (events.get(count).getType() == sessionType &&
                                events.get(count).getEventId().equals(sessionIds.get(ilCount))) {
                            if (attendState == 0) {
                                events.get(count).setConflict(1);
                            } else {
                                events.get(count).setConflict(0);
                            }
                        }
                    }

                }
            } else {
                AppConstant.showToast(context, "Cannot attend");
            }
            // Close and redraw happen only on the conflict-0 path; a conflicting item gets no
            // database access and no redraw.
            eventsDb.close();
            notifyDataSetChanged();
        }


        // Runs whatever the outcome above, so the host screen's bottom area is refreshed after
        // every agenda tap.
        if (context instanceof MainActivityOld) {
            ((MainActivityOld) context).eventsFragment.updateBottomVisibility();
        }
    }


}
