/*
 * Stores tags from JSON arrays in the local tags table and reads them back as TagsModel lists.
 * Each row is keyed by a tag id plus an event id, and a null event id marks a general tag not tied
 * to any event. The save methods call tagExists with that key to choose between update and insert.
 * Selection is a per-row isSelected flag that setTagSelected, resetSelectedTags and
 * hasSelectedTags change or test. Only resetSelectedTags and getTagColor open and close the
 * inherited database themselves; the other methods use it as it is, so a caller must open it
 * first.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.model.TagsModel;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsDbAdapter extends BaseDatabaseAdapter {

  /**
   * hasSelectedTags selects these columns by name, but getTags and getTagsByType use SELECT * and
   * read values by position (1 tagId, 2 tagType, 3 name, 4 isSelected, 5 color_has, 7 code), so
   * those indexes hold only while the table's columns follow this order.
   */
  static final String[] tagColumns = new String[]{"id", "tagId", "tagType", "name", "isSelected", "color_has", "color_rgb", "code", "sequence"};

  public TagsDbAdapter(Context context){
    super(context);
  }

  /**
   * Upserts each tag object under eventId, mapping the JSON keys id, module, tag, color_hax,
   * color_rgb, code and sequence to columns. isSelected is always written as 0, so saving a tag
   * again clears its selection. A null or empty array does nothing, and an element that cannot be
   * read is printed and skipped without stopping the loop.
   */
  public void saveTags(String eventId, JSONArray tags) {
    if(tags != null && tags.length() > 0) {
      for (int i = 0; i < tags.length(); i++) {
        try {
          JSONObject temp = tags.getJSONObject(i);
          ContentValues tagValues = new ContentValues();
          tagValues.put("id", eventId);
          tagValues.put("tagId", JSONData.getString(temp, "id"));
          tagValues.put("tagType", JSONData.getInt(temp, "module"));
          tagValues.put("name", JSONData.getString(temp, "tag"));
          tagValues.put("isSelected", 0);
          tagValues.put("color_has", JSONData.getString(temp, "color_hax"));
          tagValues.put("color_rgb", JSONData.getString(temp, "color_rgb"));
          tagValues.put("code",  JSONData.getString(temp, "code"));
          tagValues.put("sequence", JSONData.getInt(temp, "sequence"));

          // The existence check is keyed on tag id, event id and module, while the update matches
          // rows with the same tag id and event id.
          if (tagExists(JSONData.getString(temp, "id"), eventId, JSONData.getInt(temp, "module"))) {
            // A null event id needs the "id is null" form, because "id = ?" never matches a NULL
            // column in SQL.
            if (eventId == null) {
              database.update("tags", tagValues, "tagId = ? AND id is null",
                      new String[] {String.valueOf(JSONData.getString(temp, "id"))});
            } else {
              database.update("tags", tagValues, "tagId = ? AND id = ?",
                      new String[] {String.valueOf(JSONData.getString(temp, "id")), eventId});
            }
          } else {
            database.insert("tags", null, tagValues);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Works like saveTags but takes the module from the caller, and code and sequence are never
   * written here. When isSelected is true the array holds plain ids, and the stored isSelected is
   * 0 either way. Wrapped ids carry no tag or color fields, so an update from them writes whatever
   * JSONData returns for missing keys into those columns.
   */
  public void saveEventTags(String eventId, int module, JSONArray tags, boolean isSelected) {
    if(tags != null && tags.length() > 0) {
      for (int i = 0; i < tags.length(); i++) {
        try {

          JSONObject temp = null;

          // Selected tags arrive as plain ids and are wrapped into tag objects
          if(isSelected){
            temp = new JSONObject();
            temp.put("id",tags.getString(i));
            temp.put("module",module);
          }
          else {
            temp = tags.getJSONObject(i);
          }

          ContentValues tagValues = new ContentValues();
          tagValues.put("id", eventId);
          tagValues.put("tagId", JSONData.getString(temp, "id"));
          tagValues.put("tagType", JSONData.getString(temp, "module"));
          tagValues.put("name", JSONData.getString(temp, "tag"));
          tagValues.put("isSelected", 0);
          tagValues.put("color_has", JSONData.getString(temp, "color_hax"));
          tagValues.put("color_rgb", JSONData.getString(temp, "color_rgb"));

          // The existence check uses the module argument rather than the element's own module; for
          // wrapped ids the two are the same.
          if (tagExists(JSONData.getString(temp, "id"), eventId, module)) {
            if(eventId == null) {
              Log.d("TagsDbAdapter", "Event Tags Updated : " + JSONData.getString(temp, "tag"));
            }
            if(eventId == null) {
              database.update("tags", tagValues, "tagId = ? AND id is null",
                      new String[] {String.valueOf(JSONData.getString(temp, "id"))});
            } else {
              database.update("tags", tagValues, "tagId = ? AND id = ?",
                      new String[] {String.valueOf(JSONData.getString(temp, "id")), eventId});
            }
          } else {
            if(eventId == null) {
              Log.d("TagsDbAdapter", "Event Tags Inserted : " + JSONData.getString(temp, "tag"));
            }
            database.insert("tags", null, tagValues);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns true when at least one row matches the tag id, event id and type, and closes the
   * cursor on both paths. tagId passes through String.valueOf, so a null tagId is looked up as the
   * text "null".
   */
  public boolean tagExists(String tagId, String eventId, int tagType) {
    String query = "";
    String[] args;
    if(eventId == null) {
      query = "SELECT * FROM tags WHERE id is null AND tagId = ? AND tagType = ?";
      args = new String[] {String.valueOf(tagId), String.valueOf(tagType)};
    }
    else {
      query = "SELECT * FROM tags WHERE tagId = ? AND id = ? AND tagType = ?";
      args = new String[] {String.valueOf(tagId), eventId, String.valueOf(tagType)};
    }
    Cursor cursor = database.rawQuery(query,args);

    if(cursor.getCount() > 0) {
      cursor.close();
      return true;
    }
    else {
      cursor.close();
      return false;
    }
  }

  /**
   * No event id condition is applied, so a selected type row under any event or general tag
   * counts.
   */
  public boolean hasSelectedTags(int tagType) {
    Cursor cursor = database.query("tags", tagColumns, "tagType=? AND isSelected=? ", new String[] {String.valueOf(tagType),String.valueOf(1)}, null, null, null);

    if(cursor.getCount() > 0) {
      cursor.close();
      return true;
    }
    else {
      cursor.close();
      return false;
    }
  }

  /**
   * Lists general tags (event id null) of one type, sorted by name. hasEventInArena picks between
   * two complementary sets: false excludes the one fixed tag id and blank ids, true returns only
   * those.
   */
  public ArrayList<TagsModel> getTags(int tagType, boolean hasEventInArena) {
    ArrayList<TagsModel> arrayList;
    arrayList = new ArrayList<TagsModel>();

    String query = "";
    if(!hasEventInArena){
      query = "SELECT * FROM tags WHERE id is null AND tagType = '"+tagType+"' AND tagId != '5a8b9761f0b45b3a586c5e6e' AND tagId != ''";
    }else{
      query = "SELECT * FROM tags WHERE id is null AND tagType = '"+tagType+"' AND (tagId = '5a8b9761f0b45b3a586c5e6e' OR tagId = '')";
    }

    query += " ORDER BY name ASC ";

    Cursor cursor = database.rawQuery(query,null);

    cursor.moveToFirst();
    while(!cursor.isAfterLast()) {
      TagsModel temp = new TagsModel();
      // Only rows whose tagType text is non-empty become models, and the model's value takes
      // color_has from column 5.
      if(cursor.getString(2).length() > 0) {
        temp.setTagId(cursor.getString(1));
        temp.setLabel(cursor.getString(3));
        temp.setValue(cursor.getString(5));
        temp.setSelected((cursor.getInt(4) == 1) ? true : false);
        arrayList.add(temp);
      }

      cursor.moveToNext();
    }
    cursor.close();

    return arrayList;
  }

  /**
   * Clears the flag on every tagType 1 row, across all events. The checked java.sql.SQLException
   * caught here can only come from open or close; it is printed and the method returns normally.
   */
  public void resetSelectedTags(){
    try {
      open();
      ContentValues eventUpdate = new ContentValues();
      eventUpdate.put("isSelected",0);
      long rowCount = database.update("tags", eventUpdate, "tagType = '1'", null);
      Log.d("Cleared All data","l:"+rowCount);
      close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets or clears the flag on every type 1 row with this tag id, across all events. This is the
   * same flag that resetSelectedTags clears and hasSelectedTags(1) tests.
   */
  public void setTagSelected(boolean isSelected, String tagId) {
    if(isSelected){
      Log.d("TagsDbAdapter",tagId);
    }
    ContentValues eventUpdate = new ContentValues();
    eventUpdate.put("isSelected",((isSelected)?1:0));
    long rowCount = database.update("tags", eventUpdate, "tagId=? AND tagType=?", new String[] {tagId,String.valueOf(1)});
    Log.d("Updated",tagId + " l:"+rowCount + isSelected +"---"+tagId);
  }

  /**
   * Deletes rows for each id in the array regardless of event or type. A null array fails at
   * tags.length(), and an element that cannot be read is printed and skipped.
   */
  public void deleteTags(JSONArray tags) {
    for (int i = 0; i < tags.length(); i++) {
      try {
        long rowCount = database.delete("tags", "tagId=? ", new String[] {tags.getString(i)});
        Log.d("Updated", " l:" + rowCount);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Returns color_has of the general (event id null) row for the tag. It returns null when no row
   * matches or when open fails. If several rows match, the first one returned wins.
   */
  public String getTagColor(String tagId) {
    String color = null;

    try {
      open();
      Cursor cursor = database.rawQuery("SELECT color_has FROM tags WHERE tagId=? AND id is null ", new String[] {String.valueOf((tagId))});
      cursor.moveToFirst();

      if(cursor.getCount() > 0) {
        color = cursor.getString(0);
      }
      cursor.close();
      close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return color;

  }
    /**
     * Like getTags, but covers general and event rows of the type, sorts by sequence and also
     * fills code from column 7. A tag saved under several events can therefore appear once per
     * event.
     */
    public ArrayList<TagsModel> getTagsByType(int tagType) {
        ArrayList<TagsModel> arrayList;
        arrayList = new ArrayList<TagsModel>();

        String query = "SELECT * FROM tags WHERE tagType = '"+tagType+"'";

        query += " ORDER BY sequence ASC ";

        Cursor cursor = database.rawQuery(query,null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            TagsModel temp = new TagsModel();
            if(cursor.getString(2).length() > 0) {
                temp.setTagId(cursor.getString(1));
                temp.setLabel(cursor.getString(3));
                temp.setValue(cursor.getString(5));
                temp.setSelected((cursor.getInt(4) == 1) ? true : false);
                temp.setCode(cursor.getString(7));
                arrayList.add(temp);
            }

            cursor.moveToNext();
        }
        cursor.close();

        return arrayList;
    }
}
