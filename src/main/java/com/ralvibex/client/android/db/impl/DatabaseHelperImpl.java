/*
 * Opens and versions the local SQLite database through ORMLite, creating one table per entity
 * class and handing out a cached DAO for each. Upgrades take one of two paths: a version 8
 * database is read with raw queries into section, poll and response holders, turned into one JSON
 * document and posted to the server on a background thread, then every table is dropped and
 * recreated; a version 9 database has only its question table rebuilt by a rename, create, copy
 * and drop sequence that adds a version column. A migration whose post fails is saved to a private
 * file, and each construction of the helper starts a thread that tries to resend that file.
 */
package com.ralvibex.client.android.db.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvibex.client.android.db.DatabaseHelper;
import com.ralvibex.client.android.db.dao.ChoiceDao;
import com.ralvibex.client.android.db.dao.PollDao;
import com.ralvibex.client.android.db.dao.QuestionDao;
import com.ralvibex.client.android.db.dao.ResponseDao;
import com.ralvibex.client.android.db.dao.SectionDao;
import com.ralvibex.client.android.db.dao.StudentDao;
import com.ralvibex.client.android.db.dao.UserDao;
import com.ralvibex.client.android.db.entities.Choice;
import com.ralvibex.client.android.db.entities.MongoEntity;
import com.ralvibex.client.android.db.entities.Poll;
import com.ralvibex.client.android.db.entities.Question;
import com.ralvibex.client.android.db.entities.Response;
import com.ralvibex.client.android.db.entities.Section;
import com.ralvibex.client.android.db.entities.Student;
import com.ralvibex.client.android.db.entities.User;
import com.ralvibex.client.android.net.SyncService;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.RalvibexDateUtils;
import com.ralvibex.client.android.utils.Preferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelperImpl extends OrmLiteSqliteOpenHelper implements DatabaseHelper
{

    private static final String TAG = DatabaseHelperImpl.class.getSimpleName();
    private static final String DATABASE_NAME = "plickersdb";

    /**
     * Columns every entity table inherits from the shared entity base, listed so a table rebuild
     * can copy them by name; each one must exist in both the old and the rebuilt table or the copy
     * statement fails.
     */
    private static final String MONGO_ENTITY_INHERITED_COLUMNS =
            "_id, mongoId, archived, deleted, createdAt, modifiedAt, " +
                    "clientModifiedAt, posting, toPrune, lastUsedAt";

    /**
     * Raising this number makes the platform call onUpgrade with the stored version as oldVersion,
     * so each step from the stored version up to this one needs a branch there.
     */
    private static final int DATABASE_VERSION = 10;

    private static final String MIGRATION_FILE_NAME = "migration.json";

    private QuestionDao questionDao;
    private ResponseDao responseDao;
    private PollDao pollDao;
    private StudentDao studentDao;
    private UserDao userDao;
    private SectionDao sectionDao;
    private ChoiceDao choiceDao;

    /**
     * Kept for the upgrade path, which needs a Context both to post the migration and for the
     * question table fix-up after its rebuild.
     */
    private Context context;

    public DatabaseHelperImpl(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Runs on every construction and returns at once, because the resend happens on its own
        // thread; with no saved migration file it ends without any network call.
        resendMigrationIfNeeded(context);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // onCreateForClass prints and swallows SQLException, so a failure on one table does not
        // stop the remaining tables from being created.
        UserTable.onCreate(database, connectionSource);
        SectionTable.onCreate(database, connectionSource);
        StudentTable.onCreate(database, connectionSource);
        PollTable.onCreate(database, connectionSource);
        ResponseTable.onCreate(database, connectionSource);
        QuestionTable.onCreate(database, connectionSource);
        ChoiceTable.onCreate(database, connectionSource);
    }

    @Override
    public void onUpgrade(
            SQLiteDatabase database,
            ConnectionSource connectionSource,
            int oldVersion,
            int newVersion)
    {
        // Version 8 data is posted to the server as a migration and all tables are recreated;
        // other versions only upgrade the question table.
        if (oldVersion > 7 && oldVersion < 9)
        {
            // The JSON is built in memory before this call returns and the post runs on a separate
            // thread, so dropping the tables in the following lines does not affect what gets
            // sent.
            executeMigration(database, connectionSource);
            UserTable.dropAndCreate(database, connectionSource);
            SectionTable.dropAndCreate(database, connectionSource);
            StudentTable.dropAndCreate(database, connectionSource);
            PollTable.dropAndCreate(database, connectionSource);
            ResponseTable.dropAndCreate(database, connectionSource);
            QuestionTable.dropAndCreate(database, connectionSource);
            ChoiceTable.dropAndCreate(database, connectionSource);
        }
        else if (oldVersion < 10)
        {
            // QuestionTable.onUpgrade acts only for the 9 to 10 step, so for stored versions below
            // 8 this branch leaves the schema unchanged; a version 8 database never reaches it
            // because the recreated tables already match the current classes.
            QuestionTable.onUpgrade(database, connectionSource, oldVersion, newVersion, context);
        }
    }

    /**
     * Each table class pairs creation from its entity class with a drop by hard-coded name; that
     * name has to be the table the entity maps to, or dropAndCreate would leave the old table and
     * then fail to create the new one.
     */
    private static class ChoiceTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, Choice.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "choice");
            onCreate(database, connectionSource);
        }
    }

    private static class QuestionTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, Question.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "question");
            onCreate(database, connectionSource);
        }

        public static void onUpgrade(
                SQLiteDatabase database,
                ConnectionSource connectionSource,
                int oldVersion,
                int newVersion,
                Context applicationContext)
        {
            // Both versions are checked, so this rebuild runs only when the stored schema is
            // exactly 9 and the target is exactly 10.
            if (oldVersion == 9 && newVersion == 10)
            {
                // The rename in performUpgrade moves this index along with the table under the
                // same name; dropping it first keeps that name free for the index the rebuilt
                // table creates.
                dropIndex(database, "question", "mongoId");
                // Worked example: the copy becomes INSERT INTO question (userId, userMongoId,
                // body, _id, ... lastUsedAt, version) SELECT userId, userMongoId, body, _id, ...
                // lastUsedAt, 0 FROM temp_question, so every old row keeps its values and gets
                // version 0.
                performUpgrade(
                        database,
                        connectionSource,
                        "question",
                        "userId, userMongoId, body, " + MONGO_ENTITY_INHERITED_COLUMNS,
                        "version",
                        "0",
                        Question.class
                );

                // Runs after the copy and the temp drop, so it works on the rebuilt table that
                // already holds every old question row.
                MongoEntity.<Question>decrementClientModifiedForAllOfType(Question.class, applicationContext);
            }
        }
    }

    private static class ResponseTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, Response.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "response");
            onCreate(database, connectionSource);
        }
    }

    private static class PollTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, Poll.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "poll");
            onCreate(database, connectionSource);
        }
    }

    private static class StudentTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, Student.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "student");
            onCreate(database, connectionSource);
        }
    }

    private static class SectionTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, Section.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "section");
            onCreate(database, connectionSource);
        }
    }

    private static class UserTable extends UpgradingTable
    {
        public static void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            onCreateForClass(database, connectionSource, User.class);
        }

        public static void dropAndCreate(SQLiteDatabase database, ConnectionSource connectionSource)
        {
            drop(database, "user");
            onCreate(database, connectionSource);
        }
    }

    /**
     * Static helpers shared by the table classes, which call them through inheritance; the ones
     * used for a rebuild only work in the order performUpgrade gives them.
     */
    private static class UpgradingTable
    {
        public static <T> void onCreateForClass(SQLiteDatabase database, ConnectionSource connectionSource, Class<T> clazz)
        {
            try
            {
                // Builds the CREATE TABLE statement, and any indexes, from the annotations on the
                // entity class, so the new schema always follows the class.
                TableUtils.createTable(connectionSource, clazz);
            }
            catch (SQLException e)
            {
                // The error is only printed; when this runs inside performUpgrade, a missing table
                // shows up at the next step, where the INSERT fails inside execSQL.
                e.printStackTrace();
            }
        }

        public static void dropIndex(
                SQLiteDatabase database,
                String tableName,
                String indexedColumn)
        {
            // this index naming convention is provided by ORMLite
            database.execSQL("DROP INDEX IF EXISTS " + tableName + "_" + indexedColumn + "_idx" + ";");
        }

        public static void drop(SQLiteDatabase database, String tableName)
        {
            database.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
        }

        protected static void dropTemp(SQLiteDatabase database, String tableName)
        {
            // Has no IF EXISTS, so it throws when the temp table is absent; performUpgrade only
            // calls it after backupTableToTemp has created that table.
            database.execSQL("DROP TABLE " + "temp_" + tableName + ";");
        }

        protected static void backupTableToTemp(SQLiteDatabase database, String tableName)
        {
            // Renaming keeps the old rows under temp_<name> and frees the original name, so the
            // entity table can be created again with its new columns.
            database.execSQL("ALTER TABLE " + tableName + " RENAME TO temp_" + tableName + ";");
        }

        // Has to be called after table for columns to default has already been recreated
        protected static void copyFromTempAndDefault(
                SQLiteDatabase database,
                String tableName,
                String columnsToCopy,
                String columnsToDefault,
                String defaultsForColumns)
        {
            // The copied column list and the defaults list must have the same count; the defaults
            // are pasted in as SQL text, so "0" becomes a literal value for every copied row.
            database.execSQL("INSERT INTO " + tableName + " (" + columnsToCopy + ", " + columnsToDefault + ") SELECT " + columnsToCopy + ", " + defaultsForColumns + " FROM " + "temp_" + tableName);
        }

        protected static <T> void performUpgrade(
                SQLiteDatabase database,
                ConnectionSource connectionSource,
                String tableName,
                String columnsToCopy,
                String columnsToDefault,
                String defaultsForColumns,
                Class<T> entityClass)
        {
            // The order matters: back up, create the new table, copy the old rows across, then
            // drop the backup; dropping the backup earlier would lose the data and creating the
            // table earlier would collide with the existing name.
            backupTableToTemp(database, tableName);
            onCreateForClass(database, connectionSource, entityClass);
            copyFromTempAndDefault(database, tableName, columnsToCopy, columnsToDefault, defaultsForColumns);
            dropTemp(database, tableName);
        }
    }

    /**
     * Returns null when the text is empty (null) or does not match the format, and callers treat
     * null as "no date".
     */
    private Date parseDateWithFormat(String dateStr, DateFormat format)
    {
        Date date = null;

        try
        {
            // A null column value skips parsing and gives null; text that does not match the
            // format throws ParseException, which is swallowed below so null is returned.
            date = (dateStr != null) ? format.parse(dateStr) : null;
        }
        catch (ParseException e) {}

        return date;
    }

    public static void resendMigrationIfNeeded(final Context context)
    {
        // Passing null makes the thread read the saved file instead, and false means a failed
        // resend does not rewrite the file, which is left as it was.
        postMigrationJSON(null, false, context);
    }

    private void executeMigration(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        ArrayList<TempSection> tempSections = buildTempSectionsFromDB(database, connectionSource);
        JSONObject migrationJSON = buildMigrationJSONObject(tempSections);
        // Passing true saves the JSON to a file if the post fails, so the next construction of the
        // helper can resend it.
        postMigrationJSON(migrationJSON, true, context);
    }

    // This approach is hardcoded and we use it only for sake of migration. It reads the old schema
    // with hardcoded table and column names.
    private ArrayList<TempSection> buildTempSectionsFromDB(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // A fixed locale keeps parsing of the stored text the same whatever the device locale is.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.UK);
        ArrayList<TempSection> tempSections = new ArrayList<TempSection>();

        //++++++++++sections+++++++++++++++
        Cursor sectionsCursor = database.query(
                "section",
                new String[]{"_id", "globalId", "userId"},
                null,
                null,
                null,
                null,
                null
        );

        // sections
        for (sectionsCursor.moveToFirst(); !sectionsCursor.isAfterLast(); sectionsCursor.moveToNext())
        {
            TempSection tempSection = new TempSection();
            // Column indexes follow the order of the projection array above: 0 is _id, 1 globalId,
            // 2 userId.
            tempSection.id = sectionsCursor.getInt(0);
            tempSection.globalId = sectionsCursor.getString(1);
            tempSection.userId = sectionsCursor.getString(2);
            tempSection.polls = new ArrayList<TempPoll>();

            //++++++++++polls+++++++++++++++
            Cursor pollsCursor = database.query(
                    "poll",
                    new String[]{"_id", "globalId", "label", "correctAnswer", "createdOnDeviceAt", "plannedAt", "archived"},
                    "sectionId=" + tempSection.id,
                    null,
                    null,
                    null,
                    null
            );

            for(pollsCursor.moveToFirst(); !pollsCursor.isAfterLast(); pollsCursor.moveToNext())
            {
                TempPoll tempPoll = new TempPoll();
                tempPoll.id = pollsCursor.getInt(0);
                tempPoll.globalId = pollsCursor.getString(1);
                tempPoll.label = pollsCursor.getString(2);
                tempPoll.correctAnswer = pollsCursor.getString(3);
                tempPoll.createdOnDeviceAt = parseDateWithFormat(pollsCursor.getString(4), dateFormat);
                tempPoll.plannedAt = parseDateWithFormat(pollsCursor.getString(5), dateFormat);
                // The old schema stores the flag as an integer, so any value above zero counts as
                // archived.
                tempPoll.archived = pollsCursor.getInt(6) > 0;
                tempPoll.responses = new ArrayList<TempResponse>();

                //++++++++++responses+++++++++++++++
                Cursor responsesCursor = database.query(
                        "response",
                        new String[]{"plickerId", "answer", "capturedAt"},
                        "pollId=" + tempPoll.id,
                        null,
                        null,
                        null,
                        null
                );

                for(responsesCursor.moveToFirst(); !responsesCursor.isAfterLast(); responsesCursor.moveToNext())
                {
                    TempResponse tempResponse = new TempResponse();
                    tempResponse.plickerId = responsesCursor.getString(0);
                    tempResponse.answer = responsesCursor.getString(1);
                    tempResponse.capturedAt = parseDateWithFormat(responsesCursor.getString(2), dateFormat);

                    tempPoll.responses.add(tempResponse);
                }
                // Each child cursor is closed once its rows are read, before the parent moves to
                // its next row, so at most one cursor per level is open.
                responsesCursor.close();
                //----------responses--------------

                tempSection.polls.add(tempPoll);
            }
            pollsCursor.close();
            //----------polls--------------

            tempSections.add(tempSection);
        }
        sectionsCursor.close();
        //----------sections--------------

        return tempSections;
    }


    /**
     * Builds {"sections": [...]} where each section holds its polls and each poll its responses;
     * the local row ids are used only for the joins and are left out.
     */
    private JSONObject buildMigrationJSONObject(ArrayList<TempSection> tempSections)
    {
        JSONObject migrationJSON = null;

        try
        {
            migrationJSON = new JSONObject();

            JSONArray sectionsJSONArray = new JSONArray();

            for (TempSection tempSection : tempSections)
            {
                JSONObject sectionJSON = new JSONObject();
                sectionJSON.put("globalId", tempSection.globalId);
                sectionJSON.put("userId", tempSection.userId);

                JSONArray pollsJSONArray = new JSONArray();

                for (TempPoll tempPoll : tempSection.polls)
                {
                    JSONObject pollJSON = new JSONObject();
                    pollJSON.put("globalId", tempPoll.globalId);
                    // The old label and correctAnswer columns are sent under the server's key
                    // names title and answer.
                    pollJSON.put("title", tempPoll.label);
                    pollJSON.put("answer", tempPoll.correctAnswer);
                    // When the date is null the put removes the key, as org.json put does with a
                    // null value, so a missing date is left out of the JSON instead of being sent
                    // as null.
                    pollJSON.put("createdOnDeviceAt", tempPoll.createdOnDeviceAt != null ? RalvibexDateUtils.formatDate(tempPoll.createdOnDeviceAt) : null);
                    pollJSON.put("plannedAt", tempPoll.plannedAt != null ? RalvibexDateUtils.formatDate(tempPoll.plannedAt) : null);
                    pollJSON.put("archived", tempPoll.archived);

                    JSONArray responsesJSONArray = new JSONArray();

                    for (TempResponse tempResponse : tempPoll.responses)
                    {
                        JSONObject responseJSON = new JSONObject();
                        responseJSON.put("plickerId", tempResponse.plickerId);
                        responseJSON.put("answer", tempResponse.answer);
                        responseJSON.put("capturedAt", tempResponse.capturedAt != null ? RalvibexDateUtils.formatDate(tempResponse.capturedAt) : null);

                        responsesJSONArray.put(responseJSON);
                    }

                    pollJSON.put("responses", responsesJSONArray);

                    pollsJSONArray.put(pollJSON);
                }

                sectionJSON.put("polls", pollsJSONArray);

                sectionsJSONArray.put(sectionJSON);
            }

            migrationJSON.put("sections", sectionsJSONArray);

        }
        catch (JSONException e)
        {
            // Any JSON error discards the whole document; the post thread then treats null as
            // "read the saved file" instead.
            migrationJSON = null;
        }

        return migrationJSON;
    }

    private static void postMigrationJSON(final JSONObject migrationJSONOrig, final Boolean writeToFileOnFailure, final Context applicationContext)
    {
        // The network call runs on a new thread so the caller, including onUpgrade, is not
        // blocked; the caller gets no result back.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject migrationJSON = migrationJSONOrig;

                if (migrationJSON == null)
                {
                    // When no saved migration exists, readFromFile returns an empty string, the
                    // JSON parse fails and this stays null, so nothing is posted.
                    migrationJSON = readMigrationJSONFromFile(MIGRATION_FILE_NAME, applicationContext);
                }

                // If there was a migration in a previous session saved to a file, and the flag is not set that we are actually posting from another thread
                if (migrationJSON != null && !Preferences.sharedInstance(applicationContext).getValue(Preferences.MIGRATION_POSTING, false))
                {
                    // The shared flag is set before the request and cleared after it, so another
                    // helper thread that reads it as true in the meantime skips posting the same
                    // migration.
                    Preferences.sharedInstance(applicationContext).setValue(Preferences.MIGRATION_POSTING, true);
                    Ralvibex.RequestResult requestResult =
                            SyncService.makeMixpaneledNetworkRequest(Ralvibex.RequestType.POST, "migration", migrationJSON.toString(), applicationContext);
                    Preferences.sharedInstance(applicationContext).setValue(Preferences.MIGRATION_POSTING, false);

                    // Only a SUCCESS result with a status below 400 counts as delivered; a 404,
                    // for example, falls through to the failure branch.
                    if (requestResult.type == Ralvibex.RequestResultType.SUCCESS && requestResult.code < 400)
                    {
                        // Deleting the file after a delivered post stops later constructions from
                        // sending the migration again.
                        applicationContext.deleteFile(MIGRATION_FILE_NAME);
                    }
                    else if (writeToFileOnFailure)
                    {
                        writeToFile(migrationJSON.toString(), MIGRATION_FILE_NAME, applicationContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null both when the file is missing, because the empty text fails to parse, and when
     * its contents are not valid JSON.
     */
    private static JSONObject readMigrationJSONFromFile(String fileName, Context applicationContext)
    {
        JSONObject migrationJSON = null;
        String migrationJSONData = readFromFile(fileName, applicationContext);

        try
        {
            migrationJSON = new JSONObject(migrationJSONData);
        }
        catch (JSONException e) {}

        return migrationJSON;
    }

    private static void printColumnNames(SQLiteDatabase database, String tableName)
    {
    }

    @Override
    public UserDao getUserDao() throws SQLException
    {
        // Each DAO is created on first request and kept in its field, so later calls return the
        // same instance and share its object cache.
        if (userDao == null)
        {
            userDao = DaoManager.createDao(getConnectionSource(), User.class);
            // With the object cache on, ORMLite hands back the same object for the same id across
            // queries of this DAO.
            userDao.setObjectCache(true);
        }
        return userDao;
    }

    @Override
    public SectionDao getSectionDao() throws SQLException
    {
        if (sectionDao == null)
        {
            sectionDao = DaoManager.createDao(getConnectionSource(), Section.class);
            sectionDao.setObjectCache(true);
        }
        return sectionDao;
    }

    @Override
    public StudentDao getStudentDao() throws SQLException
    {
        if (studentDao == null)
        {
            studentDao = DaoManager.createDao(getConnectionSource(), Student.class);
            studentDao.setObjectCache(true);
        }
        return studentDao;
    }

    @Override
    public PollDao getPollDao() throws SQLException
    {
        if (pollDao == null)
        {
            pollDao = DaoManager.createDao(getConnectionSource(), Poll.class);
            pollDao.setObjectCache(true);
        }
        return pollDao;
    }

    @Override
    public ResponseDao getResponseDao() throws SQLException
    {
        if (responseDao == null)
        {
            responseDao = DaoManager.createDao(getConnectionSource(), Response.class);
            responseDao.setObjectCache(true);
        }
        return responseDao;
    }

    @Override
    public QuestionDao getQuestionDao() throws SQLException
    {
        if (questionDao == null)
        {
            questionDao = DaoManager.createDao(getConnectionSource(), Question.class);
            questionDao.setObjectCache(true);
        }
        return questionDao;
    }

    @Override
    public ChoiceDao getChoiceDao() throws SQLException
    {
        if (choiceDao == null)
        {
            choiceDao = DaoManager.createDao(getConnectionSource(), Choice.class);
            choiceDao.setObjectCache(true);
        }
        return choiceDao;
    }

    private static void writeToFile(String data, String fileName, Context applicationContext)
    {
        try
        {
            // MODE_PRIVATE replaces any earlier contents, so the file only ever holds the latest
            // failed migration; write errors are ignored and nothing is saved.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e)
        {
        }
    }

    private static String readFromFile(String fileName, Context applicationContext)
    {
        String ret = "";

        try
        {
            // A missing file throws FileNotFoundException, caught below, so the method returns an
            // empty string.
            InputStream inputStream = applicationContext.openFileInput(fileName);

            if ( inputStream != null )
            {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without separators; for JSON this only drops whitespace, so the
                // parsed result is unchanged.
                while ( (receiveString = bufferedReader.readLine()) != null )
                {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) { }
        catch (IOException e) { }

        return ret;
    }

    /**
     * Holds one section row read from the old schema; id is the local row id used to query its
     * polls and is not sent.
     */
    private class TempSection
    {
        public int id;
        public String globalId;
        public String userId;
        public ArrayList<TempPoll> polls;
    }

    /**
     * Holds one poll row from the old schema; dates are null when the stored text is missing or
     * unparsable.
     */
    private class TempPoll
    {
        public int id;
        public String globalId;
        public String label;
        public String correctAnswer;
        public Date createdOnDeviceAt;
        public Date plannedAt;
        public Boolean archived;
        public ArrayList<TempResponse> responses;
    }

    /**
     * Holds one response row from the old schema, read per poll through the pollId column.
     */
    private class TempResponse
    {
        public String plickerId;
        public String answer;
        public Date capturedAt;
    }
}
