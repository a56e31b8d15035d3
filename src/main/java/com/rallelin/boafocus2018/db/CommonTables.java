/*
 * Stores and reads conference data (meals, speakers, quiz categories and answers, attachments and
 * exhibitors) through the SQLite `database` handle inherited from BaseDatabaseAdapter. Some
 * writers insert directly. Others first run a lookup query on the record's key and then either
 * update the existing row or insert a new one, so a record can be saved again without creating a
 * duplicate row. Readers either return a raw Cursor, which the caller must close, or walk a cursor
 * into model objects by column position. That makes the order of the column arrays declared at the
 * top a contract with every indexed getter below. The quiz score methods look only at categories
 * marked as attended and then at their answer rows, so saveCategory, saveAnswer and the update
 * methods must run first for them to give a non-zero result.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.model.EventDataItems;
import com.rallelin.boafocus2018.model.ExhibitorsData;
import com.rallelin.boafocus2018.model.SpeakerModel;
import com.rallelin.boafocus2018.model.TagsModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method uses the inherited database field without opening or closing it, so each call
 * relies on the base adapter already holding an open handle.
 */
public class CommonTables extends BaseDatabaseAdapter {
    /**
     * Column names of the meals table. These strings serve both as ContentValues keys and in WHERE
     * clauses, so each one must equal the schema's column name exactly.
     */
    public static final String KEY_MEAL_DATE ="mealDate";
    public static final String KEY_MEAL_ITEM="mealItem";
    public static final String KEY_MEAL_TYPE="mealType";
    public static final String KEY_MEAL_START_DATE ="startDate";
    public static final String KEY_MEAL_END_DATE ="endDate";
    /**
     * KEY_MEAL_CONF_ID, KEY_CONFERENCE_SPEAKER_CONF_ID and KEY_CONFERENCE_COMM_ID all hold the
     * same column string, conference. Each is used in a different table.
     */
    public static final String KEY_MEAL_CONF_ID ="conference";
    public static final String KEY_MEAL_ID ="mealId";

    public static final String KEY_SPEAKER_DATA ="speakerData";
    public static final String KEY_CONFERENCE_SPEAKER_CONF_ID ="conference";
    public static final String KEY_SPEAKER_ID ="speaker_id";
    public static final String KEY_SPEAKER_IS_NATIVE = "speakerisNative";
    /**
     * Speaker tags are searched by substring with LIKE in loadSpeakers, so this column holds text
     * that contains tag codes rather than a single code.
     */
    public static final String KEY_TAGS = "tags";

    public static final String KEY_COMMUNITY_DATA="communityData";
    public static final String KEY_CONFERENCE_COMM_ID ="conference";
    public static final String KEY_COMMUNITY_TAGS = "communityTags";

    /**
     * Columns of the category table, which holds per-category quiz counters. The string values are
     * the stored column names as written and must stay equal to the schema, whatever the constant
     * names say.
     */
    public static final String KEY_CATEGORY_ID ="category_id";
    public static final String KEY_CATEGORY_DATA ="category_data";
    public static final String KEY_ATTENDED_QUIZ = "attended_quiz";
    public static final String KEY_TOTOAL_QUESTION = "tatal_quetion";
    public static final String KEY_ANSWER_SUBMIT = "answer_submit";
    public static final String KEY_RIGHT_ANSWER = "right_answer";
    public static final String KEY_TOTAL_TIME = "total_time";

    /**
     * Columns of the answer table. Each row is keyed by category id plus question id in saveAnswer
     * and saveAnswerData, but by question id alone in deleteAnswer and updateAnswerResult.
     */
    public static final String KEY_QUETION_ID ="quetion_id";
    public static final String KEY_QUETION ="quetion";
    public static final String KEY_ANSWER ="answer";
    public static final String KEY_ANSWER_DATA ="answer_data";
    public static final String KEY_USER_ANSWER = "user_answer";
    public static final String KEY_IS_RIGHT = "is_right";

    public static final String KEY_ATTACHMENT_ID ="attachment_id";
    public static final String KEY_ATTACHMENT_NAME ="attachment_name";
    public static final String KEY_ATTACHMENT_DESC ="attachment_desc";
    public static final String KEY_ATTACHMENT_PATH ="attachment_path";
    public static final String KEY_ATTACHMENT_FILE = "attachment_file";
    public static final String KEY_ATTACHMENT_TYPE = "attachment_type";
    public static final String KEY_ATTACHMENT_PROGRESS = "attachment_progress";
    /**
     * This key writes the is_downloaded column, which addAttachment sets on insert and
     * updateAttachmentDownloaded changes later.
     */
    public static final String KEY_IS_DOWNLOADABLE = "is_downloaded";

