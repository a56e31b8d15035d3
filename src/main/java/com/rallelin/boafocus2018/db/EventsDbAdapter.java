/*
 * Reads and writes a local SQLite store of conference events, notes and ratings through the
 * database handle inherited from BaseDatabaseAdapter, which most methods use without opening it
 * themselves. Schedule screens take distinct dates and start times from here. loadEventItems then
 * builds one slot as a header item followed by event items, each carrying conflict, note, tag
 * colour and speaker data from the other methods here and from TagsDbAdapter and CommonTables.
 * Attendance, seats, sync state, notes and ratings are integer columns, some stored inverted, that
 * the sync queries later select by value. Methods that return a Cursor leave closing it to the
 * caller.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.model.EventDataItems;
import com.rallelin.boafocus2018.model.EventRating;
import com.rallelin.boafocus2018.model.NotesData;
import com.rallelin.boafocus2018.model.RattingRowModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDbAdapter extends BaseDatabaseAdapter {

	public EventsDbAdapter(Context ctx) {
		super(ctx);
	}

	public static String[] eventColumns = new String[]{"conferenceId",
			"eventId", "title", "address", "date", "startTime",
			"endTime", "newStartTime", "newEndTime",
			"isAttending", "isCancelled", "canAttend", "speakers", "hall", "chairman", "coChairman", "convenor", "coConvenor", "moderator"};

	/**
	 * Only the row count matters to the counting queries, so a single column is fetched.
	 */
	static final String[] idColumns = new String[]{"eventId"};

	public int getEventCount() {
		Cursor cursor = this.database.query("events", idColumns, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts rows whose isAttending is 0. That is the value getAttendingDates,
	 * getAttendingStartTimesCursor, getAttendingEventsCursor and getEventItemsByIds select, and
	 * the value that makes the conflict checks return null.
	 */
	public int getAttendingCount() {
		String whereClause = "isAttending=?";
		String[] whereArgs = new String[]{"0"};
		Cursor cursor = this.database.query("events", idColumns, whereClause, whereArgs, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public ArrayList<Long> getEventDates() {
		String[] columns = new String[]{"date"};
		String orderBy = "date ASC ";
		Cursor cursor = this.database.query("events", columns, null, null, null, null, orderBy);
		ArrayList<Long> dateList = new ArrayList(cursor.getCount());
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			dateList.add(cursor.getLong(0));
			cursor.moveToNext();
		}

		// The query already sorts ascending, so copying through an insertion-ordered LinkedHashSet
		// removes repeats and keeps that order: dates [5, 5, 9] become [5, 9].
		if (dateList.size() > 0) {
			LinkedHashSet<Long> listToSet = new LinkedHashSet(dateList);
			dateList.clear();
			dateList.addAll(listToSet);
		}

		cursor.close();
		return dateList;
	}


	// Distinct dates of special events (isSpecial 2 or 3 when second, else 1 or 3).
	public ArrayList<Long> getSpecialEventDates(boolean isSpecialSecond) {

		// A row with isSpecial 3 appears in both lists, and any other value in neither. DISTINCT
		// removes repeated dates in SQL, so no set pass follows as in getEventDates.
		String query = "Select  DISTINCT(date) from events where ";
		if(isSpecialSecond) {
			query += " ( " + "isSpecial" + " = " + 2 + " OR " + "isSpecial" + " = " + 3 + " ) ";
		}else{
			query += " ( " + "isSpecial" + " = " + 1 + " OR " + "isSpecial" + " = " + 3 + " ) ";
		}

		query += " ORDER BY date ASC ";
		Cursor cursor = this.database.rawQuery(query, null);
		ArrayList<Long> dateList = new ArrayList(cursor.getCount());
		cursor.moveToFirst();

		while(!cursor.isAfterLast()) {
			dateList.add(cursor.getLong(0));
			cursor.moveToNext();
		}

		cursor.close();
		return dateList;
	}

	/**
	 * Same steps as getEventDates, restricted to rows whose isAttending is 0.
	 */
	public ArrayList<Long> getAttendingDates() {
		String[] columns = new String[]{"date"};
		String whereClause = "isAttending=?";
		String[] whereArgs = new String[]{"0"};
		String orderBy = "date ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		ArrayList<Long> dateList = new ArrayList(cursor.getCount());
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			dateList.add(cursor.getLong(0));
			cursor.moveToNext();
		}

		if (dateList.size() > 0) {
			LinkedHashSet<Long> listToSet = new LinkedHashSet(dateList);
			dateList.clear();
			dateList.addAll(listToSet);
		}

		cursor.close();
		return dateList;
	}

	/**
	 * Two intervals overlap when each starts before the other ends, so edges that only touch don't
	 * conflict. For startTime 100 and endTime 200, a row from 150 to 250 matches, while a row from
	 * 200 to 300 fails startTime<200. Only the same date is searched, and the event itself is
	 * excluded by eventId.
	 */
	public ArrayList<String> findConflictingEventIds(long startTime, long endTime, long date, String eventId) {
		String[] columns = new String[]{"eventId", "canAttend", "startTime", "endTime", "isAttending"};
		String whereClause = "date=? AND startTime<? AND endTime>? AND eventId!=?";
		String[] whereArgs = new String[]{String.valueOf(date), String.valueOf(endTime), String.valueOf(startTime), eventId};
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);
		ArrayList<String> sessionIdsList = new ArrayList(cursor.getCount());
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			sessionIdsList.add(cursor.getString(0));
			// Returns null as soon as any overlapping row has isAttending 0, discarding the ids
			// gathered so far. An empty list means no overlap at all, so callers must tell null
			// from empty.
			if (cursor.getInt(4) == 0) {
				cursor.close();
				return null;
			}

			cursor.moveToNext();
		}

		cursor.close();
		return sessionIdsList;
	}

	/**
	 * Runs the same overlap search as findConflictingEventIds, then shifts the canAttend count of
	 * every overlapping event by one.
	 */
	public ArrayList<String> findConflictsAndSetAttending(long startTime, long endTime, long date, String eventId, int change) {
		String[] columns = new String[]{"eventId", "canAttend", "startTime", "endTime", "isAttending"};
		String whereClause = "date=? AND startTime<? AND endTime>? AND eventId!=?";
		String[] whereArgs = new String[]{String.valueOf(date), String.valueOf(endTime), String.valueOf(startTime), eventId};
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);
		ArrayList<String> sessionIdsList = new ArrayList(cursor.getCount());
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			sessionIdsList.add(cursor.getString(0));
			// This return happens before any seat count is touched, so a null result leaves the
			// table unchanged.
			if (cursor.getInt(4) == 0) {
				cursor.close();
				return null;
			}

			cursor.moveToNext();
		}

		cursor.close();

		// With change 0, each id's canAttend is lowered through adjustAvailableSeats; any other
		// value raises it. Each call reads and rewrites one row, so three conflicts cost three
		// queries and three updates.
		for (int i = 0; i < sessionIdsList.size(); ++i) {
			if (change == 0) {
				this.adjustAvailableSeats(sessionIdsList.get(i), false);
			} else {
				this.adjustAvailableSeats(sessionIdsList.get(i), true);
			}
		}
		return sessionIdsList;
	}

	/**
	 * The result feeds the conflict flag in loadEventItems, where any non-empty list means a
	 * conflict. Unlike findConflictingEventIds, this method never returns null and ignores
	 * isAttending.
	 */
	public ArrayList<String> getSessionIdsForSlot(Context context, long startTime, long endTime, long date, String eventId) {

		int AppType = AppPreferences.getEventViewType(context);
		ArrayList<String> sessionIdsList = new ArrayList();
		Cursor cursor = null;

		// In the default view, the event is compared against every overlapping event on that date.
		if(AppType == AppPreferences.EVENT_VIEW_DEFAULT) {
			String whereClause = "date=? AND startTime<? AND endTime>? AND eventId!=?";
			String[] whereArgs = new String[]{
					String.valueOf(date), String.valueOf(endTime), String.valueOf(startTime), eventId};
			String[] columns = new String[]{"eventId", "canAttend", "startTime", "endTime", "isAttending"};

			cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);

		}else{

			// In the parent-child view, the event's own parentId decides the rule, so its row must
			// exist for moveToFirst to land on it.
			String query = "SELECT parentId FROM events where " + "eventId" + " = ?";
			Cursor cursor1 = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
			cursor1.moveToFirst();
			boolean isNull = cursor1.isNull(0);
			// A top-level event, whose parentId is null, gets the empty list and so is never
			// flagged as conflicting.
			if(isNull){
				String whereClause = "date=? AND startTime<? AND endTime>? AND eventId!=?";
				String[] whereArgs = new String[]{
						String.valueOf(date), String.valueOf(endTime), String.valueOf(startTime), eventId};
				String[] columns = new String[]{"eventId", "canAttend", "startTime", "endTime", "isAttending"};

				cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);
				cursor.close();
				cursor1.close();
				return sessionIdsList;
			}else{
				// A child event conflicts only with other child events, since rows with a null
				// parentId are excluded.
				String whereClause = "date=? AND startTime<? AND endTime>? AND parentId IS NOT NULL AND eventId!=?";
				String[] whereArgs = new String[]{
						String.valueOf(date), String.valueOf(endTime), String.valueOf(startTime), eventId};
				String[] columns = new String[]{"eventId", "canAttend", "startTime", "endTime", "isAttending"};

				cursor =  this.database.query("events", columns, whereClause, whereArgs, null, null, null);
				cursor1.close();
			}
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			sessionIdsList.add(cursor.getString(0));
			cursor.moveToNext();
		}

		cursor.close();
		return sessionIdsList;
	}

	/**
	 * Writes both flags in one update; getUnsyncedEventsCursor later selects rows whose isSynced
	 * is 1.
	 */
	public void setAttendingAndSynced(String eventId, int isAttending, int synced) {
		ContentValues args = new ContentValues();
		args.put("isAttending", isAttending);
		args.put("isSynced", synced);

		this.database.update("events", args, "eventId = ?", new String[]{String.valueOf(eventId)});
	}

	public void setSynced(String eventId, int synced) {
		ContentValues args = new ContentValues();
		args.put("isSynced", synced);

		this.database.update("events", args, "eventId = ?", new String[]{String.valueOf(eventId)});
	}

	//Get EVENTS still to sync
	public Cursor getUnsyncedEventsCursor() {
		// The caller reads eventId and isAttending at positions 0 and 1 and must close the cursor.
		String[] columns = new String[]{"eventId", "isAttending"};
		String whereClause = "isSynced=?";
		String[] whereArgs = new String[]{"1"};
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);
		return cursor;
	}

	/**
	 * Read-modify-write of canAttend: add true raises it by one and false lowers it by one, and
	 * the new value is both stored and returned. For example, 4 with add false stores and returns
	 * 3. A row for eventId must exist, since getInt on an empty cursor throws.
	 */
	public int adjustAvailableSeats(String eventId, boolean add) {
		String[] columns = new String[]{"canAttend"};
		String whereClause = "eventId=?";
		String[] whereArgs = new String[]{eventId};
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);
		cursor.moveToFirst();
		int available = cursor.getInt(0);
		cursor.close();
		if (add) {
			++available;
		} else {
			--available;
		}

		ContentValues args = new ContentValues();
		args.put("canAttend", available);
		this.database.update("events", args, "eventId = ?", new String[]{String.valueOf(eventId)});
		Log.d("Block Count", available + "---" + eventId);
		return available;
	}

	public void setCanAttend(String eventId, int canAttend) {
		ContentValues args = new ContentValues();
		args.put("canAttend", canAttend);
		this.database.update("events", args, "eventId = ?", new String[]{String.valueOf(eventId)});
	}

	/**
	 * Returns the distinct start times for one date in ascending order, using the same set pass as
	 * getEventDates.
	 */
	public ArrayList<Long> getStartTimesForDate(long date, boolean specialAvailable) {
		ArrayList<Long> times = new ArrayList();
		String[] columns = new String[]{"startTime"};
		String whereClause = "date=?";
		String[] whereArgs = new String[]{String.valueOf(date)};
		String orderBy = "startTime ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			times.add(cursor.getLong(0));
			cursor.moveToNext();
		}

		cursor.close();
		if (times.size() > 0) {
			LinkedHashSet<Long> listToSet = new LinkedHashSet(times);
			times.clear();
			times.addAll(listToSet);
		}

		return times;
	}

	/**
	 * Returns that date's rows ordered by hall; the caller reads startTime, tags and hall at
	 * positions 0 to 2 and closes the cursor.
	 */
	public Cursor getDayEventsCursor(long date) {
		String[] columns = new String[]{"startTime", "tags", "hall"};
		String whereClause = "date=?";
		String[] whereArgs = new String[]{String.valueOf(date)};
		String orderBy = "hall ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		return cursor;
	}

	/**
	 * Events of that date carrying the tag (an IIRSI hall), by start time: eventId, title, startTime,
	 * endTime, isCancelled. The caller closes the cursor.
	 */
	public Cursor getDayEventsByTagCursor(long date, String tag) {
		String[] columns = new String[]{"eventId", "title", "startTime", "endTime", "isCancelled"};
		String whereClause = "date=? AND tags LIKE ?";
		// The quotes around the tag make LIKE match a whole JSON string element, so tag "ab" does
		// not match a stored ["abc"]. A % or _ inside the tag still acts as a wildcard.
		String[] whereArgs = new String[]{String.valueOf(date), "%\"" + tag + "\"%"};
		String orderBy = "startTime ASC ";
		return this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
	}

	/**
	 * Returns the start times of rows on that date whose isAttending is 0; the caller closes the
	 * cursor.
	 */
	public Cursor getAttendingStartTimesCursor(long date) {
		String[] columns = new String[]{"startTime"};
		String whereClause = "date=? AND isAttending=?";
		String[] whereArgs = new String[]{String.valueOf(date), String.valueOf(0)};
		String orderBy = "date ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		return cursor;
	}

	/**
	 * Builds one slot of the schedule list: a header item, then one type 1 item per matching
	 * event. In the parent-child view, each event is followed by its type 2 child items. isSecond
	 * picks the isSpecial filter and also bypasses the tag join.
	 */
	public ArrayList<EventDataItems> loadEventItems(Context context, long startTime, long date, CommonTables mCommonTables, boolean isSecond) {
		EventDataItems items = null;
		ArrayList<EventDataItems> eventsArrayList = new ArrayList();
		// This adapter's tag database is opened here and closed before returning; it supplies both
		// the selected-tag check and the tag colours.
		TagsDbAdapter tagsDbAdapter = new TagsDbAdapter(context);
		try {
			tagsDbAdapter.open();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// Column 0 of the result is eventId, so each name here sits one position later than in
		// this array: conferenceId at 1, speakers at 12, tags at 13, hall at 14, desc at 21. The
		// index reads below depend on that order.
		String[] eventColumns = new String[]{
			"conferenceId","title", "address", "date", "startTime",
			"endTime", "newStartTime", "newEndTime", "isAttending", "isCancelled", "canAttend",
			"speakers", "tags","hall", "convenor", "coConvenor", "chairman", "coChairman", "moderator","eventNotes", "desc","ratingTypes"};

		String colValues = "SELECT ";
		String query = null;
		Cursor cursor = null;

		// With selected tags and isSecond false, only events whose eventId has a tags row with
		// isSelected 1 are kept, and no isSpecial filter applies. DISTINCT drops duplicate rows
		// the join could produce.
		if (!isSecond && tagsDbAdapter.hasSelectedTags(1)) {
			String colNames = colValues + " DISTINCT(eventId)";
			for (int i = 0; i < eventColumns.length; ++i) {
				colNames = colNames + " , " + eventColumns[i];
			}

			query = colNames + " FROM events INNER JOIN tags ON events.eventId = tags.id AND tags.isSelected = 1 WHERE startTime = " + startTime + " AND date = " + date;
			int AppType = AppPreferences.getEventViewType(context);
			// In the parent-child view, only top-level events are listed here; their children are
			// added under them further down.
			if (AppType == AppPreferences.EVENT_VIEW_PARENT_CHILD) {
				query += " AND parentId is null";
			}

			query += " ORDER BY startTime,endTime ASC ";
			cursor = this.database.rawQuery(query, null);
		} else {
			String colNames = colValues + " eventId";
			for (int i = 0; i < eventColumns.length; ++i) {
				colNames = colNames + " , " + eventColumns[i];
			}

			query = colNames + " FROM events WHERE startTime = " + startTime + " AND date = " + date;

			int AppType = AppPreferences.getEventViewType(context);
			if (AppType == AppPreferences.EVENT_VIEW_PARENT_CHILD) {
				query += " AND parentId is null";
			}

			// isSecond true keeps isSpecial 2 or 3, and false keeps 1 or 3, the same split as
			// getSpecialEventDates.
			if (isSecond) {
				query += " AND ( " + "isSpecial" + " = " + 2 + " OR " + "isSpecial" + " = " + 3 + " ) ";
			}else{
				query += " AND ( " + "isSpecial" + " = " + 1 + " OR " + "isSpecial" + " = " + 3 + " ) ";
			}

			query += " ORDER BY startTime,endTime ASC ";
			cursor = this.database.rawQuery(query, null);
		}

		cursor.moveToFirst();

		// The header item, built from the slot's startTime as text, is added only when the slot
		// has rows, so an empty slot returns an empty list.
		if (cursor.getCount() > 0) {
			items = new EventDataItems(0, String.valueOf(startTime));
			eventsArrayList.add(items);
		}

		while (!cursor.isAfterLast()) {
			items = new EventDataItems();
			items.setType(1);
			items.setConferenceId(cursor.getString(1));
			items.setEventId(cursor.getString(0));
			items.setEventTitle(cursor.getString(2));
			items.setAddress(cursor.getString(3));
			items.setDate(cursor.getLong(4));
			items.setStartTime(cursor.getLong(5));
			items.setEndTime(cursor.getLong(6));
			items.setNewStartTime(cursor.getLong(7));
			items.setNewEndTime(cursor.getLong(8));
			items.setIsAttending(cursor.getInt(9));
			items.setIsCancelled(cursor.getInt(10));
			items.setCanAttend(cursor.getInt(11));

			// false keeps hasChildEvents from closing this adapter while the cursor loop still
			// needs it.
			items.setHasChildEvents(hasChildEvents(items.getEventId(), false));
			items.setHall(cursor.getString(14));
			items.setChairman(cursor.getString(17));
			items.setCoChairman(cursor.getString(18));
			items.setConvenor(cursor.getString(15));
			items.setCoConvenor(cursor.getString(16));
			items.setModerator(cursor.getString(19));
			items.setHasNotes(hasSavedNote(items.getEventId()));
			items.setDesc(cursor.getString(21));
			// The item's own times and date go to getSessionIdsForSlot, and any overlap sets
			// conflict to 1.
			ArrayList<String> conflictingEvents = getSessionIdsForSlot(context, items.getStartTime(), items.getEndTime(),
					items.getDate(), items.getEventId());

			items.setConflict(conflictingEvents.size() > 0 ? 1 : 0);
			items.setTags(cursor.getString(13));

			// A colour is assigned only for exactly one tag: ["t1"] gets t1's colour, while
			// ["t1","t2"], [] or unparsable text gets null.
			try {
				JSONArray jaArray = new JSONArray(items.getTags());
				if (jaArray.length() == 1) {
					items.setTagColor(tagsDbAdapter.getTagColor(jaArray.getString(0)));
				} else {
					items.setTagColor(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				items.setTagColor(null);
			}


			eventsArrayList.add(items);


			String speakersStringData;
			// In the default view, the speaker ids in column 12 become a JSON array of names
			// looked up through CommonTables and are stored as text. In the parent-child view, the
			// parent gets no speakers and its children are listed instead.
			if (AppPreferences.getEventViewType(context) == AppPreferences.EVENT_VIEW_DEFAULT) {
				JSONArray speakesJson = new JSONArray();
				if (!cursor.getString(12).equals("[]")) {
					JSONArray speakerArr = null;
					try {
						speakerArr = new JSONArray(cursor.getString(12));
					} catch (Exception e2) {
						speakerArr = null;
					}
					// A failure on any speaker, such as missing data or no name key, ends the loop
					// silently and keeps the names gathered so far.
					if (speakerArr != null && speakerArr.length() > 0) {
						try {
							for (int i = 0; i < speakerArr.length(); ++i) {
								speakersStringData = mCommonTables.getSpeakerData(speakerArr.getString(i));
								JSONObject speakerData = new JSONObject(speakersStringData);
								speakesJson.put(speakerData.getString("name"));
							}
						} catch (Exception e) {
						}
					}
				}


				items.setSpeakers(speakesJson.toString());
			} else {
				// Children are read by position from getChildEventsCursor: eventId at 1, speakers
				// at 12, tags at 13, desc at 15 and ratingTypes at 16.
				Cursor childCursor = this.getChildEventsCursor(context, cursor.getString(0));
				if (childCursor.getCount() > 0) {
					childCursor.moveToFirst();
					while (!childCursor.isAfterLast()) {
						EventDataItems childItems = new EventDataItems();
						childItems.setType(2);


						childItems.setEventId(childCursor.getString(1));
						childItems.setEventTitle(childCursor.getString(2));
						childItems.setAddress(childCursor.getString(3));
						childItems.setDate(childCursor.getLong(4));
						childItems.setStartTime(childCursor.getLong(5));
						childItems.setEndTime(childCursor.getLong(6));


						childItems.setIsAttending(childCursor.getInt(9));
						childItems.setIsCancelled(childCursor.getInt(10));
						childItems.setCanAttend(childCursor.getInt(11));
						childItems.setHasNotes(this.hasSavedNote(childItems.getEventId()));
						childItems.setDesc(childCursor.getString(15));

						try {
							// ratingTypes holds a JSON array of objects carrying an id; unparsable
							// text gives an empty rating list.
							childItems.setRatings(this.getRatings(childItems.getEventId(), new JSONArray(childCursor.getString(16))));
						} catch (JSONException e) {
							e.printStackTrace();
							childItems.setRatings(new ArrayList<EventRating>());
						}

						ArrayList<String> sessionsList = this.getSessionIdsForSlot
								(context, childItems.getStartTime(), childItems.getEndTime(), childItems.getDate(), childItems.getEventId());

						childItems.setConflict(sessionsList.size() > 0 ? 1 : 0);

						// Children always get empty role strings; only parent items carry the
						// chairman and the other roles.
						childItems.setChairman("");
						childItems.setCoChairman("");
						childItems.setConvenor("");
						childItems.setCoConvenor("");
						childItems.setModerator("");


						childItems.setTags(childCursor.getString(13));

						try {
							JSONArray jaArray = new JSONArray(childItems.getTags());
							if (jaArray.length() == 1) {
								childItems.setTagColor(tagsDbAdapter.getTagColor(jaArray.getString(0)));
							} else {
								childItems.setTagColor(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							childItems.setTagColor(null);
						}

						try {
							mCommonTables.open();
						} catch (SQLException e) {
							e.printStackTrace();
						}

						JSONArray speakesJson = new JSONArray();
						if (!childCursor.getString(12).equals("[]")) {
							JSONArray speakerArr = null;
							try {
								speakerArr = new JSONArray(childCursor.getString(12));
							} catch (Exception e2) {
								speakerArr = null;
							}
							if (speakerArr != null && speakerArr.length() > 0) {
								try {
									for (int i = 0; i < speakerArr.length(); ++i) {
										speakersStringData = mCommonTables.getSpeakerData(speakerArr.getString(i));
										JSONObject speakerData = new JSONObject(speakersStringData);
										speakesJson.put(speakerData.getString("name"));
									}
								} catch (Exception e) {
								}
							}
						}

						childItems.setSpeakers(speakesJson.toString());

						eventsArrayList.add(childItems);// Child Event.
						childCursor.moveToNext();

					}
				}
				childCursor.close();

			}

			// The loop advances only after this parent's children are added, which keeps each
			// parent directly above its children in the list.
			cursor.moveToNext();

		}

		// tagsDbAdapter is closed here; mCommonTables, which was passed in, is not closed here.
		cursor.close();
		tagsDbAdapter.close();
		return eventsArrayList;

	}

	private void populateEvents(Context context, Cursor cursor, TagsDbAdapter tagsDbAdapter, CommonTables mCommonTables, ArrayList<EventDataItems> eventsArrayList) {


	}

	/**
	 * Returns one EventRating per rating type named in array. Each is filled from getUserRating
	 * when a row exists; otherwise the user rating is 0, both counts are "0" and the rows are
	 * null.
	 */
	public ArrayList<EventRating> getRatings(String eventId, JSONArray array) {
		String query = "SELECT * FROM ratingTypes";
		JSONArray dataObject = array;
		ArrayList<EventRating> ratingArray = new ArrayList();
		ArrayList<String> queryArgs = new ArrayList<>();

		for (int i = 0; i < dataObject.length(); ++i) {
			JSONObject obj = null;
			try {
				obj = dataObject.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obj != null) {
				// Each JSON object adds one "id = ?" clause: [{"id":"a"},{"id":"b"}] yields WHERE
				// id = ? OR id = ? with args a and b. Elements that aren't objects are skipped,
				// and if none is an object no WHERE is added and every rating type is returned.
				query = query + (queryArgs.isEmpty() ? " WHERE " : " OR ") + "id" + " = ?";
				queryArgs.add(String.valueOf(JSONData.getString(obj, "id")));
			}
		}

		EventRating rating = null;

		Cursor cursor = this.database.rawQuery(query, queryArgs.toArray(new String[0]));
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				rating = new EventRating();
				// Columns are read by position: 0 is the id and 1 the name.
				rating.setId(cursor.getString(0));
				rating.setName(cursor.getString(1));
				rating.setUserRating(0);
				rating.setTotalUserCount("0");
				rating.setAvgRating("0");
				rating.setRatingRows(null);

				// Each rating type costs one extra query against ratingUser.
				EventRating userRating = this.getUserRating(eventId, rating.getId());
				if (userRating != null) {
					rating.setAvgRating(userRating.getAvgRating());
					rating.setTotalUserCount(userRating.getTotalUserCount());
					rating.setUserRating(userRating.getUserRating());
					rating.setRatingRows(userRating.getRatingRows());
				}
				ratingArray.add(rating);
			}
		}

		cursor.close();
		return ratingArray;
	}

	/**
	 * Looks up the ratingUser row for rating id rId and this event: column 2 is the user's score,
	 * and column 3 is JSON text with totalUserCount and avgRating. Returns null when no row
	 * exists, which getRatings treats as no user data.
	 */
	public EventRating getUserRating(String eventId, String rId) {
		EventRating rating = null;
		String query = "SELECT * FROM ratingUser WHERE " + "id" + " = ? AND " + "eventId" + " = ?";

		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(rId), String.valueOf(eventId)});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			rating = new EventRating();
			rating.setUserRating(cursor.getInt(2));
			rating.setTotalUserCount("");
			rating.setAvgRating("");
			rating.setRatingRows(new ArrayList<RattingRowModel>());


			// If column 3 can't be parsed, or reading it raises NullPointerException, both counts
			// stay "" rather than getRatings' "0" defaults.
			try {
				JSONObject data = new JSONObject(cursor.getString(3));
				rating.setTotalUserCount(JSONData.getString(data, "totalUserCount"));
				rating.setAvgRating(JSONData.getString(data, "avgRating"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		cursor.close();
		return rating;
	}

	/**
	 * Returns the child rows of parentId by start time. loadEventItems reads them by position, so
	 * this column order must stay in step with those reads. The caller closes the cursor.
	 */
	public Cursor getChildEventsCursor(Context context, String parentId) {
		String[] columns = new String[]{"conferenceId","eventId", "title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime", "isAttending",
				"isCancelled", "canAttend", "speakers", "tags","hall", "desc", "ratingTypes"};
		String whereClause = "parentId=?";
		String[] whereArgs = new String[]{parentId};
		String orderBy = "startTime ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		return cursor;
	}

	/**
	 * With open true, the query is wrapped in this adapter's own open and close. Pass false when
	 * the database is already open, since close runs afterwards.
	 */
	public boolean hasChildEvents(String parentId, boolean open) {
		String[] columns = new String[]{"conferenceId","eventId", "title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime",
				"isAttending", "isCancelled", "canAttend", "speakers", "tags","hall"};
		boolean hasChild = false;
		String whereClause = "parentId=?";
		String[] whereArgs = new String[]{parentId};
		String orderBy = "startTime ASC ";
		if (open) {
			try {
				this.open();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		// Only the row count is used; the columns and ordering don't affect the result.
		if (cursor.getCount() > 0) {
			hasChild = true;
		}

		cursor.close();
		if (open) {
			this.close();
		}
		return hasChild;
	}

	/**
	 * Returns all events sorted by address; the caller closes the cursor.
	 */
	public Cursor getEventsOrderedByAddressCursor() {
		String[] columns = new String[]{"conferenceId","eventId", "title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime",
				"isAttending", "isCancelled",
				"canAttend", "speakers", "tags"};
		String orderBy = "address ASC ";
		Cursor cursor = this.database.query("events", columns, null, null, null, null, orderBy);
		return cursor;
	}

	/**
	 * Returns the rows on that date whose isAttending is 0, by start time; the caller closes the
	 * cursor.
	 */
	public Cursor getAttendingEventsCursor(long date) {
		String[] columns = new String[]{"conferenceId","eventId", "title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime",
				"isAttending", "isCancelled",
				"canAttend", "speakers", "tags","hall", "convenor", "coConvenor", "chairman", "coChairman", "moderator","eventNotes"};
		String whereClause = "date=? AND isAttending=?";
		String[] whereArgs = new String[]{String.valueOf(date), String.valueOf(0)};
		String orderBy = "startTime ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		return cursor;
	}

	/**
	 * Upsert keyed on eventId: the update runs first, and an insert follows only when no row
	 * matched. The location parameter is written to the hall column.
	 */
	public void saveEvent(String eventId, String title, String address, long date, long startTime, long endTime,long newStartTime,long newEndTime, int isAttending, int isCancelled, String urspeakers, String image, String desc, String note, String link, String urconference_id, String address_id, String tags, String location, String parentId, String chairman, String cochairman, String convenor, String coConvenor, String moderator,int isSpecial, String locations, String ratingTypes, String averageRatings, String streamingLoc,boolean isActive) {
		ContentValues args = new ContentValues();
		args.put("conferenceId", urconference_id);
		args.put("eventId", eventId);
		args.put("title", title);
		args.put("address", address);
		args.put("date", date);
		args.put("startTime", startTime);
		args.put("endTime", endTime);
		args.put("newStartTime", newStartTime);
		args.put("newEndTime", newEndTime);
		args.put("isAttending", isAttending);
		args.put("isCancelled", isCancelled);
		args.put("speakers", urspeakers);
		args.put("image", image);
		args.put("desc", desc);
		args.put("note", note);
		args.put("link", link);
		args.put("address_id", address_id);
		args.put("tags", tags);
		args.put("hall", location);
		args.put("parentId", parentId);
		args.put("chairman", chairman);
		args.put("coChairman", cochairman);
		args.put("convenor", convenor);
		args.put("coConvenor", coConvenor);
		args.put("moderator", moderator);
		args.put("isSpecial",isSpecial);
		args.put("locations",locations);
		args.put("ratingTypes",ratingTypes);
		args.put("averageRatings",averageRatings);
		args.put("streamingLoc",streamingLoc);
		// Stored inverted: isActive true writes the column isActive 0, and false writes 1.
		args.put("isActive", isActive ? 0:1);


		long val = this.database.update("events", args, "eventId = ?", new String[]{eventId});
		// canAttend is written only on insert, starting at 0. Resaving an existing event therefore
		// keeps the count that adjustAvailableSeats and setCanAttend have built up.
		if (val == 0L) {
			args.put("canAttend", 0);
			this.database.insert("events", null, args);
		}
	}

	/**
	 * Writes the same inverted isActive value as saveEvent.
	 */
	public void setEventActive(String eventId,boolean isActive){

		ContentValues args = new ContentValues();
		args.put("eventId",eventId);
		args.put("isActive", isActive ? 0:1);
		this.database.update("events", args,"eventId = ?", new String[]{eventId});
	}

	/**
	 * The delete runs only when getEventIdCursor finds the row.
	 */
	public void deleteEvent(String eventId) {
		Cursor cursor = this.getEventIdCursor(eventId);
		if (cursor.moveToFirst()) {
			this.database.delete("events", "eventId=?", new String[]{eventId});
		}

		cursor.close();
	}

	/**
	 * Returns all columns in table order; the caller closes the cursor.
	 */
	public Cursor getEventCursor(String eventId) {
		String query = "SELECT * FROM events WHERE " + "eventId" + " =?";
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		return cursor;
	}

	public Cursor getEventIdCursor(String eventId) {
		String query = "SELECT eventId FROM events WHERE " + "eventId" + "=?";
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		return cursor;
	}

	/**
	 * Returns notes with isNoteDeleted 1, the value saveNote writes. Each NotesData gets the first
	 * three columns as text and a boolean that is true when column 3 is 1.
	 */
	public ArrayList<NotesData> getSavedNotes() {
		String query = "SELECT * FROM notes WHERE isNoteDeleted='1'";
		ArrayList<NotesData> notesArray = new ArrayList();
		Cursor cursor = this.database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				notesArray.add(new NotesData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
			}
		}

		cursor.close();
		return notesArray;
	}

	/**
	 * Counts the same rows that getSavedNotes returns.
	 */
	public int getSavedNoteCount() {
		String query = "SELECT * FROM notes WHERE isNoteDeleted='1'";
		Cursor cursor = this.database.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns saved notes with isNoteSynced 1, which saveNote writes when called with isNoteSynced
	 * false; markNoteSynced then sets it to 0.
	 */
	public ArrayList<NotesData> getUnsyncedSavedNotes() {
		ArrayList<NotesData> notesArrayList = new ArrayList();
		String query = "SELECT * FROM notes WHERE isNoteDeleted='1' AND isNoteSynced='1'";
		Cursor cursor = this.database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				notesArrayList.add(new NotesData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
			}
		}

		cursor.close();
		return notesArrayList;
	}

	/**
	 * Returns notes with isNoteDeleted 0 and isNoteSynced 1, the state resetNote leaves when
	 * called with isNoteSynced false. markNoteDeletionSynced then clears isNoteSynced.
	 */
	public ArrayList<NotesData> getUnsyncedDeletedNotes() {
		ArrayList<NotesData> notesArrayList = new ArrayList();
		String query = "SELECT * FROM notes WHERE isNoteDeleted='0' AND isNoteSynced='1'";
		Cursor cursor = this.database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				notesArrayList.add(new NotesData(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
			}
		}

		cursor.close();
		return notesArrayList;
	}

	public void saveNote(String eventId, String note, String eventName, boolean isNoteSynced) {
		ContentValues args = new ContentValues();
		args.put("notes", note);
		// Stored inverted: isNoteSynced true writes 0. isNoteDeleted is always 1 here, and
		// hasSavedNote and getSavedNotes look for 1, so a saved note carries isNoteDeleted 1.
		args.put("isNoteSynced", isNoteSynced ? 0 : 1);
		args.put("isNoteDeleted", 1);
		// hasNote checks for any row whatever its flags, so a note reset by resetNote is updated
		// in place rather than inserted again. notesEventId and Event_Name are set only on insert.
		if (this.hasNote(eventId)) {
			this.database.update("notes", args, "notesEventId = ?", new String[]{eventId});
		} else {
			args.put("notesEventId", eventId);
			args.put("Event_Name", eventName);
			this.database.insert("notes", null, args);
		}

	}

	public void markNoteSynced(String eventId) {
		ContentValues args = new ContentValues();
		args.put("isNoteSynced", 0);
		this.database.update("notes", args, "notesEventId = ?", new String[]{eventId});
	}

	public void markNoteDeletionSynced(String eventId) {
		// Sets both flags to 0, so hasSavedNote then reports false for this event.
		ContentValues args = new ContentValues();
		args.put("isNoteSynced", 0);
		args.put("isNoteDeleted", 0);
		this.database.update("notes", args, "notesEventId = ?", new String[]{eventId});
	}

	/**
	 * True only when a row for the event has isNoteDeleted 1; rows left by resetNote or
	 * markNoteDeletionSynced give false.
	 */
	public boolean hasSavedNote(String eventId) {
		boolean hasNote = true;
		String query = "SELECT notesEventId FROM notes WHERE notesEventId=? AND isNoteDeleted='1'";
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				hasNote = true;
				cursor.close();
			} else {
				hasNote = false;
				cursor.close();
			}
		} else {
			hasNote = false;
			cursor.close();
		}

		return hasNote;
	}

	/**
	 * True for any notes row of the event, including rows that have been reset.
	 */
	public boolean hasNote(String eventId) {
		String query = "SELECT notesEventId FROM notes WHERE notesEventId=?";
		boolean hasNote = false;
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				hasNote = true;
				cursor.close();
			} else {
				cursor.close();
			}
		} else {
			cursor.close();
		}

		return hasNote;
	}

	/**
	 * Returns "" when no row exists; otherwise the text is read whatever isNoteDeleted holds.
	 */
	public String getNoteText(String eventId) {
		String query = "SELECT notes FROM notes WHERE notesEventId=?";
		String noteText = "";
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				noteText = cursor.getString(0);
			}
		} else {
			noteText = "";
		}

		cursor.close();
		return noteText;
	}

	/**
	 * Keeps the row but empties its text and sets isNoteDeleted 0. With isNoteSynced false,
	 * isNoteSynced is left at 1, so getUnsyncedDeletedNotes picks the row up.
	 */
	public void resetNote(String eventId, boolean isNoteSynced) {
		ContentValues args = new ContentValues();
		args.put("isNoteDeleted", 0);
		args.put("isNoteSynced", isNoteSynced ? 0 : 1);
		args.put("notes", "");
		this.database.update("notes", args, "notesEventId = ?", new String[]{eventId});
	}

	/**
	 * Returns "" when no event row matches.
	 */
	public String getComment(String eventId) {
		String query = "SELECT comment_event FROM events WHERE eventId=?";
		String comment = "";
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			comment = cursor.getString(0);
		}

		cursor.close();
		return comment;
	}

	/**
	 * Returns 0 when no event row matches.
	 */
	public int getRating(String eventId) {
		String query = "SELECT ratting FROM events WHERE eventId=?";
		int ratting = 0;
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventId)});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ratting = cursor.getInt(0);
		}

		cursor.close();
		return ratting;
	}

	/**
	 * Clears the comment and sets isRattingSynced 0, so the event drops out of
	 * getUnsyncedRatingEventIds.
	 */
	public void clearComment(String eventId) throws JSONException {
		ContentValues args = new ContentValues();
		args.put("comment_event", "");
		args.put("isRattingSynced", 0);
		this.database.update("events", args, "eventId = ?", new String[]{String.valueOf(eventId)});
	}

	/**
	 * Returns the ids of events with isRattingSynced 1, which clearComment resets to 0; the caller
	 * closes the cursor.
	 */
	public Cursor getUnsyncedRatingEventIds() {
		String[] columns = new String[]{"eventId"};
		String whereClause = "isRattingSynced=?";
		String[] whereArgs = new String[]{"1"};
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, null);
		return cursor;
	}

	// Events whose speaker list contains the given speaker id.
	public ArrayList<EventDataItems> getEventsBySpeaker(String id) {
		EventDataItems eventDataItems = null;
		ArrayList<EventDataItems> events = new ArrayList<>();
		String[] columns = new String[]{"conferenceId","eventId", "title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime",
				"isAttending", "isCancelled",
				"canAttend", "speakers", "hall", "chairman", "coChairman", "convenor", "coConvenor", "moderator"};
		CommonTables mCommonTables = new CommonTables(context);
		Cursor eventCursor = this.database.query("events", columns,
				null, null, null, null, "startTime ASC ");

		eventCursor.moveToFirst();
		while (!eventCursor.isAfterLast()) {
			// Scans every event in start-time order and compares each speaker id with id as exact
			// text.
			if (!eventCursor.getString(12).equals("[]")) {
				JSONArray speakerArr = null;
				try {
					speakerArr = new JSONArray(eventCursor.getString(12));
				} catch (Exception e) {
					speakerArr = null;
				}
				if (speakerArr != null && speakerArr.length() > 0) {
					for (int i = 0; i < speakerArr.length(); ++i) {
						try {

							// One item is added per matching position: if id appears twice in an
							// event's list, two items are added, each with its own speaker
							// position.
							if (speakerArr.getString(i).equals(id)) {

								eventDataItems = new EventDataItems();
								eventDataItems.setType(1);

								eventDataItems.setConferenceId(eventCursor.getString(0));
								eventDataItems.setEventId(eventCursor.getString(1));
								eventDataItems.setEventTitle(eventCursor.getString(2));
								eventDataItems.setAddress(eventCursor.getString(3));
								eventDataItems.setDate(eventCursor.getLong(4));
								eventDataItems.setStartTime(eventCursor.getLong(5));
								eventDataItems.setEndTime(eventCursor.getLong(6));
								eventDataItems.setNewStartTime(eventCursor.getLong(7));
								eventDataItems.setNewEndTime(eventCursor.getLong(8));
								eventDataItems.setIsAttending(eventCursor.getInt(9));
								eventDataItems.setIsCancelled(eventCursor.getInt(10));

								eventDataItems.setCanAttend(eventCursor.getInt(11));
								eventDataItems.setHall(eventCursor.getString(13));
								eventDataItems.setSpeakerPosition(i);
								eventDataItems.setChairman(eventCursor.getString(14));
								eventDataItems.setCoChairman(eventCursor.getString(15));
								eventDataItems.setConvenor(eventCursor.getString(16));
								eventDataItems.setCoConvenor(eventCursor.getString(17));
								eventDataItems.setModerator(eventCursor.getString(18));

								JSONArray speakesJson = new JSONArray();
								if (!eventCursor.getString(12).equals("[]")) {
									JSONArray speakerArr1 = null;
									try {
										speakerArr1 = new JSONArray(eventCursor.getString(12));
									} catch (Exception e) {
										speakerArr1 = null;
									}
									if (speakerArr1 != null && speakerArr1.length() > 0) {
										try {
											for (int i1 = 0; i1 < speakerArr1.length(); ++i1) {
												// CommonTables is opened and closed around each
												// single speaker lookup.
												mCommonTables.open();
												String speakersStringData = mCommonTables.getSpeakerData(speakerArr.getString(i1));
												mCommonTables.close();
												JSONObject speakerData = new JSONObject(speakersStringData);
												speakesJson.put(speakerData.getString("name"));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Names are joined with ", ", so ["N1","N2"] becomes "N1, N2".
									// When no name resolves, speakers stays null.
									String speakers = null;
									try {
										for(int j=0; j < speakesJson.length(); j++){
											if(speakers == null){
												speakers = speakesJson.getString(j);
											} else {
												speakers += ", " + speakesJson.getString(j);
											}
										}
									} catch (Exception e) {
									}
									eventDataItems.setSpeakers(speakers);
								}
								events.add(eventDataItems);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			eventCursor.moveToNext();
		}
		eventCursor.close();
		return events;
	}

	/**
	 * Reads SELECT * by position, so the indexes depend on the physical column order of the events
	 * table. Only rows with isAttending 0 are returned, in the order of eventIds, and ids with no
	 * such row are skipped. Opens this adapter and closes it with close before returning.
	 */
	public ArrayList<EventDataItems> getEventItemsByIds(Context context, ArrayList<String> eventIds) {
		EventDataItems eventDataItems = null;
		ArrayList<EventDataItems> events = new ArrayList<>();
		CommonTables mCommonTables = new CommonTables(context);

		try {
			this.open();
		} catch (Exception e) {

		}

		for (int i = 0; i < eventIds.size(); ++i) {
			String query = "SELECT * FROM events WHERE eventId=? AND isAttending='0'";
			Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(eventIds.get(i))});
			if (cursor.moveToFirst()) {
				eventDataItems = new EventDataItems();
				eventDataItems.setType(1);
				eventDataItems.setConferenceId(cursor.getString(0));
				eventDataItems.setEventId(cursor.getString(1));
				eventDataItems.setEventTitle(cursor.getString(2));
				eventDataItems.setDate(cursor.getLong(3));
				eventDataItems.setStartTime(cursor.getLong(4));
				eventDataItems.setEndTime(cursor.getLong(5));
				eventDataItems.setDesc(cursor.getString(6));
				eventDataItems.setAddress(cursor.getString(8));
				// The raw speaker JSON is stored first. For any list other than "[]", the joined
				// names below replace it, so an event with "[]" keeps "[]".
				eventDataItems.setSpeakers(cursor.getString(9));
				eventDataItems.setNewStartTime(cursor.getLong(10));
				eventDataItems.setNewEndTime(cursor.getLong(11));
				eventDataItems.setIsCancelled(cursor.getInt(13));
				eventDataItems.setCanAttend(cursor.getInt(14));
				eventDataItems.setIsAttending(cursor.getInt(15));
				eventDataItems.setHall(cursor.getString(24));
				JSONArray speakesJson = new JSONArray();
				if (!cursor.getString(9).equals("[]")) {
					JSONArray speakerArr = null;
					try {
						speakerArr = new JSONArray(cursor.getString(9));
					} catch (Exception e) {
						speakerArr = null;
					}
					if (speakerArr != null && speakerArr.length() > 0) {
						try {
							for (int i1 = 0; i1 < speakerArr.length(); ++i1) {
								// A failing lookup stops the loop and keeps the names already
								// collected.
								mCommonTables.open();

								String speakersStringData = mCommonTables.getSpeakerData(speakerArr.getString(i1));
								mCommonTables.close();
								JSONObject speakerData = new JSONObject(speakersStringData);
								speakesJson.put(speakerData.getString("name"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					String speakers = null;
					try {
						for(int j=0; j < speakesJson.length(); j++){
							if(speakers == null){
								speakers = speakesJson.getString(j);
							} else {
								speakers += ", " + speakesJson.getString(j);
							}
						}
					} catch (Exception e) {
					}

					eventDataItems.setSpeakers(speakers);
				}

				events.add(eventDataItems);
			}
			cursor.close();
		}

		this.close();
		return events;
	}

	/**
	 * Returns every event whose isActive is 0, by start time, after opening this adapter. Speakers
	 * end up as names joined by ", ", or null when none resolve.
	 */
	public ArrayList<EventDataItems> getActiveEventItems(Context context) {
		EventDataItems eventDataItems = null;
		ArrayList<EventDataItems> events = new ArrayList<>();
		CommonTables mCommonTables = new CommonTables(context);

		try {
			this.open();
		} catch (Exception e) {

		}

		String[] columns = new String[]{"conferenceId","eventId", "title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime",
				"isAttending", "isCancelled", "canAttend",
				"speakers", "hall", "chairman", "coChairman", "convenor", "coConvenor", "moderator", "desc"};
		// Selects isActive 0, which is the value saveEvent and setEventActive write for an active
		// event.
		String whereClause = "isActive=? ";
		String[] whereArgs = new String[]{String.valueOf(0)};
		String orderBy = "startTime ASC ";
		Cursor cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			eventDataItems = new EventDataItems();
			eventDataItems.setType(1);
			eventDataItems.setConferenceId(cursor.getString(0));
			eventDataItems.setEventId(cursor.getString(1));
			eventDataItems.setEventTitle(cursor.getString(2));
			eventDataItems.setDate(cursor.getLong(4));
			eventDataItems.setStartTime(cursor.getLong(5));
			eventDataItems.setEndTime(cursor.getLong(6));
			eventDataItems.setDesc(cursor.getString(19));
			// Positional reads and getColumnIndex reads are mixed here; both follow the columns
			// array above, where hall is at 13 and desc at 19.
			eventDataItems.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			eventDataItems.setSpeakers(cursor.getString(cursor.getColumnIndex("speakers")));
			eventDataItems.setChairman(cursor.getString(cursor.getColumnIndex("chairman")));
			eventDataItems.setCoChairman(cursor.getString(cursor.getColumnIndex("coChairman")));
			eventDataItems.setConvenor(cursor.getString(cursor.getColumnIndex("convenor")));
			eventDataItems.setCoConvenor(cursor.getString(cursor.getColumnIndex("coConvenor")));
			eventDataItems.setModerator(cursor.getString(cursor.getColumnIndex("moderator")));
			eventDataItems.setNewStartTime(cursor.getLong(7));
			eventDataItems.setNewEndTime(cursor.getLong(8));
			eventDataItems.setIsCancelled(cursor.getInt(10));
			eventDataItems.setCanAttend(cursor.getInt(11));
			eventDataItems.setIsAttending(cursor.getInt(9));
			eventDataItems.setHall(cursor.getString(13));
			JSONArray speakesJson = new JSONArray();
			if (!cursor.getString(cursor.getColumnIndex("speakers")).equals("[]")) {
				JSONArray speakerArr = null;
				try {
					speakerArr = new JSONArray(cursor.getString(cursor.getColumnIndex("speakers")));
				} catch (Exception e) {
					speakerArr = null;
				}
				if (speakerArr != null && speakerArr.length() > 0) {
					try {
						for (int i1 = 0; i1 < speakerArr.length(); ++i1) {
							mCommonTables.open();

							String speakersStringData = mCommonTables.getSpeakerData(speakerArr.getString(i1));
							mCommonTables.close();
							JSONObject speakerData = new JSONObject(speakersStringData);
							speakesJson.put(speakerData.getString("name"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			String speakers = null;
			try {
				for(int j=0; j < speakesJson.length(); j++){
					if(speakers == null){
						speakers = speakesJson.getString(j);
					} else {
						speakers += ", " + speakesJson.getString(j);
					}
				}
			} catch (Exception e) {
			}

			// This always overwrites the raw speakers set above, so an event with "[]" gets null
			// here, unlike in getEventItemsByIds.
			eventDataItems.setSpeakers(speakers);
			events.add(eventDataItems);
			cursor.moveToNext();
		}

		cursor.close();
		return events;
	}

	/**
	 * Uses the same query as the else branch of loadEventItems, without the tag join or the
	 * isSpecial filter. A header item is added when the slot has rows, and then populateEvents
	 * receives the cursor and the list.
	 */
	public ArrayList<EventDataItems> getEventItemsForSlot(Context context, long startTime, long date, CommonTables mCommonTables) {
		EventDataItems items = null;
		ArrayList<EventDataItems> eventsArrayList = new ArrayList();
		TagsDbAdapter tagsDbAdapter = new TagsDbAdapter(context);
		try {
			tagsDbAdapter.open();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		String[] eventColumns = new String[]{
				"conferenceId","title", "address", "date", "startTime",
				"endTime", "newStartTime", "newEndTime", "isAttending", "isCancelled", "canAttend",
				"speakers", "tags","hall", "convenor", "coConvenor", "chairman", "coChairman", "moderator","eventNotes", "desc","ratingTypes"};

		String colValues = "SELECT ";
		String query = null;
		Cursor cursor = null;

		String colNames = colValues + " eventId";
		for (int i = 0; i < eventColumns.length; ++i) {
			colNames = colNames + " , " + eventColumns[i];
		}

		query = colNames + " FROM events WHERE startTime = " + startTime + " AND date = " + date;

		int AppType = AppPreferences.getEventViewType(context);
		if (AppType == AppPreferences.EVENT_VIEW_PARENT_CHILD) {
			query += " AND parentId is null";
		}


		query += " ORDER BY startTime,endTime ASC ";
		cursor = this.database.rawQuery(query, null);


		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			items = new EventDataItems(0, String.valueOf(startTime));
			eventsArrayList.add(items);
		}


		populateEvents(context,cursor,tagsDbAdapter,mCommonTables,eventsArrayList);

		cursor.close();
		tagsDbAdapter.close();
		return eventsArrayList;

	}

	/**
	 * Returns events with the given streamingLoc, read by position from SELECT * as in
	 * getEventItemsByIds, so the indexes depend on the table's physical column order.
	 */
	public ArrayList<EventDataItems> getEventItemsByStreamingLoc(Context context,String streamingLoc) {
		EventDataItems eventDataItems = null;
		ArrayList<EventDataItems> events = new ArrayList<>();
		CommonTables mCommonTables = new CommonTables(context);

		try {
			this.open();
		} catch (Exception e) {
		}

		String query = "SELECT * FROM events WHERE streamingLoc=?" + "  ORDER BY startTime ASC ";
		Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(streamingLoc)});
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			eventDataItems = new EventDataItems();
			eventDataItems.setType(1);
			eventDataItems.setConferenceId(cursor.getString(0));
			eventDataItems.setEventId(cursor.getString(1));
			eventDataItems.setEventTitle(cursor.getString(2));
			eventDataItems.setDate(cursor.getLong(3));
			eventDataItems.setStartTime(cursor.getLong(4));
			eventDataItems.setEndTime(cursor.getLong(5));
			eventDataItems.setDesc(cursor.getString(6));
			eventDataItems.setAddress(cursor.getString(8));
			eventDataItems.setSpeakers(cursor.getString(9));
			eventDataItems.setNewStartTime(cursor.getLong(10));
			eventDataItems.setNewEndTime(cursor.getLong(11));
			eventDataItems.setIsCancelled(cursor.getInt(13));
			eventDataItems.setCanAttend(cursor.getInt(14));
			eventDataItems.setIsAttending(cursor.getInt(15));
			// Hall is read by position, while the role columns use getColumnIndex.
			eventDataItems.setHall(cursor.getString(24));
			eventDataItems.setChairman(cursor.getString(cursor.getColumnIndex("chairman")));
			eventDataItems.setCoChairman(cursor.getString(cursor.getColumnIndex("coChairman")));
			eventDataItems.setConvenor(cursor.getString(cursor.getColumnIndex("convenor")));
			eventDataItems.setCoConvenor(cursor.getString(cursor.getColumnIndex("coConvenor")));
			eventDataItems.setModerator(cursor.getString(cursor.getColumnIndex("moderator")));

			JSONArray speakesJson = new JSONArray();

			if(!cursor.getString(9).equals("[]")) {
				JSONArray speakerArr = null;
				try {
					speakerArr = new JSONArray(cursor.getString(9));
				} catch (Exception e) {
					speakerArr = null;
				}
				if (speakerArr != null && speakerArr.length() > 0) {
					try {
						for (int i1 = 0; i1 < speakerArr.length(); ++i1) {
							mCommonTables.open();
							String speakersStringData = mCommonTables.getSpeakerData(speakerArr.getString(i1));
							mCommonTables.close();
							JSONObject speakerData = new JSONObject(speakersStringData);
							speakesJson.put(speakerData.getString("name"));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			// Unlike the joined text of getEventItemsByIds, speakers here become a JSON array
			// string of names, and "[]" stays "[]".
			eventDataItems.setSpeakers(speakesJson.toString());
			events.add(eventDataItems);

			cursor.moveToNext();

		}
		cursor.close();
		return events;
	}

	/**
	 * True when the event's tags text contains the fixed id in whereArgs anywhere; only the row
	 * count is used.
	 */
	public boolean hasTaggedEvent(String eventId){
		boolean tagFound = false;

		Cursor cursor = null;
		String whereClause = "eventId=? AND tags LIKE ?";
		String[] whereArgs = new String[]{eventId,"%5a6ef5f290cdc0eb29638e63%"};
		String[] columns = new String[]{"title"};
		String orderBy = "startTime ASC ";
		cursor = this.database.query("events", columns, whereClause, whereArgs, null, null, orderBy);

		if(cursor.getCount()>0) {
			tagFound = true;
		}
		cursor.close();
		return tagFound;
	}


}
