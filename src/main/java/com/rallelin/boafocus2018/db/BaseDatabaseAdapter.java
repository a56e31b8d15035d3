/*
 * Opens the app's single SQLite file and defines its whole schema. A subclass constructs the
 * adapter with a Context, calls open() to get a writable database through the nested helper, runs
 * its queries on the public database field, and calls close() when done. The Context is a static
 * field, so each new adapter replaces the one that every adapter and the helper's onUpgrade use.
 * The helper's onCreate issues one CREATE TABLE per table, and onUpgrade adds two columns to
 * events and resets the stored last-sync value. Only Conference, grpRating and speakerRating
 * declare a primary key, so any uniqueness in the other tables comes from the adapters, such as
 * the update-then-insert in the comment and committee adapters.
 */
package com.rallelin.boafocus2018.db;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.sql.SQLException;

public class BaseDatabaseAdapter {

    /**
     * Static, so it is shared by all adapters and by DbHelper; the latest constructor call wins,
     * and the helper's onUpgrade reads whichever Context was set last.
     */
    public static Context context;
    /**
     * Null until open() succeeds; subclass queries dereference it directly, so calling them before
     * open() throws NullPointerException.
     */
    public SQLiteDatabase database;
    public DbHelper dbHelper;

    public BaseDatabaseAdapter(Context context) {
       // Assigns the static field through an instance, so constructing any adapter changes the
       // Context used by every other adapter's next open().
       this.context = context;
    }

    /**
     * Builds a new helper on every call and opens the file for writing. On a first install this
     * runs onCreate; when the stored version differs from the one DbHelper passes to its super
     * constructor, it runs onUpgrade. If the file cannot be opened, the failure is thrown as an
     * SQLException, so the caller never gets back an adapter whose database is still null.
     */
    public BaseDatabaseAdapter open() throws SQLException {
        try {
            // A fresh helper on each call; calling open() twice without close() leaves the
            // previous helper unreferenced, so only its finalize() will close it.
            dbHelper = new DbHelper(context);
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException cantOpenDb) {
            throw new SQLException(cantOpenDb.getMessage(), cantOpenDb);
        }
        return this;
    }