    /**
     * The exhibitor key column is named plainly id in the exhibitors table.
     */
    public static final String KEY_EXHIBITOR_ID = "id";
    public static final String KEY_EXHIBITOR_NAME = "exhibitorName";
    public static final String KEY_EXHIBITOR_DESC = "exhibitorDesc";
    public static final String KEY_EXHIBITOR_IMAGE = "exhibitorImages";
    public static final String KEY_EXHIBITOR_CONTACT = "exhibitorContact";
    public static final String KEY_EXHIBITOR_EMAIL = "exhibitorEmail";
    public static final String KEY_EXHIBITOR_URL = "exhibitorUrl";
    public static final String KEY_EXHIBITOR_SEQ = "exhibitorSeq";
    public static final String KEY_EXHIBITOR_FLOORPLAN = "exhibitorFloorPlan";
    public static final String KEY_EXHIBITOR_TAGS = "exhibitorTags";
    public static final String KEY_EXHIBITOR_IS_ACTIVE = "is_active";
    public static final String KEY_EXHIBITOR_BOOTH_NUMBER = "booth_number";


    static final String[] mealColumns=new String[]
            {
                    KEY_MEAL_DATE,
                    KEY_MEAL_ITEM
            };

    /**
     * Order matters here: loadSpeakers reads the speaker data at index 0 and the speaker id at
     * index 1.
     */
    static final String[] speakerColumns=new String[]
            {
                    KEY_SPEAKER_DATA,
                    KEY_SPEAKER_ID
            };

    static final String[] communityColumns=new String[]
            {
                    KEY_COMMUNITY_DATA,
                    KEY_COMMUNITY_TAGS
            };

    /**
     * Projection for the category cursors returned to callers. The positions are data 0, total
     * question 1, attended quiz 2, answer submit 3, category id 4, total time 5 and right answer
     * 6, and callers read them by index.
     */
    static final String[] categoryColumns=new String[]
            {
                    KEY_CATEGORY_DATA,
                    KEY_TOTOAL_QUESTION,
                    KEY_ATTENDED_QUIZ,
                    KEY_ANSWER_SUBMIT,
                    KEY_CATEGORY_ID,
                    KEY_TOTAL_TIME,
                    KEY_RIGHT_ANSWER
            };

    /**
     * hasSubmittedAnswers, getScoreSummary and getCategoryResult read this projection by position.
     * Index 3 is the answer column, 4 the answer data JSON, 5 the user answer and 6 the is_right
     * flag, so reordering this array changes what they score.
     */
    static final String[] answerColumns=new String[]
            {
                    KEY_CATEGORY_ID,
                    KEY_QUETION_ID,
                    KEY_QUETION,
                    KEY_ANSWER,
                    KEY_ANSWER_DATA,
                    KEY_USER_ANSWER,
                    KEY_IS_RIGHT
            };

    /**
     * Positions in this array define what callers of queryAttachments find at each cursor index.
     */
    static final String[] attachmentColumns=new String[]
            {
                    KEY_ATTACHMENT_ID,
                    KEY_ATTACHMENT_NAME,
                    KEY_ATTACHMENT_DESC,
                    KEY_ATTACHMENT_PATH,
                    KEY_ATTACHMENT_FILE,
                    KEY_ATTACHMENT_TYPE,
                    KEY_ATTACHMENT_PROGRESS,
                    KEY_IS_DOWNLOADABLE
            };

    /**
     * One-column projection used for existence probes. It also works on the answer table, which
     * has a category_id column too.
     */
    static final String[] categoryIdColumn=new String[]
            {
                    KEY_CATEGORY_ID
            };
    /**
     * findExhibitorsByTag reads this array by index: tags at 8, email at 9, is_active at 10 and
     * booth number at 11. addExhibitor puts values in a different order, which has no effect on an
     * insert.
     */
    static final String[] exhibitorColumns=new String[]
            {
                    KEY_EXHIBITOR_ID,
                    KEY_EXHIBITOR_NAME,
                    KEY_EXHIBITOR_DESC,
                    KEY_EXHIBITOR_IMAGE,
                    KEY_EXHIBITOR_CONTACT,
                    KEY_EXHIBITOR_URL,
                    KEY_EXHIBITOR_SEQ,
                    KEY_EXHIBITOR_FLOORPLAN,
                    KEY_EXHIBITOR_TAGS,
                    KEY_EXHIBITOR_EMAIL,
                    KEY_EXHIBITOR_IS_ACTIVE,
                    KEY_EXHIBITOR_BOOTH_NUMBER,
            };

    /**
     * Scratch ContentValues shared by the insert and upsert methods. Each of them assigns a fresh
     * instance before filling it, so keys from an earlier write never carry into the next. Because
     * it is an instance field, two overlapping calls on one CommonTables would use the same
     * object.
     */
    ContentValues values;
    public CommonTables(Context context)
    {
        super(context);
    }

