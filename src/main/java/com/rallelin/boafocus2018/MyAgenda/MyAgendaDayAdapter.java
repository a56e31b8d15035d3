/*
 * Shows a list that mixes day headers and attended event rows in a RecyclerView, drawing its items
 * from a list it shares with its activity. Each item's type picks the view type: 0 inflates the
 * header layout and anything else the event row layout. One ViewHolder class serves both layouts,
 * and bindHolder fills whichever fields apply. Tapping an event row opens SessionActivity for that
 * event. Tapping the agenda icon flips the stored attendance and sends it to the server when the
 * network is up, or marks it for later sync otherwise. It then adjusts seats for conflicting
 * events, removes the row, and may close the My Agenda screen.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.Events.WillAttendTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyAgendaDayAdapter extends RecyclerView.Adapter {

    /**
     * The list is the caller's own object, MyAgenda.displayedEvents when used there, so rows
     * removed in onClick disappear from the activity's list too.
     */
    ArrayList<EventDataItems> events;
    private Activity activity;
    int fragPosition;
    /**
     * Created once but opened and closed around each agenda icon tap.
     */
    EventsDbAdapter dbAdapter;

    public MyAgendaDayAdapter(ArrayList<EventDataItems> events, Activity activity,int fragPosition) {
        this.events = events;
        this.activity = activity;
        this.fragPosition=fragPosition;
        dbAdapter = new EventsDbAdapter(activity);
    }

    /**
     * One holder type serves both the header and the event row layouts, so each holder has only
     * the fields its inflated layout contains and leaves the rest null.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener
    {

        TextView taskNameText, taskTimeText, placeText, endTimeText,statusText;
        ImageView agendaIcon, notesIcon;
        LinearLayout eventRow,chairmanRow,coChairmanRow,convenorRow,coConvenorRow,moderatorRow,speakerRow;
        TextView chairmanText,coChairmanText,convenorText,coConvenorText,moderatorText, speakerText;

        TextView headerText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // Each lookup sits in a try so that building a holder never fails.
            try {
                headerText= (TextView) itemView.findViewById(R.id.txtEventHeader);
            } catch (Exception e){}
            // In a layout without some of these views, findViewById gives null and the first
            // method call on a missing view throws. The empty catch keeps the holder with whatever
            // was found before that point.
            try {
                eventRow = (LinearLayout) itemView.findViewById(R.id.eventRowLayout);
                chairmanRow = (LinearLayout) itemView.findViewById(R.id.chairmanLayout);
                coChairmanRow = (LinearLayout) itemView.findViewById(R.id.coChairmanLayout);
                convenorRow = (LinearLayout) itemView.findViewById(R.id.convenorLayout);
                coConvenorRow = (LinearLayout) itemView.findViewById(R.id.coConvenorLayout);
                moderatorRow = (LinearLayout) itemView.findViewById(R.id.moderatorLayout);
                speakerRow = (LinearLayout) itemView.findViewById(R.id.speakerLayout);
                taskNameText = (TextView) itemView.findViewById(R.id.txtTaskName);
                taskTimeText = (TextView) itemView.findViewById(R.id.txtTaskTime);
                placeText = (TextView) itemView.findViewById(R.id.txtPlace);
                endTimeText = (TextView) itemView.findViewById(R.id.txtEndTime);
                statusText = (TextView) itemView.findViewById(R.id.txtTaskStatus);
                agendaIcon = (ImageView) itemView.findViewById(R.id.imageViewAgenda);
                notesIcon = (ImageView) itemView.findViewById(R.id.imgNotes);

                chairmanText= (TextView) itemView.findViewById(R.id.txtChairman);
                coChairmanText = (TextView) itemView.findViewById(R.id.txtCoChairman);
                convenorText = (TextView) itemView.findViewById(R.id.txtConvenor);

                coConvenorText= (TextView) itemView.findViewById(R.id.txtCoConvenor);
                moderatorText = (TextView) itemView.findViewById(R.id.txtModerator);
                speakerText= (TextView) itemView.findViewById(R.id.txtSpeaker);

                agendaIcon.setOnClickListener(this);
                eventRow.setOnClickListener(this);
            } catch (Exception e){

            }

        }
        @Override
        public void onClick(View v)
        {

            // A row tap clears the show-all flag and opens the session screen with the event id,
            // its list position and fragPosition.
            if(v.getId() == R.id.eventRowLayout){
                AppConstant.showingAllEvents = false;
                SessionActivity.start(activity,events.get(getLayoutPosition()).getEventId(),
                        getLayoutPosition(),fragPosition,true,false);

            } else if(v.getId() == R.id.imageViewAgenda){
                // The adapter position is read once and used for every access below, and again for
                // the removal at the end.
                int position = getAdapterPosition();

                long startTime = events.get(position).getStartTime();
                long endTime = events.get(position).getEndTime();
                // The new stored state flips the current one: 0 becomes 1, and any other value
                // becomes 0.
                int attendState = events.get(position).getIsAttending() == 0 ? 1:0;

                // Events blocked by an attended one ignore the tap. Nothing is saved or removed for them.
                if(events.get(position).isAttendable()) {
                    // willAttend is true when the event's current flag is non-zero, and this value
                    // goes to WillAttendTask.
                    boolean willAttend = events.get(position).getIsAttending() == 0 ? false:true;

                    try {
                        dbAdapter.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Conflicts are looked up from the event's start and end times and its date,
                    // with its own id passed in as well.
                    ArrayList<String> eventIds = dbAdapter.findConflictingEventIds(startTime, endTime, events.get(position).getDate(),events.get(position).getEventId());

                    if(eventIds!=null) {
                        int eventSyncStatus = 0;
                        // With a network, the change is sent at once and stored as synced (0).
                        // Without one, it is stored as 1.
                        if (AppConstant.isNetworkAvailable(activity)) {
                            new WillAttendTask(activity, willAttend, events.get(position).getEventId()).execute();
                            eventSyncStatus = 0;
                        } else {
                            // not sent yet, kept for a later sync
                            eventSyncStatus = 1;
                        }

                        // The database is updated before the in-memory item so both hold the new
                        // state when the row is removed.
                        dbAdapter.setAttendingAndSynced(events.get(position).getEventId(), attendState,eventSyncStatus);
                        events.get(position).setIsAttending(attendState);
                        // Every conflicting event id gets adjustAvailableSeats called with true.
                        for(int i=0;i<eventIds.size();i++){
                            dbAdapter.adjustAvailableSeats(eventIds.get(i),true);
                        }
                    }
                    dbAdapter.close();
                    // The whole list is notified because removing a row shifts every later
                    // position.
                    events.remove(position);
                    notifyDataSetChanged();
                    // With one row or none left, the My Agenda screen closes (a page in another screen stays). One row left is, for example,
                    // a day header whose last event was just removed.
                    if((events.size()==1 || events.size()==0) && activity instanceof MyAgenda){
                        activity.finish();
                    }
                }
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((RecyclerViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Any view type other than 0 inflates the event row layout.
     */
    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType ==0){
            View messageView = inflater.inflate(R.layout.event_list_header, parent, false);
            holder =new RecyclerViewHolder(messageView);
        } else {
            View messageView = inflater.inflate(R.layout.event_list_row,parent, false);
            holder = new RecyclerViewHolder(messageView);
        }
        return holder;

    }
    @Override
    public int getItemViewType(int position) {
        return events.get(position).getType();
    }

    public void bindHolder(RecyclerViewHolder holder, int position) {
        // A header with a count of 0 hides its text. Otherwise the header string is parsed as
        // epoch millis and shown as a date, so a header that is not a number would throw here.
        if(events.get(position).getType()==0) {
            if(events.get(position).getCount()==0){
                holder.headerText.setVisibility(View.GONE);
            } else {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(AppConstant.formatDate(Long.parseLong(events.get(position).getHeader())));
            }
        } else if(events.get(position).getIsAttending()==1){
            // When the attending flag is 1, only the row's visibility is changed and none of its
            // text fields are rebound.
            holder.eventRow.setVisibility(View.GONE);
        } else {
            holder.eventRow.setVisibility(View.VISIBLE);
            holder.taskNameText.setText(events.get(position).getEventTitle());

            if (events.get(position).getHall() != null && !events.get(position).getHall().equals("")) {
                if (events.get(position).getHall().contains("_")) {
                    // Underscores in the hall become spaces, and the address is added after " -"
                    // only when more than one venue is configured. For example, hall "Hall_A",
                    // address "North" and a venue count of 2 give "Hall A -North".
                    holder.placeText.setText(((events.get(position).getHall().replace("_", " ")) +(UserDataPreferences.getPlaceCount(activity)>1? " -"+ events.get(position).getAddress() : "" )));
                } else {
                    // Without an underscore the hall is used as is. For example, hall "Main" with
                    // 1 configured venue shows just "Main".
                    holder.placeText.setText((events.get(position).getHall() + (UserDataPreferences.getPlaceCount(activity) > 1 ? " -" + events.get(position).getAddress() : "")));
                }
            } else {
                // A null or empty hall shows the address alone.
                holder.placeText.setText(events.get(position).getAddress());
            }

            // The notes icon reflects the hasNotes flag set from the database when the list was
            // loaded.
            if (events.get(position).hasNotes())
                holder.notesIcon.setVisibility(View.VISIBLE);
            else
                holder.notesIcon.setVisibility(View.GONE);

            // Shows the start and end times joined by " TO ", for example "10:00 TO 11:30" if
            // formatTime gives hours and minutes.
            holder.endTimeText
                    .setText(AppConstant.formatTime(events.get(position).getStartTime())
                            + " TO "
                            + AppConstant.formatTime(events.get(position).getEndTime()));
            if(events.get(position).getIsCancelled()==0)
                holder.statusText.setText("Canceled");
            else if(AppConstant.currentTimeMillis()<events.get(position).getStartTime()){
                // The other status labels compare the current time with the start and end times.
                holder.statusText.setText("Not Started");
            } else if(AppConstant.currentTimeMillis()>events.get(position).getStartTime() && AppConstant.currentTimeMillis()<events.get(position).getEndTime()){
                holder.statusText.setText("Started");
            } else if(AppConstant.currentTimeMillis()>events.get(position).getEndTime()){
                holder.statusText.setText("Completed");
            }
            holder.agendaIcon.setVisibility(View.VISIBLE);

            // icon_agenda_2 is shown when the event's attending flag is 0, and icon_agenda_1 for
            // any other value.
            if (events.get(position).getIsAttending() == 0) {
                holder.agendaIcon.setImageResource(R.drawable.icon_agenda_2);
            } else {
                holder.agendaIcon.setImageResource(R.drawable.icon_agenda_1);
            }
            holder.agendaIcon.setTag(position);
            // Speaker names are joined with ", ", so ["A","B"] gives "A, B". An empty array or
            // unparsable JSON leaves speakers null and hides the speaker row.
            String speakers=null;
            try {
                JSONArray speakeArray = new JSONArray(events.get(position).getSpeakers());
                for(int i=0;i<speakeArray.length();i++){
                    if(speakers==null){
                        speakers = speakeArray.getString(i);
                    } else {
                        speakers = speakers+", "+speakeArray.getString(i);
                    }
                }
            } catch (Exception e){}
            if(speakers!=null) {
                holder.speakerRow.setVisibility(View.VISIBLE);
                holder.speakerText.setText(speakers);
            } else {
                holder.speakerRow.setVisibility(View.GONE);
            }

            // Each role row is shown only when its text is non-empty, and it is hidden otherwise
            // so a recycled holder does not keep an earlier event's name.
            if(!events.get(position).getChairman().equals("")){
                holder.chairmanRow.setVisibility(View.VISIBLE);
                holder.chairmanText.setText(events.get(position).getChairman());
            } else {
                holder.chairmanRow.setVisibility(View.GONE);
            }

            if(!events.get(position).getCoChairman().equals("")){
                holder.coChairmanRow.setVisibility(View.VISIBLE);
                holder.coChairmanText.setText(events.get(position).getCoChairman());
            } else {
                holder.coChairmanRow.setVisibility(View.GONE);
            }

            if(!events.get(position).getConvenor().equals("")){
                holder.convenorRow.setVisibility(View.VISIBLE);
                holder.convenorText.setText(events.get(position).getConvenor());

            } else {
                holder.convenorRow.setVisibility(View.GONE);
            }

            if(!events.get(position).getCoConvenor().equals("")){
                holder.coConvenorRow.setVisibility(View.VISIBLE);
                holder.coConvenorText.setText(events.get(position).getCoConvenor());
            } else {
                holder.coConvenorRow.setVisibility(View.GONE);
            }

            if(!events.get(position).getModerator().equals("")){
                holder.moderatorRow.setVisibility(View.VISIBLE);
                holder.moderatorText.setText(events.get(position).getModerator());
            } else {
                holder.moderatorRow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