    /**
     * Closing the helper also closes the database it handed out. If open() was never called,
     * dbHelper is null and the NullPointerException is caught and printed like any other failure,
     * so close() does not pass exceptions on to the caller.
     */
    public void close() {
        try {
            dbHelper.close();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Removes every row but keeps the table and its columns. The name is pasted into the SQL
     * unquoted, so it must be one of the table names created in onCreate, such as events or
     * comment; an unknown name makes execSQL throw.
     */
    public void clearTable(String table_name) {
        database.execSQL("DELETE FROM " + table_name);
    }


    /**
     * Static nested class, so it holds no reference to an adapter; the only outer state it touches
     * is the static context read in onUpgrade.
     */
    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // The file name and version 1 go to SQLiteOpenHelper, which compares this version with
            // the one stored in the file to choose between onCreate, onUpgrade or neither; a
            // stored version above 1 reaches the default onDowngrade, which throws.
            super(context, "wirocDatabase", null, 1);
        }


        /**
         * A helper dropped without close() still releases its database when collected. When that
         * happens is up to the garbage collector.
         */
        @Override
        protected void finalize() throws Throwable {
            this.close();
            super.finalize();
        }

        /**
         * Runs once, when the file has no schema yet, inside the transaction SQLiteOpenHelper
         * opens for it, so an exception from any CREATE leaves no partial schema. No table
         * declares a foreign key, so the order of these calls does not change the result. A new
         * table needs both a create method and a call here, because onCreate does not run again on
         * an existing install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createConferenceTable(db);
            createCommunityTable(db);
            createSpeakerTable(db);
            createDelegatesTable(db);
            createMealsTable(db);
            createEventsTable(db);
            createCategoryTable(db);
            createAnswerTable(db);
            createAttachmentTable(db);
            createExhibitorsTable(db);
            createCommitteeTable(db);
            createTagsTable(db);
            createIplGrpTable(db);
            createGrpRatingTable(db);
            createIplSpeakerTable(db);
            createSpeakerRatingTable(db);
            createIplRatingParamsTable(db);
            createNotesTable(db);
            createNotificationTable(db);
            createRatingTypesTable(db);
            createRatingUserTable(db);
            createYouTubeTable(db);
            createPresenterTable(db);
            createCommentTable(db);

        }

        private void createYouTubeTable(SQLiteDatabase db) {

            // sequence and type are INTEGER, so ordering by sequence is numeric; createdAt,
            // updatedAt and date are TEXT.
            String youtube_table = "CREATE TABLE " + "youTube"
                    + '('  + "id" + " TEXT,"
                    + "url" + " TEXT,"
                    + "createdAt" + " TEXT,"
                    + "updatedAt" + " TEXT,"
                    + "operatorName" + " TEXT,"
                    + "operatorUrl" + " TEXT,"
                    + "counterName" + " TEXT,"
                    + "counterUrl" + " TEXT,"
                    + "title" + " TEXT,"
                    + "sequence" + " INTEGER,"
                    + "type" + " INTEGER,"
                    + "date" + " TEXT, "
                    + "hall" + " TEXT"

                    + ')';

            db.execSQL(youtube_table);

        }

        private void createExhibitorsTable(SQLiteDatabase db) {

            // No column is unique, so saving an exhibitor whose id is already stored adds a second
            // row unless the writer updates first.
            String exhibitors_table = "CREATE TABLE " + "exhibitors"
                    + '('  + "id" + " TEXT,"
                    + "exhibitorName" + " TEXT,"
                    + "exhibitorDesc" + " TEXT,"
                    + "exhibitorImages" + " TEXT,"
                    + "exhibitorContact" + " TEXT,"
                    + "exhibitorEmail" + " TEXT,"
                    + "exhibitorUrl" + " TEXT,"
                    + "exhibitorSeq" + " INTEGER,"
                    + "exhibitorFloorPlan" + " TEXT,"
                    + "exhibitorTags" + " TEXT,"
                    + "is_active" + " INTEGER,"
                    + "booth_number" + " TEXT"
                    + ')';

            db.execSQL(exhibitors_table);

        }

        private void createDelegatesTable(SQLiteDatabase db) {

            // updatedAt is declared LONG, a type name SQLite does not map to INTEGER; by SQLite's
            // affinity rules it gets NUMERIC affinity, which still stores whole numbers as
            // integers.
            String delegates_table = "CREATE TABLE " + "delegates"
                    + '(' + "name" + " TEXT,"

                    + "contact" + " TEXT,"
                    + "email" + " TEXT,"
                    + "image" + " TEXT,"
                    + "education" + " TEXT,"
                    + "contact1" + " TEXT,"
                    + "registration_id" + " TEXT,"
                    + "city" + " TEXT,"
                    + "countryCode" + " TEXT,"
                    + "countryIsoCode" + " TEXT,"
                    + "reqFrom" + " TEXT,"
                    + "reqTo" + " TEXT,"
                    + "id" + " TEXT,"
                    + "shareId" + " TEXT,"
                    + "status" + " INTEGER,"
                    + "updatedAt" + " LONG "

                    + ')';

            db.execSQL(delegates_table);
        }

        private void createCommitteeTable(SQLiteDatabase db) {

            // CommitteeRank is INTEGER, so the rank ORDER BY in CommitteeDbAdapter sorts
            // numerically (2 before 10); Committeetags holds the JSON array text that adapter
            // searches by tag.
            String committee_table = "CREATE TABLE " + "committee"
                    + '(' + "Committeename" + " TEXT,"
                    + "Committeecontact" + " TEXT,"
                    + "Committeeemail" + " TEXT,"
                    + "Committeeimage" + " TEXT,"
                    + "Committeeeducation" + " TEXT,"
                    + "Committeecontact1" + " TEXT,"
                    + "CommitteeId" + " TEXT,"
                    + "CommitteeRank" + " INTEGER, "
                    + "Committeetags" + " TEXT, "
                    + "Committeedata" + " TEXT "
                    + ')';

            db.execSQL(committee_table);
        }

        private void createTagsTable(SQLiteDatabase db)
        {
            String sessionTagsTable = "CREATE TABLE " + "tags"
                    + '(' + "id" + " TEXT,"
                    + "tagId" + " TEXT,"
                    + "tagType" + " INTEGER,"
                    + "name" + " TEXT,"
                    + "isSelected" + " INTEGER,"
                    + "color_has" + " TEXT,"
                    + "color_rgb" + " TEXT,"
                    + "code"  + " TEXT,"
                    + "sequence" + " INTEGER "

                    + ')';

            db.execSQL(sessionTagsTable);
        }

        private void createConferenceTable(SQLiteDatabase db)
        {

            // id is assigned by SQLite; with AUTOINCREMENT a value is never handed out again, even
            // after its row is deleted.
            String conferenceTable = "CREATE TABLE " + "Conference"
                    + '('
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "conferenceData" + " TEXT,"
                    + "identifier" + " TEXT ,"
                    + "startDate" + " INTEGER ,"
                    + "endDate" + " INTEGER "

                    + ')';

            db.execSQL(conferenceTable);
        }

        private void createCommunityTable(SQLiteDatabase db)
        {

            String communityTable = "CREATE TABLE " + "community"
                    + '('
                    + "communityId" + " TEXT,"
                    + "conference" + " TEXT,"
                    + "communityData" + " TEXT "

                    + ')';

            db.execSQL(communityTable);
        }
        private void createSpeakerTable(SQLiteDatabase db)
        {

            String speakerTable = "CREATE TABLE " + "speaker"
                    + '('
                    + "conference" + " TEXT,"
                    + "speaker_id" + " TEXT,"
                    + "speakerData" + " TEXT,"
                    + "speakerisNative" + " INTEGER,"
                    + "tags" + " TEXT "

                    + ')';

            db.execSQL(speakerTable);
        }

        private void createMealsTable(SQLiteDatabase db) {

            // startDate, endDate and mealDate are INTEGER, while mealPrice is TEXT, so prices
            // compare as strings in SQL.
            String meals_table = "CREATE TABLE " + "meals"
                    + '(' + "conference" + " TEXT,"
                    + "mealId" + " TEXT, "
                    + "mealItem" + " TEXT,"
                    + "mealPrice" + " TEXT,"
                    + "mealType" + " TEXT,"
                    + "startDate" + " INTEGER,"
                    + "endDate" + " INTEGER,"
                    + "mealDate" + " INTEGER "
                    + ')';

            db.execSQL(meals_table);
        }

        private void createEventsTable(SQLiteDatabase db) {

            // SQLite has no boolean type, so flags such as isCancelled, isAttending, isSynced and
            // isActive are INTEGER columns; times are INTEGER too, while speakers, tags,
            // locations, ratingTypes and averageRatings are TEXT.
            String events_table = "CREATE TABLE " + "events"
                    + '(' + "conferenceId" + " TEXT,"
                    + "eventId" + " TEXT, "
                    + "title" + " TEXT, "
                    + "date" + " INTEGER, "
                    + "startTime" + " INTEGER, "
                    + "endTime" + " INTEGER, "
                    + "desc" + " TEXT, "
                    + "image" + " TEXT, "
                    + "address" + " TEXT, "
                    + "speakers" + " TEXT, "
                    + "newStartTime" + " INTEGER, "
                    + "newEndTime" + " INTEGER, "
                    + "note" + " TEXT, "
                    + "isCancelled" + " INTEGER, "
                    + "canAttend" + " INTEGER, "
                    + "isAttending" + " INTEGER, "
                    + "isSynced" + " INTEGER, "
                    + "calendarId" + " INTEGER, "
                    + "link" + " TEXT, "
                    + "address_id" + " TEXT, "
                    + "ratting" + " INTEGER, "
                    + "comment_event" + " TEXT, "
                     + "isRattingSynced" + " INTEGER, "
                    + "tags" + " TEXT, "
                    + "hall" + " TEXT,"
                    + "parentId" + " TEXT,"
                    + "convenor" + " TEXT,"
                    + "coConvenor" + " TEXT,"
                    + "chairman" + " TEXT,"
                    + "coChairman" + " TEXT,"
                     + "moderator" + " TEXT, "
                     + "eventNotes" + " TEXT, "
                     + "isSpecial" + " INTEGER, "
                    + "locations" + " TEXT, "
                    + "ratingTypes" + " TEXT, "
                    + "averageRatings" + " TEXT, "
                    + "streamingLoc" + " TEXT,"
                    + "isActive" + " INTEGER "
                    + ')';

            db.execSQL(events_table);
        }

        public void createCategoryTable(SQLiteDatabase db)
        {
            String category_table = "CREATE TABLE " + "category"
                    + '(' + "category_id" + " TEXT,"
                    + "conference" + " TEXT,"
                    + "category_data" + " TEXT,"
                    + "tatal_quetion" + " INTEGER,"
                    + "attended_quiz" + " INTEGER,"
                    + "right_answer" + " INTEGER,"
                    + "total_time" + " INTEGER, "
                    + "answer_submit" + " INTEGER"+ ')';

            db.execSQL(category_table);
        }

        public void createAnswerTable(SQLiteDatabase db)
        {
            String category_table = "CREATE TABLE " + "answer"
                    + '(' + "category_id" + " TEXT,"
                    + "quetion_id" + " TEXT,"
                    + "quetion" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "answer_data" + " TEXT,"
                    + "user_answer" + " TEXT, "
                    + "is_right"  + " TEXT" + ')';

            db.execSQL(category_table);
        }

        public void createAttachmentTable(SQLiteDatabase db)
        {
            String attachment_table = "CREATE TABLE " + "attachment"
                    + '(' + "attachment_id" + " TEXT,"
                    + "attachment_name" + " TEXT,"
                    + "attachment_desc" + " TEXT,"
                    + "attachment_path" + " TEXT,"
                    + "attachment_file" + " TEXT,"
                    + "attachment_type" + " TEXT,"
                    + "attachment_progress" + " INTEGER, "
                    + "is_downloaded"  + " INTEGER" + ')';

            db.execSQL(attachment_table);
        }

        private void createIplGrpTable(SQLiteDatabase db)
        {
            String iplGroupTable = "CREATE TABLE " + "iplGrp"
                    + '(' + "grpId" + " TEXT," + "grpName" + " TEXT," +
                    "date" + " INTEGER," + "is_custom_active" + " INTEGER," +
                    "start_time" + " INTEGER," + "end_time" + " INTEGER," +
                    "duration" + " INTEGER," + "allow_date_time" + " INTEGER," +
                    "is_attended" + " INTEGER" + ')';

            db.execSQL(iplGroupTable);
        }

        private void createGrpRatingTable(SQLiteDatabase db)
        {
            // Id is an AUTOINCREMENT key, so two ratings with the same grpId and paramId are kept
            // as two separate rows.
            String iplRatingTable = "CREATE TABLE " + "grpRating"
                    + '(' + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "grpId" + " TEXT," +
                    "paramId" + " TEXT," + "ratings" + " INTEGER, " +
                    "is_synced" + " INTEGER " + ')';

            db.execSQL(iplRatingTable);
        }

        private void createSpeakerRatingTable(SQLiteDatabase db)
        {
            // Same shape as grpRating plus speakerId; SQLite allows repeated group, speaker and
            // parameter combinations, each getting its own Id.
            String iplRatingTable = "CREATE TABLE " + "speakerRating"
                    + '(' + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "grpId" + " TEXT," +
                    "speakerId" + " TEXT," + "paramId" + " TEXT," +
                    "ratings" + " INTEGER, " + "is_synced" + " INTEGER " + ')';

            db.execSQL(iplRatingTable);
        }

        private void createIplSpeakerTable(SQLiteDatabase db) {

            String speaker = "CREATE TABLE " + "iplSpeaker"
                    + '(' + "Id" + " TEXT," +
                    "speakerId" + " TEXT," +
                    "speakerName" + " TEXT," +
                    "speakerData" + " TEXT " +

                    ')';

            // create speaker table
            db.execSQL(speaker);
        }

        private void createIplRatingParamsTable(SQLiteDatabase db)
        {
            String iplRatingTable = "CREATE TABLE " + "iplRatingParams"
                    + '(' + "paramID" + " TEXT," + "paramType" + " INTEGER," +
                    "paramName" + " TEXT " + ')';

            db.execSQL(iplRatingTable);
        }

        private void createNotesTable(SQLiteDatabase db) {

            // Rows point to events only through the notesEventId text, with no constraint;
            // isNoteSynced and isNoteDeleted are INTEGER flags.
            String NOTES_TABLE = "CREATE TABLE " + "notes"
                    + '(' + "notesEventId" + " TEXT," +
                    "Event_Name" + " TEXT," +
                    "notes" + " TEXT, " +
                    "isNoteSynced" + " INTEGER, " +
                    "isNoteDeleted" + " INTEGER " +
                    ')';

            db.execSQL(NOTES_TABLE);
        }

        private void createNotificationTable(SQLiteDatabase db) {

            // notify_date is TEXT, so ordering on it is plain string comparison unless it is
            // passed through SQLite's date functions.
            String notification_table = "CREATE TABLE " + "notification"
                    + '(' + "id" + " TEXT, " +
                    "module" + " INTEGER, " +
                    "message" + " TEXT, " +
                    "data" + " TEXT, " +
                    "notify_date" + " TEXT " +
                    ')';

            db.execSQL(notification_table);
        }
        private void createPresenterTable(SQLiteDatabase db) {

            String presenter_table = "CREATE TABLE " + "presenter"
                    + '(' + "id" + " TEXT, " +
                    "parentId" + " TEXT, " +
                    "name" + " TEXT, " +
                    "title" + " TEXT, " +
                    "sequence" + " INTEGER, " +
                    "type" + " TEXT, " +
                    "time" + " TEXT " +
                    ')';

            db.execSQL(presenter_table);
        }
        private void createRatingTypesTable(SQLiteDatabase db) {

            String ratingTypes_table = "CREATE TABLE " + "ratingTypes"
                    + '(' + "id" + " TEXT, " +
                    "name" + " TEXT, " +
                    "desc" + " TEXT, " +
                    "image" + " TEXT " +
                    ')';

            db.execSQL(ratingTypes_table);
        }
        private void createRatingUserTable(SQLiteDatabase db) {

            String ratingTypes_table = "CREATE TABLE " + "ratingUser"
                    + '(' + "id" + " TEXT, " +
                    "eventId" + " TEXT, " +
                    "userRating" + " INTEGER, " +
                    "data" + " TEXT, " +
                    "isUser" + " INTEGER " +
                    ')';

            db.execSQL(ratingTypes_table);
        }

        private void createCommentTable(SQLiteDatabase db) {

            // createdAt and updatedAt are TEXT; CommentDbAdapter wraps them in datetime() for
            // sorting and filtering, so they must be in a format SQLite's date functions parse, or
            // datetime() returns NULL for them.
            String comment_table = "CREATE TABLE " + "comment"
                    + '(' + "id" + " TEXT, " +
                    "eventID" + " TEXT, " +
                    "device_id" + " TEXT, " +
                    "comment" + " TEXT, " +
                    "createdAt" + " TEXT, " +
                    "updatedAt" + " TEXT, " +
                    "is_approved" + " INTEGER, " +
                    "is_private" + " INTEGER, " +
                    "is_public" + " INTEGER, " +
                    "user" + " TEXT, " +
                    "userID" + " TEXT " +
                    ')';

            db.execSQL(comment_table);
        }

        /**
         * SQLiteOpenHelper calls this inside a transaction when the stored version is below the
         * helper's. Only newVersion is checked; for any other value the schema is left as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // version 7 adds the locations and ratingTypes columns to events
            if(newVersion==7){
                db.execSQL("ALTER TABLE " + "events"
                        + " ADD COLUMN " +  "locations" + " TEXT ");
                db.execSQL("ALTER TABLE " + "events"
                        + " ADD COLUMN " + "ratingTypes" + " TEXT ");

                // Stores 1 as the last-sync value through UserDataPreferences, using the static
                // context set by the most recent adapter constructor.
                UserDataPreferences.saveLastSync(context, 1L);
                new GetLastSyncTask(context, true);
            }
       }
    }
}