    //================================Meal======================================================//
    public void addMeal(long mealDate,String mealItem,String meal_type,String meal_id,String conference_id,long startDate,long endDate)
    {
        // Plain insert with no existence check. The date is stored as a long, and the later
        // queries compare mealDate by exact equality, so callers must query with the same long
        // value they stored.
        values = new ContentValues();
        values.put(KEY_MEAL_DATE, mealDate);
        values.put(KEY_MEAL_ITEM, mealItem);
        values.put(KEY_MEAL_TYPE, meal_type);
        values.put(KEY_MEAL_START_DATE, startDate);
        values.put(KEY_MEAL_END_DATE, endDate);
        values.put(KEY_MEAL_CONF_ID, conference_id);
        values.put(KEY_MEAL_ID, meal_id);
        database.insert("meals", null, values);
    }
    public Cursor queryMealDates()
    {
        // GROUP BY mealDate collapses repeated dates into one row per distinct date, in ascending
        // order. For example, rows dated 100, 200 and 100 give the two rows 100 and 200.
        return  database.query("meals", new String[]{KEY_MEAL_DATE},
                null, null, KEY_MEAL_DATE, null,
                KEY_MEAL_DATE+" ASC ");
    }
    public Cursor queryMealTypesByDate(long date)
    {
        // Returns the meal types for one exact date, ordered by start date. There is no grouping,
        // so a type stored twice on that date appears twice.
        return  database.query("meals", new String[]{KEY_MEAL_TYPE},
                KEY_MEAL_DATE+"=?",
                new String[]{String.valueOf(date)},
                null,
                null,
                KEY_MEAL_START_DATE+" ASC ");
    }

    public Cursor queryMealItems(String mealType, long mealDate)
    {
        // Both filters are passed as text selection arguments. The long date becomes its decimal
        // string before being compared.
        return  database.query("meals", new String[]{KEY_MEAL_ITEM},
                KEY_MEAL_TYPE+"=? AND "+KEY_MEAL_DATE +"=?",
                new String[]{String.valueOf(mealType),String.valueOf(mealDate)},
                null,
                null,
                null);
    }
    public Cursor queryMealById(String mealId){
        // Existence probe used by deleteMeal; it selects only the id column.
        return database.rawQuery("SELECT " + KEY_MEAL_ID + " FROM " +
                        "meals" + " WHERE " + KEY_MEAL_ID + "=?"
                ,new String[]{String.valueOf(mealId)});
    }
    public void deleteMeal(String mealId){
        // The delete runs only when the probe finds a row. The probe cursor is closed in either
        // case.
        Cursor cursor = queryMealById(mealId);
        if (cursor.moveToFirst())
            database.delete("meals", KEY_MEAL_ID+"=?",
                    new String[]{mealId});
        cursor.close();
    }
    //==========================================================================================//

    //================================Speaker table================================================//
    public void addSpeaker(String conferenceId,String speakerId, String speakerData, int isNative, String tags)
    {
        // Plain insert with no lookup. Calling it twice with one speaker id can create two rows,
        // unlike saveSpeaker.
        values = new ContentValues();
        values.put(KEY_CONFERENCE_SPEAKER_CONF_ID, conferenceId);
        values.put(KEY_SPEAKER_ID, speakerId);
        values.put(KEY_SPEAKER_DATA, speakerData);
        values.put(KEY_SPEAKER_IS_NATIVE, isNative);
        values.put(KEY_TAGS, tags);

        database.insert("speaker", null, values);
    }


    /**
     * Upsert keyed by speaker id. The conference, native flag, data and tags are staged first, and
     * then the lookup decides between updating the matching row and inserting a new one.
     */
    public void saveSpeaker(String conferenceId,String speakerId, String speakerData, int isNative, String tags) {
        values = new ContentValues();
        values.put(KEY_CONFERENCE_SPEAKER_CONF_ID, conferenceId);
        values.put(KEY_SPEAKER_IS_NATIVE, isNative);
        values.put(KEY_SPEAKER_DATA, speakerData);
        values.put(KEY_TAGS, tags);

        Cursor cursor = database.query("speaker", speakerColumns,
                KEY_SPEAKER_ID+"=?",
                new String[]{speakerId}, null, null, null);

        if (cursor.moveToFirst()) {
            //Update
            database.update("speaker", values, KEY_SPEAKER_ID + " = ?", new String[]{speakerId});//For Update
        } else {
            //This is new
            values.put(KEY_SPEAKER_ID, speakerId);
            // The speaker id column is added only on this insert path. On update the id is the
            // match key and stays the same.
            database.insert("speaker", null, values);
        }
        cursor.close();
    }

    /**
     * Appends to the caller's list and returns that same list, without clearing it first. With a
     * null tagCode every speaker is loaded. Otherwise only speakers whose tags text contains the
     * code of the first tag found for tagCode are loaded.
     */
    public ArrayList<SpeakerModel> loadSpeakers(String tagCode, ArrayList<SpeakerModel> speakerList)
    {
        Cursor cursorS = null;
        // The current time is read once, so every speaker's next event is judged against the same
        // instant.
        long time = Calendar.getInstance().getTimeInMillis();
        if(tagCode == null)
        {
            cursorS = database.query("speaker", speakerColumns,
                   null, null, null, null, null);
        }
        else
        {
            // If no tag with that code exists, cursorS stays null, nothing is added and the list
            // comes back unchanged.
            ArrayList<TagsModel> tagList = loadTagsByCode(tagCode);
            if(tagList != null && tagList.size() > 0)
            {
                TagsModel tag = tagList.get(0);
                // The % wildcards make this a substring match. For example, code AB also matches
                // tags text that contains XABY.
                cursorS = database.query("speaker", speakerColumns,
                        KEY_TAGS+" LIKE ?",
                       new String[]{"%"+tag.getCode()+"%"} , null, null, null);
            }
        }
        if (cursorS!=null && cursorS.getCount()>0) {
            cursorS.moveToFirst();
            while (!cursorS.isAfterLast()) {
                SpeakerModel speaker = new SpeakerModel();
                speaker.setFeatured(false);
                speaker.setSpeakerData(cursorS.getString(0));
                // Column 1 is the speaker id. Each speaker triggers its own events query, so
                // loading N speakers runs N extra queries.
                speaker.setEvent(findEventBySpeaker(cursorS.getString(1), time));
                speakerList.add(speaker);
                cursorS.moveToNext();
            }
        }
        if (cursorS != null)
            cursorS.close();
        return speakerList;
    }

