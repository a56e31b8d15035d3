/*
 * Fetches incremental conference data from a sync endpoint on a background thread and writes it
 * into local database adapters and preferences. onPreExecute may show a blocking progress dialog,
 * and it opens six database adapters that doInBackground then shares. doInBackground posts the
 * conference id, user id and last-sync stamp. It then applies each section of the reply's "data"
 * object (conference details, tags, rating types, events, notes, meals, quiz data, community
 * members, speakers, IPL data, then deletions) in its own try block, and finally stores the
 * server's new last_sync. onPostExecute closes those adapters, starts the offline-data sync,
 * broadcasts whether events arrived, and warms the image cache with conference layout images.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.NetworkChangeReceiver;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommitteeDbAdapter;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.db.IplDbAdapter;
import com.rallelin.boafocus2018.db.MembersDbAdapter;
import com.rallelin.boafocus2018.db.RatingDbAdapter;
import com.rallelin.boafocus2018.db.TagsDbAdapter;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetLastSyncTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	/**
	 * HTTP status parsed from the first element returned by postJson; any value other than 200
	 * ends the run before any data is written.
	 */
	private int responseCode;
	/**
	 * Mirrors the reply's "flag" field; a missing flag is treated as false, so nothing is applied.
	 */
	private boolean success = false;
	/**
	 * Filled from the reply's "code" field, only on the path where the flag is false or missing.
	 */
	private int errorCode = 0;
	private ProgressDialog progressDialog;
	/**
	 * Decides whether onPreExecute creates the dialog; onPostExecute checks it before touching the
	 * dialog.
	 */
	private boolean showProgress = false;
	EventsDbAdapter eventsDbAdapter;
	private TagsDbAdapter tagsDbAdapter;
	private CommonTables commonTables;
	private CommitteeDbAdapter committeeDbAdapter;
	private RatingDbAdapter ratingDbAdapter;
	private IplDbAdapter iplDbAdapter;

	/**
	 * Ids of events the server marks as willAttend, gathered during the event loop and read
	 * afterwards by the seat-adjustment pass.
	 */
	private ArrayList<String> attendingEventIds;
	/**
	 * Working copies of the conference fields, filled and saved in one step inside doInBackground.
	 */
	private String conferenceTitle, conferenceSubTitle, conferenceStartDate,
			conferenceEndDate, conferenceAddress, conferenceLat, conferenceLng,
			conferenceCell, conferencePhone, conferenceEmail, conferenceLink;
	
	/**
	 * Set once the event array is non-empty, even if every event in it later fails to save; sent
	 * as the "isUpdated" extra of the broadcast.
	 */
	private boolean eventsUpdated = false;
	
	public GetLastSyncTask(Context ctx, boolean shwProg) {
		super();
		context = ctx;
		showProgress = shwProg;
		// The global running flag is raised at construction, before execute is called and before
		// onPreExecute runs.
		AppConstant.isSyncRunning = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait");
			progressDialog.setIndeterminate(true);
			// Turning off cancel keeps the back button from dismissing the dialog while the sync
			// writes.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		// A fresh list for each run, so ids from an earlier task never reach this run's seat pass.
		attendingEventIds = new ArrayList<String>();
		eventsDbAdapter = new EventsDbAdapter(context);
		tagsDbAdapter = new TagsDbAdapter(context);
		committeeDbAdapter = new CommitteeDbAdapter(context);
		ratingDbAdapter = new RatingDbAdapter(context);
		commonTables = new CommonTables(context);
		iplDbAdapter = new IplDbAdapter(context);
		// All adapters open here on the UI thread, before doInBackground uses them. A failure is
		// only printed and execution goes on.
		try {
			eventsDbAdapter.open();
			tagsDbAdapter.open();
			commonTables.open();
			committeeDbAdapter.open();
			ratingDbAdapter.open();
			iplDbAdapter.open();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Builds a body such as {"conference_id":…,"user_id":…,"last_sync":"…"}; the trailing
			// +"" makes last_sync go out as a JSON string.
			JSONStringer js = new JSONStringer();
			js = js.object();
			js = js.key("conference_id").value(UserDataPreferences.getConfId(context));
			js = js.key("user_id").value(UserDataPreferences.getUserId(context));
			js = js.key("last_sync").value(UserDataPreferences.getLastSync(context)+"");
			js = js.endObject();
			
			JSONParser jsonParser = new JSONParser(context);
			// As used below, element 0 holds the status code as text and element 1 holds the
			// response body.
			String[] responses = jsonParser.postJson("http://api.conference-sync.example:1344/sync-data", js.toString());
			
			// A non-numeric status makes valueOf throw; the outer catch then ends the run with
			// responseCode still 0.
			responseCode = Integer.valueOf(responses[0]);

			
			// Returning here skips saveLastSync at the end, so the next run sends the same stamp
			// again.
			if (responseCode != 200) {
				return null;
			}

			JSONObject responseObject = new JSONObject(responses[1]);

			success = responseObject.has("flag") ? responseObject
					.getBoolean("flag") : false;
			
			if (!success) {
								
				if (!success) {
					if (responseObject.has("code"))
						errorCode = responseObject.getInt("code");
				}
				return null;
			}

			// getJSONObject throws when "data" is absent, which jumps to the outer catch before
			// any section is applied or the stamp is saved.
			JSONObject dataObject = responseObject.getJSONObject("data");
			
			try {
				if (dataObject.has("conference")) {
					// Runs only when the reply carries "conference"; any failure inside is printed
					// and the later sections still run.
					JSONObject conferenceObj = JSONData.getJSONObject(dataObject, "conference");
					JSONArray conferenceLocationsArray = JSONData.getJsonArray(conferenceObj, "locations");
					String confId = conferenceObj.has("id") ? conferenceObj.getString("id") : "";
					// Each field uses the same two-level ternary: a missing key or a JSON null
					// gives "", otherwise the string value, e.g. "title": null becomes "".
					conferenceTitle = conferenceObj.has("title") ? conferenceObj.isNull("title") ? "" : conferenceObj.getString("title") : "";
					conferenceSubTitle = conferenceObj.has("sub_title") ? conferenceObj.isNull("sub_title") ? "" :  conferenceObj.getString("sub_title") : "";
					conferenceStartDate = conferenceObj.has("start_date") ? conferenceObj.isNull("start_date") ? "" : conferenceObj.getString("start_date"): "";
					conferenceEndDate = conferenceObj.has("end_date") ? conferenceObj.isNull("end_date") ? "" : conferenceObj.getString("end_date") : "";
					conferenceAddress = conferenceObj.has("address") ? conferenceObj.isNull("address") ? "" : conferenceObj.getString("address") : "";
					conferenceLat = conferenceObj.has("lat") ? conferenceObj.isNull("lat") ? "" : conferenceObj.getString("lat") : "";
					conferenceLng = conferenceObj.has("lng") ? conferenceObj.isNull("lng") ? "" : conferenceObj.getString("lng") : "";
					conferenceCell = conferenceObj.has("cell") ? conferenceObj.isNull("cell") ? "" : conferenceObj.getString("cell") : "";
					conferencePhone = conferenceObj.has("phone") ? conferenceObj.isNull("phone") ? "" : conferenceObj.getString("phone") : "";
					conferenceEmail = conferenceObj.has("email") ? conferenceObj.isNull("email") ? "" : conferenceObj.getString("email") : "";
					conferenceLink = conferenceObj.has("link") ? conferenceObj.isNull("link") ? "" : conferenceObj.getString("link") : "";
					UserDataPreferences.saveConferenceDetail(context, confId, conferenceTitle, conferenceSubTitle, conferenceStartDate, conferenceEndDate, conferenceAddress,
							conferenceLat, conferenceLng, conferenceCell, conferencePhone, conferenceEmail, conferenceLink);
					UserDataPreferences.saveConferenceLocation(context, conferenceLocationsArray.toString());
					SharedPreferences placesPreferences = context.getSharedPreferences(UserDataPreferences.placesPrefName,Context.MODE_PRIVATE);
					// Every entry in the places preferences file is wiped whenever conference
					// details arrive.
					placesPreferences.edit().clear().apply();

					AppPreferences.setSkipLoginOtpAuth(context,
							JSONData.getBoolean(conferenceObj, "skipLoginOTPAuth"));
					// The isEventParentChildView flag picks one of two stored view modes; anything
					// other than true selects the default mode.
					if (JSONData.getBoolean(conferenceObj, "isEventParentChildView")) {
						AppPreferences.setEventViewType(context,
								AppPreferences.EVENT_VIEW_PARENT_CHILD);
					} else {
						AppPreferences.setEventViewType(context,
								AppPreferences.EVENT_VIEW_DEFAULT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try {
				JSONArray tagsJsonArray = JSONData.getJsonArray(dataObject, "tagColors");
				// Passes null as the first argument along with the whole tagColors array.
				tagsDbAdapter.saveTags(null, tagsJsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				JSONArray ratingTypesJsonArray = JSONData.getJsonArray(dataObject, "ratingTypes");
				ratingDbAdapter.saveRatingTypes(ratingTypesJsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// getJSONArray throws when "event" is absent, which skips both the event loop and
				// the seat-adjustment pass below.
				JSONArray eventsJsonArray = dataObject.getJSONArray("event");
				if (eventsJsonArray.length() > 0) {
					eventsUpdated = true;
				}

				for (int i = 0; i < eventsJsonArray.length(); i++) {
					// A per-event try, so one malformed event is printed and skipped while the
					// rest are still saved.
					try {
						JSONObject eventJsonObject = eventsJsonArray
								.getJSONObject(i);

						String conferenceId = eventJsonObject.has("conference") ? eventJsonObject.getString("conference") : "",
							   eventId = eventJsonObject.has("id") ? eventJsonObject.getString("id") : "", title = eventJsonObject.has("title") ? eventJsonObject.getString("title") : "";
						// Times are read as longs, and a missing key gives 0.
						long date = eventJsonObject.has("date") ? eventJsonObject.getLong("date") : 0, startTime = eventJsonObject.has("start_time") ? eventJsonObject.getLong("start_time") : 0, 
								endTime = eventJsonObject.has("end_time") ? eventJsonObject.getLong("end_time") : 0, newStartTime = eventJsonObject.has("new_start_time") ? eventJsonObject.getLong("new_start_time") : 0, 
										newEndTime = eventJsonObject.has("new_end_time") ? eventJsonObject.getLong("new_end_time") : 0;
						
						JSONObject addressDetailObj = eventJsonObject.has("address_detail") ? eventJsonObject.getJSONObject("address_detail") : new JSONObject();
						
						String addressPlace =  addressDetailObj.has("name") ? addressDetailObj.getString("name") : "", hall = eventJsonObject.has("hall") ? eventJsonObject.getString("hall") : "";
						
						// Spaces in the hall name become underscores before storing, e.g. "Hall A"
						// is saved as "Hall_A".
						if (hall.contains(" ")) {
							hall = hall.replace(" ", "_");
						}
						String description  = eventJsonObject.has("desc") ? eventJsonObject.getString("desc") : "", note =  eventJsonObject.has("note") ? eventJsonObject.getString("note") : "",
							   link =  eventJsonObject.has("link") ? eventJsonObject.getString("link") : "", addressId = eventJsonObject.has("address_id") ? eventJsonObject.isNull("address_id") ? "" : eventJsonObject.getString("address_id") : "";
						
						// The encoding is inverted: willAttend true stores 0 and records the id
						// for the seat pass, while false or absent stores 1.
						int isWillAttend;
						if (eventJsonObject.has("willAttend") ? eventJsonObject.getBoolean("willAttend") : false) {
							isWillAttend = 0;
							attendingEventIds.add(eventId);
						} else {
							isWillAttend = 1;
						}
						
						// Likewise is_cancelled true stores 0, and false or absent stores 1.
						int activeStatus;
						if (eventJsonObject.has("is_cancelled") ? eventJsonObject.getBoolean("is_cancelled") : false) {
							activeStatus = 0;
						} else {
							activeStatus = 1;
						}
						
						// Speakers and images are kept as raw JSON array text; a missing key
						// leaves "".
						String speakers =  "", images = "";
						if (eventJsonObject.has("speakers")) {
							JSONArray speakersJsonArray = eventJsonObject.getJSONArray("speakers");
							speakers = speakersJsonArray.toString();
						}
						
						if (eventJsonObject.has("images")) {
							JSONArray imagesJsonArray = eventJsonObject.getJSONArray("images");
							images = imagesJsonArray.toString();
						}
						
						// Unlike the neighbouring fields, a missing parent_event gives null rather
						// than "".
						String parentEvent = eventJsonObject.has("parent_event") ? eventJsonObject.getString("parent_event") : null;
						String chairman = eventJsonObject.has("chairman") ? eventJsonObject.getString("chairman") : "";
						String co_chairman = eventJsonObject.has("co_chairman") ? eventJsonObject.getString("co_chairman") : "";
						String convenor = eventJsonObject.has("convenor") ? eventJsonObject.getString("convenor") : "";
						String co_convenor = eventJsonObject.has("co_convenor") ? eventJsonObject.getString("co_convenor") : "";
						String moderator = eventJsonObject.has("moderator") ? eventJsonObject.getString("moderator") : "";
						JSONArray locationLayoutsJsonArray = JSONData.getJsonArray(eventJsonObject, "location_layouts");
						// Stays 1 when the event has no tags; otherwise computeAttendState decides
						// it.
						int currentEventState = 1;
						
						JSONArray colorJsonArray = JSONData.getJsonArray(eventJsonObject, "tags_with_color");
						// Event tags are saved before the length check, so this call runs even for
						// an empty tag array.
						tagsDbAdapter.saveEventTags(eventId, 1, colorJsonArray, true);
						if (colorJsonArray.length() > 0) {
							currentEventState = computeAttendState(colorJsonArray);	
						}
							
						eventsDbAdapter.saveEvent(eventId, title,
								addressPlace, date, startTime, endTime,
								newStartTime, newEndTime, isWillAttend, activeStatus,
								speakers, images, description, note, link, 
								conferenceId, addressId, colorJsonArray.toString(), hall, parentEvent, chairman, co_chairman, convenor, co_convenor, moderator, currentEventState, locationLayoutsJsonArray.toString(),
								JSONData.getJsonArray(eventJsonObject, "rating_types").toString(),
								JSONData.getJsonArray(eventJsonObject, "averageRatings").toString(),
								JSONData.getString(eventJsonObject, "streaming_location_id"),
								JSONData.getBoolean(eventJsonObject, "is_active")
								);
						// The same averageRatings array stored with the event is also handed to
						// the rating adapter with false.
						ratingDbAdapter.saveRatingUsers(eventId, JSONData.getJsonArray(eventJsonObject, "averageRatings"), false);
												
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
				// getLastSync is read before saveLastSync at the end, so this compares the stamp
				// that was sent in this request. The pass runs only when that stamp is 1.
				if (UserDataPreferences.getLastSync(context) == 1) {
					for (int j = 0; j < attendingEventIds.size(); j++) {
						// Each attended event is looked up again in the database just written, and
						// its columns 4, 5, 3 and 1 feed the conflict query.
						Cursor cursor = eventsDbAdapter
								.getEventCursor(attendingEventIds.get(j));
						if (cursor.moveToFirst()) {
							long startTime = cursor.getLong(4), endTime = cursor.getLong(5);
						
							ArrayList<String> conflictingIds = eventsDbAdapter
									.findConflictingEventIds(
											startTime,
											endTime,
											Long.parseLong(cursor.getString(3)),
											cursor.getString(1));
							// Each event that conflicts with an attended one gets
							// adjustAvailableSeats called with false; a null result skips the
							// loop.
							if (conflictingIds != null) {
								for (int i = 0; i < conflictingIds.size(); i++) {
									eventsDbAdapter
											.adjustAvailableSeats(
													conflictingIds.get(i),
													false);
								}
							}
						}
						// The cursor is closed whether or not a row was found.
						cursor.close();
					}
				}
				
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				// Notes apply only when "eventNote" exists. Each one takes its event id and title
				// from the nested "event" object, and the last argument is true.
				if (dataObject.has("eventNote")) {
					JSONArray eventNoteArr = dataObject.getJSONArray("eventNote");
					for (int i = 0; i < eventNoteArr.length(); i++) {
						JSONObject obj = eventNoteArr.getJSONObject(i);
						eventsDbAdapter.saveNote(obj.getJSONObject("event").getString("id"), obj.getString("note"), obj.getJSONObject("event").getString("title"), true);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				// A missing "meal" key throws and skips the whole meal section. Because the try
				// wraps the loop, one bad meal also stops the meals after it.
				JSONArray mealJsonArray = dataObject.getJSONArray("meal");

				for (int i = 0; i < mealJsonArray.length(); i++) {

					JSONObject innerObject = mealJsonArray.getJSONObject(i);

					long date = innerObject.has("date") ? innerObject
							.getLong("date") : 0;
					String title = innerObject.has("type") ? innerObject
							.getString("type") : "";
					long startTime = innerObject.has("start_time") ? innerObject
							.getLong("start_time") : 0;
					long endTime = innerObject.has("end_time") ? innerObject
							.getLong("end_time") : 0;
					String conference = innerObject.has("conference") ? innerObject
							.getString("conference") : "";
					String id = innerObject.has("id") ? innerObject
							.getString("id") : "";

					JSONArray items = innerObject.getJSONArray("items");
					Cursor cur = commonTables
							.queryMealById(id);
					// Replaces an existing meal by deleting its row before addMeal, so a repeated
					// id ends with one fresh row.
					if (cur.moveToFirst()) {
						commonTables
								.deleteMeal(id);
					}
					cur.close();
					commonTables
							.addMeal(
									date,
									items.toString(),
									title,
									id,
									conference,
									startTime,
									endTime);
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			
			try {
				// One try wraps the loop, so a failing category ends processing of the categories
				// after it.
				JSONArray c = dataObject.getJSONArray("category");
				
				for (int i = 0; i < c.length(); i++) {
					JSONObject jc = c.getJSONObject(i);
					
					// Builds a normalized copy in which missing or null text fields become "",
					// times become "0" and flags become false; the source "event" key is stored as
					// "event_id".
					JSONObject o = new JSONObject();
					o.put("id", jc.has("id") ? jc.isNull("id") ? "" : jc.getString("id") : "");
					o.put("name", jc.has("name") ? jc.isNull("name") ? "" : jc.getString("name") : "");
					o.put("date", jc.has("date") ? jc.isNull("date") ? "" : jc.getString("date") : "");
					o.put("start_time", jc.has("start_time") ? jc.isNull("start_time") ? "0" : jc.getString("start_time") : "0");
					o.put("end_time", jc.has("end_time") ? jc.isNull("end_time") ? "0" : jc.getString("end_time") : "0");
					o.put("allow_date_time", jc.has("allow_date_time") ? jc.isNull("allow_date_time") ? false : jc.getBoolean("allow_date_time") : false);
					o.put("activation_time", jc.has("activation_time") ? jc.isNull("activation_time") ? "" : jc.getString("activation_time") : "");
					o.put("deactivation_time", jc.has("deactivation_time") ? jc.isNull("deactivation_time") ? "" : jc.getString("deactivation_time") : "");
					o.put("is_custom_active", jc.has("is_custom_active") ? jc.isNull("is_custom_active") ? false : jc.getBoolean("is_custom_active") : false);
					o.put("is_custom_deactive", jc.has("is_custom_deactive") ? jc.isNull("is_custom_deactive") ? false : jc.getBoolean("is_custom_deactive") : false);
					o.put("event_id", jc.has("event") ? jc.isNull("event") ? "" : jc.getString("event") : "");
					
					// The row key uses jc.getString("id") directly, which throws when id is
					// absent. The last five arguments are fixed zeros.
					commonTables.saveCategory(UserDataPreferences.getConfId(context), jc.getString("id"), o.toString(), 0, 0, 0, 0, 0);
				}
			} catch (Exception e4) {
				e4.printStackTrace();
			}
			
			try {
				// Each queAns entry pairs one category object with its array of questions.
				JSONArray d = dataObject.getJSONArray("queAns");
				
				for (int j = 0; j < d.length(); j++) {
					JSONObject jo = d.getJSONObject(j);
					JSONObject cat = jo.getJSONObject("category");
					JSONArray q = jo.getJSONArray("questions");
					
					for (int i = 0; i < q.length(); i++) {
						JSONObject obj = q.getJSONObject(i);
						
						// Defaults for a question the user has not answered: answer "0" and
						// is_right 0.
						String ans = "0";
						int is_right = 0;
						
						try {
							// An "attend" object marks the category's quiz as attended and
							// supplies the user's answer and result.
							if (obj.has("attend")) {
								commonTables.updateAttendedQuiz(cat.getString("id"), 1);
								if (obj.getJSONObject("attend").has("ans")) {
									ans = obj.getJSONObject("attend").getString("ans");
								}
								
								if (obj.getJSONObject("attend").has("is_right")) {
									is_right = obj.getJSONObject("attend").getBoolean("is_right") ? 1 : 0;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On failure is_right drops back to 0, but an answer already read from
							// attend is kept.
							is_right = 0;
						}
				
						
						// Writes the result first, then saves the question. The question's own
						// "ans" field (default "0") and the user's ans are stored as separate
						// values.
						commonTables.updateAnswerResult(
								obj.has("id")? obj.isNull("id") ? "" : obj.getString("id") : "", ans, String.valueOf(is_right));
						
						commonTables.saveAnswer(
								obj.has("category_id") ? obj.isNull("category_id") ? "" : obj.getString("category_id") : "", obj.has("id") ? obj.isNull("id") ? "" : obj.getString("id") : "", 
								obj.has("que") ? obj.isNull("que") ? "" : obj.getString("que") : "", obj.has("ans") ? obj.isNull("ans") ? "0" : obj.getString("ans") : "0", 
								obj.getJSONObject("option").toString(), ans, String.valueOf(is_right));
					}
				}
			} catch (Exception e4) {
				e4.printStackTrace();
			}
			
			try {
				// Each community entry becomes a member row: missing or null text gives "", rank
				// gives -1, and the whole object is passed too.
				JSONArray j = dataObject.getJSONArray("community");
				       
				for (int i = 0; i < j.length(); i++) {
					JSONObject o = j.getJSONObject(i);
					
					JSONArray tags = JSONData.getJsonArray(o, "tags_with_color");
					
					committeeDbAdapter.saveMember(o.has("name") ? o.isNull("name") ? "" : o.getString("name") : "", o.has("cell") ? o.isNull("cell") ? "" : o.getString("cell") : "",
							o.has("cell1") ? o.isNull("cell1") ? "" : o.getString("cell1"): "", o.has("email") ? o.isNull("email") ? "" : o.getString("email") : "", 
									o.has("designation") ? o.isNull("designation") ? "" : o.getString("designation") : "", o.has("image") ? o.isNull("image") ? "" : o.getString("image") : "", 
											o.has("id") ? o.isNull("id") ? "" : o.getString("id") : "",  o.has("rank") ? o.isNull("rank") ? -1 : o.getInt("rank") : -1, tags, o);
				}
			} catch (Exception e5) {
				e5.printStackTrace();
			}
			
			try {
				JSONArray j = dataObject.getJSONArray("speaker");
				
				for (int i = 0; i < j.length(); i++) {
					JSONObject o = j.getJSONObject(i);
					
					JSONArray tags = JSONData.getJsonArray(o, "tags_with_color");
					// is_native is inverted as well: true stores 0, while false or absent stores
					// 1. The full speaker object is stored as text.
					commonTables.saveSpeaker(o.getString("conference"), o.getString("id"), o.toString(), o.has("is_native") ? o.getBoolean("is_native") ? 0 : 1 : 1, tags.toString());
				}
			} catch (Exception e5) {
				e5.printStackTrace();
			}

			try {
				JSONArray j = dataObject.getJSONArray("ipl_setting");
				for (int i = 0; i < j.length(); i++) {
					JSONObject o = j.getJSONObject(i);
					// type is read with getInt, so a non-numeric value throws and stops the
					// remaining settings.
					iplDbAdapter.saveRatingParam(o.getString("id") , o.getInt("type"), o.getString("rating_param"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONArray j = dataObject.getJSONArray("ipl");
				for (int i = 0; i < j.length(); i++) {
					JSONObject o = j.getJSONObject(i);
					// A group is saved with fixed values 1, 0 and 0. Its speakers, their ratings
					// and then the group ratings follow, and a missing nested array aborts the
					// remaining groups.
					iplDbAdapter.saveGroup(o.getString("id"), JSONData.getString(o, "name"), JSONData.getLong(o, "date"), 1, JSONData.getLong(o, "activation_time"), JSONData.getLong(o, "deactivation_time"), JSONData.getInt(o, "duration"), 0, 0);

					JSONArray spArr = o.getJSONArray("speakers");
					for (int k = 0; k < spArr.length(); k++) {
						JSONObject spObj = spArr.getJSONObject(k);
						iplDbAdapter.saveSpeaker(spObj.getString("group"), spObj.getString("id"), spObj.getString("speaker"), spObj.getString("content"));

						JSONArray spRatingArr = spObj.getJSONArray("rating");

						for (int kk = 0; kk < spRatingArr.length(); kk++) {
							JSONObject spRatingObj = spRatingArr.getJSONObject(kk);
							Log.d("Task Rating", spRatingObj.getString("group"));
							// Each speaker rating arrives as a group, speaker, parameter and rate,
							// with 1 passed as the last argument.
							iplDbAdapter.saveSpeakerRatingAndClose(spRatingObj.getString("group"), spRatingObj.getString("speaker"), spRatingObj.getString("rating_param"), spRatingObj.getInt("rate"), 1);
						}
					}

					JSONArray ratingArray = o.getJSONArray("rating");
					for (int k = 0; k < ratingArray.length(); k++) {
						JSONObject rObj = ratingArray.getJSONObject(k);
						iplDbAdapter.saveGroupRatingAndClose(rObj.getString("group"), rObj.getString("rating_param"), rObj.getInt("rate"), 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Deletions run after every save above. Each list has its own try, so a missing
				// key skips only that list.
				JSONObject deletedObj = dataObject.getJSONObject("deleted");
				
				try {
					JSONArray eventDelete = deletedObj.getJSONArray("event");
					for (int i = 0; i < eventDelete.length(); i++) {
						eventsDbAdapter.deleteEvent(eventDelete.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray meDel = deletedObj.getJSONArray("meal");
					for (int i = 0; i < meDel.length(); i++) {
						commonTables.deleteMeal(meDel.getString(i));
					}
				} catch (Exception e) {
						e.printStackTrace();
				}
				
				try {
					JSONArray ansDel = deletedObj.getJSONArray("queAns");
					for (int i = 0; i < ansDel.length(); i++) {
						commonTables.deleteAnswer(ansDel.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray catDel = deletedObj.getJSONArray("queCategory");
					for (int i = 0; i < catDel.length(); i++) {
						commonTables.deleteCategory(catDel.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray speakerDel = deletedObj.getJSONArray("speaker");
					for (int i = 0; i < speakerDel.length(); i++) {
						commonTables.deleteSpeaker(speakerDel.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray communityDel = deletedObj.getJSONArray("community");
					for (int i = 0; i < communityDel.length(); i++) {
						committeeDbAdapter.deleteMember(communityDel.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONArray j = deletedObj.getJSONArray("ipl_speaker");
					for (int i = 0; i < j.length(); i++) {
						iplDbAdapter.deleteSpeaker(j.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONArray j = deletedObj.getJSONArray("ipl_group");
					for (int i = 0; i < j.length(); i++) {
						iplDbAdapter.deleteGroup(j.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONArray j = deletedObj.getJSONArray("ipl_setting");
					for (int i = 0; i < j.length(); i++) {
						iplDbAdapter.deleteRatingParam(j.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray noteArr = deletedObj.getJSONArray("eventNote");
					for (int i = 0; i < noteArr.length(); i++) {
						// Deleted notes are reset through resetNote with true rather than removed
						// with a delete call.
						eventsDbAdapter.resetNote(noteArr.getString(i), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray userArr = deletedObj.getJSONArray("user");
					if (userArr != null && userArr.length() > 0) {
						// This adapter is not among the six opened in onPreExecute; it is opened
						// and closed here only when there are users to delete.
						MembersDbAdapter membersDbAdapter = new MembersDbAdapter(context);
						membersDbAdapter.open();
						membersDbAdapter.deleteMembers(userArr);
						membersDbAdapter.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray tagArr = deletedObj.getJSONArray("tagColors");
					if (tagArr != null && tagArr.length() > 0) {
						tagsDbAdapter.deleteTags(tagArr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					JSONArray ratingTypeArr = deletedObj.getJSONArray("ratingMaster");
					if (ratingTypeArr != null && ratingTypeArr.length() > 0) {
						ratingDbAdapter.deleteRatingTypes(ratingTypeArr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only after a 200 status, a true flag and a present data object. Failures
			// inside single sections do not stop the new stamp from being stored.
			UserDataPreferences.saveLastSync(context,
					JSONData.getLong(dataObject, "last_sync"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	// 1 when no tag is blank or the not-attended tag, 2 when all are, 3 when only some are
	private int computeAttendState(JSONArray tagsJsonArray) {
		int iteratorI = 0, activeVotes = 0;
		boolean isAlreadyGoing = false;
		for (iteratorI =0; iteratorI < tagsJsonArray.length(); iteratorI++) {
			try {
				// Counts entries that are empty or equal the fixed tag id; a JSONException on an
				// entry is printed and that entry does not count.
				if (tagsJsonArray.getString(iteratorI).equals("") || tagsJsonArray.getString(iteratorI).equals("5a8b9761f0b45b3a586c5e6e")) {
					isAlreadyGoing = true;
					activeVotes++;
				} else {
					continue;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Worked cases: ["",""] gives 2 of 2 and returns 2, ["","x"] gives 1 of 2 and returns 3,
		// and ["x"] gives 0 of 1 and returns 1. An empty array would return 2, but the caller only
		// passes non-empty arrays.
		if (activeVotes == tagsJsonArray.length()) {
			return 2;
		} else if (activeVotes != tagsJsonArray.length() && isAlreadyGoing) {
			return 3;
		} else {
			return 1;
		}
		
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The dialog is dismissed only when this run created it and it is still showing.
		if (showProgress && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Closes the six adapters opened in onPreExecute before the offline sync and broadcast. An
		// exception anywhere in this block is swallowed.
		try {
			eventsDbAdapter.close();
			tagsDbAdapter.close();
			commonTables.close();
			committeeDbAdapter.close();
			ratingDbAdapter.close();
			iplDbAdapter.close();

			new NetworkChangeReceiver().syncOfflineData(context);
			// Receivers of "syncBroadcast" learn through "isUpdated" whether the event array had
			// entries.
			Intent intent = new Intent("syncBroadcast");
			intent.putExtra("isUpdated", eventsUpdated);
			context.sendBroadcast(intent);


			// Reads the stored conference locations filtered by the configured type; null skips
			// image warming.
			String locations = UserDataPreferences.getConferenceLocationsByType(context, Constants.CONFERENCE_LOCATION_TYPE);

			if (locations != null) {
				try {
					JSONArray conferenceLocationArr = new JSONArray(locations);

					if (conferenceLocationArr.length() > 0) {
						ImageLoader imageLoader = ImageLoader.getInstance();
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.displayer(new RoundedBitmapDisplayer(AppConstant.imageCornerRadius))
								.showImageOnLoading(R.drawable.icon_user).cacheInMemory(true)
								.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
								.build();
						for (int i = 0; i < conferenceLocationArr.length(); i++) {
							JSONObject object = conferenceLocationArr.getJSONObject(i);

							// getJSONArray throws when a location lacks "layout_details", which
							// ends warming for all later locations.
							JSONArray layoutDetailsJsonArray = object.getJSONArray("layout_details");

							if (layoutDetailsJsonArray != null) {
								// Preload layout images into the loader's cache
								for (int j = 0; j < layoutDetailsJsonArray.length(); j++) {
									// A new ImageView for each path that is never added to a
									// layout. The display options enable memory and disk caching.
									ImageView imageView = new ImageView(context);
									// Each path is appended to the same server base used for the
									// sync request.
									Log.d("GetLastSyncTask", "http://api.conference-sync.example:1344" + JSONData.getString(layoutDetailsJsonArray.getJSONObject(j), "path"));
									imageLoader.displayImage("http://api.conference-sync.example:1344" + JSONData.getString(layoutDetailsJsonArray.getJSONObject(j), "path"), imageView, options);

								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			
		}
	}
}
