/*
 * Caches video records from JSON in the youTube table and reads them back as YouTubeRowModel
 * lists. saveYouTubeVideos upserts by video id, and getVideosByType returns a flat list for one
 * type. getVideoDates builds a two-level list for type 2 by calling getVideosByDate once per
 * distinct date. All methods use the inherited database handle without opening it, so it must be
 * open before any call.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.YouTubeUrl.YouTubeRowModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeDbAdapter extends BaseDatabaseAdapter {

  /**
   * Only the grouped query in getVideoDates uses this list; the other reads select all columns and
   * look each one up by name.
   */
  private String[] youTubeColumns = new String[]{"id", "url", "createdAt", "updatedAt", "operatorName",
          "operatorUrl", "counterName", "counterUrl", "title", "sequence", "type", "date", "hall"};
  public YouTubeDbAdapter(Context context){
    super(context);
  }

  /**
   * Maps the API keys center_name and center_logo into counterName and counterUrl, and
   * operator_logo into operatorUrl. A null array fails before any row is written. An element that
   * cannot be read is printed, and the remaining videos still save.
   */
  public void saveYouTubeVideos(JSONArray videos) {

      for (int i = 0; i < videos.length(); i++) {
        try {

          JSONObject temp = null;
          temp = videos.getJSONObject(i);

          ContentValues videoValues = new ContentValues();
          videoValues.put("id", JSONData.getString(temp, "id"));
          videoValues.put("url", JSONData.getString(temp, "url"));
          videoValues.put("createdAt", JSONData.getString(temp, "createdAt"));
          videoValues.put("updatedAt", JSONData.getString(temp, "updatedAt"));
          videoValues.put("sequence", JSONData.getInt(temp, "sequence"));
          videoValues.put("operatorName", JSONData.getString(temp, "operator_name"));
          videoValues.put("counterName", JSONData.getString(temp, "center_name"));
          videoValues.put("operatorUrl", JSONData.getString(temp, "operator_logo"));
          videoValues.put("counterUrl", JSONData.getString(temp, "center_logo"));
          videoValues.put("title", JSONData.getString(temp, "title"));
          videoValues.put("type", JSONData.getInt(temp, "type"));
          videoValues.put("date", JSONData.getString(temp, "date"));
          videoValues.put("hall", JSONData.getString(temp, "hall"));

          // Insert only when no existing row was updated
          long rowCount = database.update("youTube", videoValues, "id = ?",
                  new String[] {String.valueOf(JSONData.getString(temp, "id"))});
          if(rowCount == 0){
            database.insert("youTube", null, videoValues);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
  }

  /**
   * Returns every video of one type ordered by sequence. The date column goes into the
   * description, and id, createdAt, updatedAt and type are not copied.
   */
  public ArrayList<YouTubeRowModel> getVideosByType(int type) {
    ArrayList<YouTubeRowModel> arrayList = new ArrayList<YouTubeRowModel>();

    Cursor cursor = database.rawQuery("SELECT * FROM youTube WHERE type = '"+type+"' ORDER BY sequence ASC ",null);
    cursor.moveToFirst();




    while(!cursor.isAfterLast()) {

      YouTubeRowModel temp = new YouTubeRowModel();
      temp.setOrder(cursor.getInt(cursor.getColumnIndex("sequence")));
      temp.setUrl(cursor.getString(cursor.getColumnIndex("url")));
      temp.setTitle(cursor.getString(cursor.getColumnIndex("title")));
      temp.setCounter(cursor.getString(cursor.getColumnIndex("counterName")));
      temp.setCounterImageUrl(cursor.getString(cursor.getColumnIndex("counterUrl")));
      temp.setOperator(cursor.getString(cursor.getColumnIndex("operatorName")));
      temp.setOperatorImageUrl(cursor.getString(cursor.getColumnIndex("operatorUrl")));
      temp.setHallName(cursor.getString(cursor.getColumnIndex("hall")));
      temp.setDescription(cursor.getString(cursor.getColumnIndex("date")));
      arrayList.add(temp);

      cursor.moveToNext();
    }
    cursor.close();

    return arrayList;
  }

  /**
   * Produces one row per date of type 2 videos, sorted by the date text. Each group's title comes
   * from one of its rows, and SQLite picks which one. Each group triggers a further query through
   * getVideosByDate, so the work grows with the number of distinct dates.
   */
  public ArrayList<YouTubeRowModel> getVideoDates() {
    ArrayList<YouTubeRowModel> arrayList = new ArrayList<YouTubeRowModel>();

    // One row per date, each carrying the videos of that date as children
    Cursor cursor = database.query("youTube", youTubeColumns,"type=?", new String[] {String.valueOf(2)}, "date", null, "date");
    cursor.moveToFirst();




    while(!cursor.isAfterLast()) {

      YouTubeRowModel temp = new YouTubeRowModel();
      temp.setTitle(cursor.getString(cursor.getColumnIndex("title")));
      temp.setDescription(cursor.getString(cursor.getColumnIndex("date")));
      // The date is read back from the description just set, so the children query uses the
      // group's exact date text.
      temp.setChildren(getVideosByDate(temp.getDescription()));
      arrayList.add(temp);

      cursor.moveToNext();
    }
    cursor.close();

    return arrayList;
  }

  /**
   * There is no type filter, so a date's children include videos of every type. A null date
   * becomes the text "null" and will not match rows with no date.
   */
  public ArrayList<YouTubeRowModel> getVideosByDate(String date) {
    ArrayList<YouTubeRowModel> arrayList = new ArrayList<YouTubeRowModel>();

    Cursor cursor = database.rawQuery("SELECT * FROM youTube WHERE date = ? ORDER BY sequence ASC ",
            new String[] {String.valueOf(date)});
    cursor.moveToFirst();




    while(!cursor.isAfterLast()) {

      YouTubeRowModel temp = new YouTubeRowModel();
      temp.setUrl(cursor.getString(cursor.getColumnIndex("url")));
      temp.setHallName(cursor.getString(cursor.getColumnIndex("hall")));
      arrayList.add(temp);

      cursor.moveToNext();
    }
    cursor.close();

    return arrayList;
  }
}