    public EventDataItems findEventBySpeaker(String speaker,long currentTime)
    {
        EventDataItems event = null;
        // The speakers column of events is matched by substring, so id 12 also matches a speakers
        // text containing 123. Rows come back in startTime order, so the first row accepted below
        // is the earliest that qualifies.
        Cursor cursor = database.query("events", EventsDbAdapter.eventColumns,
                "speakers LIKE ? ",
                new String[]{"%"+speaker+"%",}, null, null,
                "startTime ASC ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EventDataItems eventDataItems = new EventDataItems();
            eventDataItems.setType(1);
            eventDataItems.setConferenceId(cursor.getString(0));
            eventDataItems.setEventId(cursor.getString(1));
            eventDataItems.setEventTitle(cursor.getString(2));
            eventDataItems.setAddress(cursor.getString(3));
            eventDataItems.setDate(cursor.getLong(4));
            eventDataItems.setStartTime(cursor.getLong(5));
            eventDataItems.setEndTime(cursor.getLong(6));
            eventDataItems.setNewStartTime(cursor.getLong(7));
            eventDataItems.setNewEndTime(cursor.getLong(8));
            eventDataItems.setIsAttending(cursor.getInt(9));
            eventDataItems.setIsCancelled(cursor.getInt(10));
            eventDataItems.setCanAttend(cursor.getInt(11));
            // Index 12 of EventsDbAdapter.eventColumns is not read. All positions here follow that
            // array's order.
            eventDataItems.setHall(cursor.getString(13));
            eventDataItems.setConflict(0);
            eventDataItems.setChairman(cursor.getString(14));
            eventDataItems.setCoChairman(cursor.getString(15));
            eventDataItems.setConvenor(cursor.getString(16));
            eventDataItems.setCoConvenor(cursor.getString(17));
            eventDataItems.setModerator(cursor.getString(18));

            // The first event that has not started yet, or is running now, is taken. With
            // currentTime 1000: an event from 500 to 800 is skipped, and one from 900 to 1200 is
            // taken as running. An event starting at exactly 1000 passes neither test and is
            // skipped.
            if(cursor.getLong(5)>currentTime)
            {
                event = eventDataItems;
                break;
            }
            else if(cursor.getLong(5)<currentTime && cursor.getLong(6)>currentTime)
            {
                event = eventDataItems;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Null when no event row matches the speaker or none is upcoming or in progress.
        return event;
    }

    /**
     * Reads only tags whose tagType is 5. A null code returns every such tag; otherwise only tags
     * with exactly that code are returned. Columns 1, 3 and 7 of TagsDbAdapter.tagColumns supply
     * the id, label and code.
     */
    public ArrayList<TagsModel> loadTagsByCode(String tagCode) {

        ArrayList<TagsModel> tagList = new ArrayList<TagsModel>();
        Cursor cursor =  null;
        if(tagCode==null )
        {
            cursor = database.query("tags", TagsDbAdapter.tagColumns,
                    "tagType=? ",
                    new String[]{String.valueOf(5)}, null, null,
                    null);
        }
        else
        {
            cursor = database.query("tags",TagsDbAdapter.tagColumns,
                    "code=? AND tagType=? ", new String[]{tagCode, String.valueOf(5)},
                    null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TagsModel tag = new TagsModel();
            tag.setTagId(cursor.getString(1));
            tag.setLabel(cursor.getString(3));
            tag.setCode(cursor.getString(7));
            tagList.add(tag);
            cursor.moveToNext();
        }
        cursor.close();
        // Returns an empty list, never null, when nothing matches. In loadSpeakers that case is
        // caught by its size check.
        return tagList;
    }

    /**
     * Existence probe for deleteSpeaker; the caller owns and must close the cursor.
     */
    public Cursor querySpeakerById(String id){
        return database.rawQuery("SELECT " + KEY_SPEAKER_ID + " FROM " +
                        "speaker" + " WHERE " + KEY_SPEAKER_ID + "=?"
                ,new String[]{String.valueOf(id)});
    }

    /**
     * Returns only the data column of the matching speaker; the caller must close the cursor.
     */
    public Cursor querySpeakerData(String id){
        return database.rawQuery("SELECT " + KEY_SPEAKER_DATA + " FROM " +
                        "speaker" + " WHERE " + KEY_SPEAKER_ID + "=?"
                ,new String[]{String.valueOf(id)});
    }

    /**
     * Returns an empty string when no row matches or the query throws. SELECT * makes index 2 the
     * third column in the table's own schema order, not in the order of speakerColumns.
     */
    public String getSpeakerData(String id){
        String data = "";
        try{
            Cursor cur = database.rawQuery("SELECT * FROM " +
                            "speaker" + " WHERE " + KEY_SPEAKER_ID + "=?"
                    ,new String[]{String.valueOf(id)});
            if(cur.getCount() > 0){
                cur.moveToFirst();
                data = cur.getString(2);
            }
            cur.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The int flag is compared as its decimal text, so 1 matches rows stored as 1.
     */
    public Cursor querySpeakersByNative(int isNative){
        return  database.query("speaker", speakerColumns,
                KEY_SPEAKER_IS_NATIVE+"=?",
                new String[]{String.valueOf(isNative)},
                null,
                null,
                null);
    }
    public void deleteSpeaker(String id){
        // The delete runs only when the probe finds a row; the probe cursor is closed either way.
        Cursor cursor = querySpeakerById(id);
        if (cursor.moveToFirst())
            database.delete("speaker", KEY_SPEAKER_ID+"=?",
                    new String[]{id});
        cursor.close();
    }
    //==========================================================================================//
    public void saveCategory(String conferenceId, String categoryId,
                             String categoryData, int totalQuestion, int attensdedQuiz, int answerSubmit, int rightAnswer, int totalTime) {
        // Upsert by category id. The conference, data and total question values are written on
        // both paths. The progress counters (right answer, attended quiz, answer submit, total
        // time) are added only on insert, so saving a category again from fresh content keeps the
        // progress already recorded for it.
        values = new ContentValues();
        values.put(KEY_CONFERENCE_COMM_ID, conferenceId);
        values.put(KEY_CATEGORY_ID, categoryId);
        values.put(KEY_CATEGORY_DATA, categoryData);
        values.put(KEY_TOTOAL_QUESTION, totalQuestion);

        Cursor cursor = database.query("category", categoryIdColumn,
                KEY_CATEGORY_ID+"=?",
                new String[]{categoryId}, null, null, null);

        if (cursor.moveToFirst()) {
            //Update
            database.update("category", values, KEY_CATEGORY_ID + " = ?", new String[]{categoryId});//For Update
        } else {
            //This is new
            values.put(KEY_RIGHT_ANSWER, rightAnswer);
            values.put(KEY_ATTENDED_QUIZ, attensdedQuiz);
            values.put(KEY_ANSWER_SUBMIT, answerSubmit);
            values.put(KEY_TOTAL_TIME, totalTime);

            database.insert("category", null, values);
        }
        cursor.close();
    }

    /**
     * Walks the categories whose attended_quiz is 1 and, for each, its answer rows. Returns true
     * at the first row whose answer column (index 3) reads as a non-zero int, and false when no
     * such row exists.
     */
    public boolean hasSubmittedAnswers()
    {
        Cursor cursorCategory = database.query("category", categoryIdColumn,
                KEY_ATTENDED_QUIZ+"=?",
                new String[]{String.valueOf(1)}, null, null,
                null);
        if (cursorCategory.getCount()>0) {
            cursorCategory.moveToFirst();
            while (!cursorCategory.isAfterLast()) {
                String categoryId = cursorCategory.getString(0);
                Cursor cursor = database.query("answer", answerColumns,
                        KEY_CATEGORY_ID+"=?",
                        new String[]{categoryId}, null, null,
                        null);
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if(cursor.getInt(3) !=0) {
                            // Both cursors are closed before this early return, because the normal
                            // close calls below are skipped.
                            cursor.close();
                            cursorCategory.close();
                            return true;
                        }
                    cursor.moveToNext();
                    }
                }
                cursor.close();
                cursorCategory.moveToNext();
            }
        }
        cursorCategory.close();
        return false;
    }
    /**
     * Each answer row in an attended category with a non-zero answer column is scored. Its
     * answer_data is parsed as a JSON object, and the user answer is used as a key into it. If the
     * stored value is not Pass (in any case), the row adds 10 when is_right is 1 and subtracts 5
     * otherwise; a Pass adds nothing. For example, three right, one wrong and one Pass give 30 - 5
     * = 25.
     */
    public String getScoreSummary()
    {
        int totalscore = 0;
        Cursor cursorCategory = database.query("category", categoryIdColumn,
                KEY_ATTENDED_QUIZ+"=?",
                new String[]{String.valueOf(1)}, null, null,
                null);
        if (cursorCategory.getCount()>0) {
            cursorCategory.moveToFirst();
            while (!cursorCategory.isAfterLast()) {
                String categoryId = cursorCategory.getString(0);
                Cursor cursor = database.query("answer", answerColumns,
                        KEY_CATEGORY_ID+"=?",
                        new String[]{categoryId}, null, null,
                        null);
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if(cursor.getInt(3) !=0)
                        {
                            try{
                                // A malformed answer_data, or a user answer missing as a key,
                                // throws JSONException. The exception is printed and the row adds
                                // nothing to the score.
                                JSONObject jObject = new JSONObject(cursor.getString(4));
                                // Neither if uses braces, so the else below pairs with the inner
                                // is_right test, not with the Pass test.
                                if (!jObject.getString(cursor.getString(5)).equalsIgnoreCase("Pass"))
                                    if(cursor.getInt(6) ==1)

                                        totalscore = totalscore +10;
                                    else
                                        totalscore = (totalscore)-5;
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                cursorCategory.moveToNext();
            }
        }
        cursorCategory.close();
        // The total can be negative; two wrong answers alone give Your Score : -10.
        return "Your Score : "+totalscore;
    }
    /**
     * Same query as queryCategories(null); the caller must close the cursor.
     */
    public Cursor queryAllCategories()
    {
        return  database.query("category", categoryColumns,
                null,
                null,
                null,
                null,
                null);
    }
    /**
     * A null id returns every category; otherwise only the category with that exact id.
     */
    public Cursor queryCategories(String categoryId)
    {
        if(categoryId == null)
        {
            return  database.query("category", categoryColumns,
                    null,
                    null,
                    null,
                    null,
                    null);
        }
        else
        {
            return  database.query("category", categoryColumns,
                    KEY_CATEGORY_ID+"=?",
                    new String[]{categoryId},
                    null,
                    null,
                    null);
        }
    }
    /**
     * Counts by loading every matching row with SELECT * and taking getCount.
     * countAnswersInCategory reaches the same number through COUNT(*).
     */
    public int getAnswerCount(String categoryId)
    {
        Cursor query = database.rawQuery("SELECT * FROM "+ "answer"+" WHERE "+KEY_CATEGORY_ID+"=?", new String[]{String.valueOf(categoryId)});
        int count = query.getCount();
        query.close();
        return count;
    }
    /**
     * Same query as queryCategoryDetails and queryCategories(id), all using the categoryColumns
     * projection.
     */
    public Cursor queryCategory(String categoryId){
        return database.query("category",
                categoryColumns,
                KEY_CATEGORY_ID+"=?",
                new String[]{categoryId},
                null,
                null,
                null);
    }
    /**
     * Only the first answer row with a non-zero answer column decides the result. It returns 0
     * when the user answer is not 0, its JSON value is not Pass and is_right is 1. It returns 1
     * when the same holds but is_right is not 1, and 2 when the user answer is 0 or maps to Pass.
     * It returns 3 when no row has a non-zero answer column, or when every such row fails to
     * parse.
     */
    public int getCategoryResult(String categoryId)
    {
        Cursor cursor = database.query("answer", answerColumns,
                KEY_CATEGORY_ID+"=?",
                new String[]{categoryId}, null, null,
                null);
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if(cursor.getInt(3) !=0)
                {
                    try{
                        JSONObject jObject = new JSONObject(cursor.getString(4));

                        // The test for a user answer of 0 runs first, so such a row returns 2
                        // without any JSON lookup, even if 0 is not a key.
                        if(!cursor.getString(5).equals("0")
                                && !jObject.getString(cursor.getString(5)).equalsIgnoreCase("Pass"))
                        {
                            if(cursor.getInt(6) ==1) {
                                cursor.close();
                                return 0;
                            }
                            else {
                                cursor.close();
                                return 1;
                            }
                        }
                        else {
                            cursor.close();
                            return 2;
                        }
                    }
                    catch(JSONException e)
                    {
                        // A parse failure does not return. The row is skipped and the scan moves
                        // on to the next answer.
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return 3;
    }
    /**
     * Despite the parameter name, the filter is on the category_id column. It returns only the
     * question id and question text.
     */
    public Cursor queryQuestionIds(String categoryName)
    {
        return database.query("answer", new String[]{KEY_QUETION_ID, KEY_QUETION},
                KEY_CATEGORY_ID+"=?",
                new String[]{categoryName}, null, null,
                null);
    }
    /**
     * Uses a local ContentValues and overwrites all three counters of one category. If no row has
     * that id, the update changes nothing and no row is created.
     */
    public void updateCategoryStats(String categoryId, int rightAnswer, int attendedQuiz, int answerSubmit) {

        ContentValues values = new ContentValues();
        values.put(CommonTables.KEY_RIGHT_ANSWER, rightAnswer);
        values.put(CommonTables.KEY_ATTENDED_QUIZ, attendedQuiz);
        values.put(CommonTables.KEY_ANSWER_SUBMIT, answerSubmit);
        //Update
        database.update("category", values, CommonTables.KEY_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});//For Update

    }
    /**
     * Changes only the attended flag. hasSubmittedAnswers and getScoreSummary consider only
     * categories where this flag is 1.
     */
    public void updateAttendedQuiz(String categoryId, int attendedQuiz) {

        ContentValues values = new ContentValues();
        values.put(CommonTables.KEY_ATTENDED_QUIZ, attendedQuiz);
        //Update
        database.update("category", values, CommonTables.KEY_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});//For Update

    }

    /**
     * Existence probe for deleteCategory; the caller must close the cursor.
     */
    public Cursor queryCategoryId(String id){
        return database.rawQuery("SELECT " + KEY_CATEGORY_ID + " FROM " +
                        "category" + " WHERE " + KEY_CATEGORY_ID + "=?"
                ,new String[]{String.valueOf(id)});
    }
    /**
     * Removes only the category row. Its answer rows stay in the answer table until deleteAnswer
     * removes them by question id.
     */
    public void deleteCategory(String id){
        Cursor cursor = queryCategoryId(id);
        if (cursor.moveToFirst())
            database.delete("category", KEY_CATEGORY_ID+"=?",
                    new String[]{id});
        cursor.close();
    }

    /**
     * Removes every answer with this question id in any category, without checking first whether
     * such a row exists.
     */
    public void deleteAnswer(String id){
        database.delete("answer", KEY_QUETION_ID+"=?",
                    new String[]{id});
    }
    //==========================================================================================//
    public void saveAnswer(String categoryId, String quetionId,
                           String quetion, String answer, String answerData,String userAnswer, String isRight) {
        // Upsert keyed by category id and question id together. The update path rewrites the user
        // answer but leaves the stored is_right. The insert path writes both.
        values = new ContentValues();
        values.put(KEY_CATEGORY_ID, categoryId);
        values.put(KEY_QUETION_ID, quetionId);
        values.put(KEY_QUETION, quetion);
        values.put(KEY_ANSWER, answer);
        values.put(KEY_ANSWER_DATA, answerData);

        Cursor cursor = database.query("answer", categoryIdColumn,
                KEY_CATEGORY_ID+"=? AND "+KEY_QUETION_ID+"=?",
                new String[]{categoryId, quetionId}, null, null, null);

        if (cursor.moveToFirst()) {
            //Update
            values.put(KEY_USER_ANSWER, userAnswer);

            database.update("answer", values, KEY_CATEGORY_ID + "=? AND "+KEY_QUETION_ID+"=?", new String[]{categoryId, quetionId});//For Update
        } else {
            //This is new
            values.put(KEY_USER_ANSWER, userAnswer);
            values.put(KEY_IS_RIGHT, isRight);

            database.insert("answer", null, values);
        }
        cursor.close();
    }
    /**
     * Matches rows the same way as saveAnswer, but the update path leaves both the user answer and
     * is_right untouched. Refreshing question content this way keeps whatever the user has already
     * answered.
     */
    public void saveAnswerData(String categoryId, String quetionId,
                           String quetion, String answer, String answerData,String userAnswer, String isRight) {
        values = new ContentValues();
        values.put(KEY_CATEGORY_ID, categoryId);
        values.put(KEY_QUETION_ID, quetionId);
        values.put(KEY_QUETION, quetion);
        values.put(KEY_ANSWER, answer);
        values.put(KEY_ANSWER_DATA, answerData);

        Cursor cursor = database.query("answer", categoryIdColumn,
                KEY_CATEGORY_ID+"=? AND "+KEY_QUETION_ID+"=?",
                new String[]{categoryId, quetionId}, null, null, null);

        if (cursor.moveToFirst()) {
            //Update


            database.update("answer", values, KEY_CATEGORY_ID + "=? AND "+KEY_QUETION_ID+"=?", new String[]{categoryId, quetionId});//For Update
        } else {
            //This is new
            values.put(KEY_USER_ANSWER, userAnswer);
            values.put(KEY_IS_RIGHT, isRight);

            database.insert("answer", null, values);
        }
        cursor.close();
    }
    /**
     * All answers of one category in answerColumns order; the caller must close the cursor.
     */
    public Cursor queryAnswers(String categoryId)
    {
        return  database.query("answer", answerColumns,
                KEY_CATEGORY_ID+"=?",
                new String[]{categoryId},
                null,
                null,
                null);
    }

    public Cursor queryCategoryDetails(String categoryId)
    {
        return  database.query("category", categoryColumns,
                KEY_CATEGORY_ID+"=?",
                new String[]{categoryId},
                null,
                null,
                null);
    }
    /**
     * The parameter is bound to the category_id column. COUNT(*) always yields exactly one row, so
     * moveToFirst then getInt(0) reads the count, which is 0 when nothing matches.
     */
    public int countAnswersInCategory(String conferenceId){
        Cursor c = database.rawQuery("SELECT COUNT (*) FROM " + "answer" + " WHERE " +
                KEY_CATEGORY_ID+"=?"
                ,new String[]{String.valueOf(conferenceId)});
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    /**
     * Matches on question id alone, so every category holding that question id receives the same
     * user answer and result.
     */
    public void updateAnswerResult(String questionId,String userAnswer,String isRight) {

        ContentValues values = new ContentValues();
        values.put(KEY_USER_ANSWER, userAnswer);
        values.put(KEY_IS_RIGHT, isRight);

        //Update
        database.update("answer", values, KEY_QUETION_ID + " = ?", new String[]{String.valueOf(questionId)});//For Update

    }

    //================================Attachment table================================================//
    public void addAttachment(String attachmentId, String attachmentName,
                             String attachmentDesc, String attachmentPath, String attachmentFile, String attachmentType, int attachmentProgress, int isDownloaded) {
        // Plain insert with no duplicate check; progress and the downloaded flag start at whatever
        // values the caller passes.
        values = new ContentValues();
        values.put(KEY_ATTACHMENT_ID, attachmentId);
        values.put(KEY_ATTACHMENT_NAME, attachmentName);
        values.put(KEY_ATTACHMENT_DESC, attachmentDesc);
        values.put(KEY_ATTACHMENT_PATH, attachmentPath);
        values.put(KEY_ATTACHMENT_FILE, attachmentFile);
        values.put(KEY_ATTACHMENT_TYPE, attachmentType);
        values.put(KEY_ATTACHMENT_PROGRESS, attachmentProgress);
        values.put(KEY_IS_DOWNLOADABLE, isDownloaded);

        database.insert("attachment", null, values);
    }

    /**
     * Every attachment row, with columns at the positions given by attachmentColumns; the caller
     * must close the cursor.
     */
    public Cursor queryAttachments()
    {
        return  database.query("attachment", attachmentColumns,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Changes only the downloaded flag of the matching attachment; other columns keep their
     * values.
     */
    public void updateAttachmentDownloaded(String attachmentId, int isDownloaded) {
        ContentValues values = new ContentValues();
        values.put(KEY_IS_DOWNLOADABLE, isDownloaded);

        //Update
        database.update("attachment", values, KEY_ATTACHMENT_ID + " = ?", new String[]{String.valueOf(attachmentId)});//For Update

    }

    //Exhibitors

    public ArrayList<ExhibitorsData> findExhibitorsByTag(String tag)
    {
        // Scans every exhibitor in sequence order and parses its tags column as a JSON array. A
        // row is added once for each array element exactly equal to tag, so a tag listed twice in
        // one row gives two entries. In each result the tags field holds only the matched tag, not
        // the whole array.
        ArrayList<ExhibitorsData> exhibitorsDatas = new ArrayList<>();
        Cursor cursor = database.query("exhibitors", exhibitorColumns,
                null,
                null,
                null,
                null,
                KEY_EXHIBITOR_SEQ+" ASC");
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                try {
                    // A row whose tags text is not a JSON array throws; the exception is printed
                    // and the scan continues with the next row.
                    JSONArray jsonArray = new JSONArray(cursor.getString(8));
                    for(int i = 0;i<jsonArray.length();i++){
                        if(tag.equals(jsonArray.getString(i)))
                        {
                        ExhibitorsData exhibitorsData = new ExhibitorsData();
                        exhibitorsData.setId(cursor.getString(0));
                        exhibitorsData.setName(cursor.getString(1));
                        exhibitorsData.setDescription(cursor.getString(2));
                        exhibitorsData.setImages(cursor.getString(3));
                        exhibitorsData.setContact(cursor.getString(4));
                        exhibitorsData.setWebsite(cursor.getString(5));
                        exhibitorsData.setSequence(cursor.getInt(6));
                        exhibitorsData.setFloorPlan(cursor.getString(7));
                        // Email is read from index 9, its position in exhibitorColumns, after the
                        // tags column at 8.
                        exhibitorsData.setEmail(cursor.getString(9));
                        exhibitorsData.setTags(tag);
                        exhibitorsData.setIsActive(cursor.getInt(10));
                        exhibitorsData.setBoothNumber(cursor.getString(11));
                        exhibitorsDatas.add(exhibitorsData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return exhibitorsDatas;
    }

    /**
     * Only the row count matters here, so the sort order has no effect on the result.
     */
    public boolean hasExhibitors(){
        Cursor cursor = database.query("exhibitors", exhibitorColumns,
                null,
                null,
                null,
                null,
                KEY_EXHIBITOR_SEQ+" ASC");
        boolean hasExhibitors = cursor.getCount()>0 ? true : false;
        cursor.close();
        return hasExhibitors;
    }

    /**
     * Plain insert. findExhibitorsByTag later parses the tags argument as JSON array text, so
     * other formats make this row invisible to tag searches.
     */
    public void addExhibitor(String id,String name, String desc,String image, String contact, String url,
        String floorPlan, int seq, String tags, String email, int isActive, String boothNumber)
    {
        values = new ContentValues();
        values.put(KEY_EXHIBITOR_ID, id);
        values.put(KEY_EXHIBITOR_NAME, name);
        values.put(KEY_EXHIBITOR_DESC, desc);
        values.put(KEY_EXHIBITOR_IMAGE, image);
        values.put(KEY_EXHIBITOR_CONTACT, contact);
        values.put(KEY_EXHIBITOR_EMAIL, email);
        values.put(KEY_EXHIBITOR_URL, url);
        values.put(KEY_EXHIBITOR_SEQ, seq);
        values.put(KEY_EXHIBITOR_FLOORPLAN, floorPlan);
        values.put(KEY_EXHIBITOR_TAGS, tags);
        values.put(KEY_EXHIBITOR_IS_ACTIVE, isActive);
        values.put(KEY_EXHIBITOR_BOOTH_NUMBER, boothNumber);

        database.insert("exhibitors", null, values);
    }

    /**
     * Deletes every row of the named table but keeps the table itself. SQLite cannot bind a table
     * name as an argument, so the name is concatenated into the SQL and must be an existing table;
     * otherwise execSQL throws an SQLException.
     */
    @Override
    public void clearTable(String tblName) {
        database.execSQL("DELETE FROM "+tblName);
    }
}
