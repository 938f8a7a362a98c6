/*
 * Maps the RealmPoll model onto a Realm table named class_RealmPoll, turning each property read or
 * write into a read or write on one underlying table row. initTable creates the table and its 22
 * columns, creating the linked question, section and response tables first when they are missing.
 * validateTable checks an existing table against the same 22 columns and records each column's
 * index in static fields, which every accessor then uses. Objects enter the Realm from a parsed
 * JSONObject, from a streaming JsonReader, or by copying a RealmPoll through copyOrUpdate, which
 * inserts a new row with copy or overwrites the row holding the same uuid with update. The static
 * indices are shared by every instance, so validateTable must have run on the open Realm before
 * any getter or setter is called.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmResponse;
import com.ralvibex.client.android.models.realm.RealmSection;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one row: the inherited realm and row fields say which Realm and which
 * row every accessor reads or writes. Instances are made with the no-argument constructor and then
 * have realm and row assigned by hand, as createOrUpdateUsingJsonObject and copyOrUpdate do when
 * they find an existing row.
 */
public class RealmPollRealmProxy extends RealmPoll
    implements RealmObjectProxy {

    /**
     * Maps field name to column index. Only validateTable fills it and getColumnIndices returns
     * it, so it is null until validateTable has run, and each validation replaces it with a new
     * map.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Column position of each property in class_RealmPoll, assigned by name in validateTable.
     * Until then every one holds 0, so an accessor called before validation would read or write
     * column 0 whatever its property.
     */
    private static long INDEX_UUID;
    private static long INDEX_MONGOID;
    private static long INDEX_ARCHIVED;
    private static long INDEX_DELETED;
    private static long INDEX_LOCALCHANGES;
    private static long INDEX_CREATED;
    private static long INDEX_MODIFIED;
    private static long INDEX_USERCREATED;
    private static long INDEX_CLIENTMODIFIED;
    private static long INDEX_LASTUSED;
    private static long INDEX_LASTSYNCED;
    private static long INDEX_QUESTIONMONGOID;
    private static long INDEX_QUESTION;
    private static long INDEX_SECTIONMONGOID;
    private static long INDEX_SECTION;
    private static long INDEX_RESPONSES;
    private static long INDEX_SNAPSHOTJSON;
    private static long INDEX_PLANNED;
    private static long INDEX_RESPONSESSYNCED;
    private static long INDEX_CLEARED;
    private static long INDEX_MAXCAPTURED;
    private static long INDEX_RESPONSECOUNT;

    /**
     * The 22 persisted property names, wrapped as unmodifiable so callers of getFieldNames cannot
     * change them. validateTable walks this list to fill columnIndices, and its length equals the
     * column count validateTable requires.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("uuid");
        fieldNames.add("mongoId");
        fieldNames.add("archived");
        fieldNames.add("deleted");
        fieldNames.add("localChanges");
        fieldNames.add("created");
        fieldNames.add("modified");
        fieldNames.add("userCreated");
        fieldNames.add("clientModified");
        fieldNames.add("lastUsed");
        fieldNames.add("lastSynced");
        fieldNames.add("questionMongoId");
        fieldNames.add("question");
        fieldNames.add("sectionMongoId");
        fieldNames.add("section");
        fieldNames.add("responses");
        fieldNames.add("snapshotJSON");
        fieldNames.add("planned");
        fieldNames.add("responsesSynced");
        fieldNames.add("cleared");
        fieldNames.add("maxCaptured");
        fieldNames.add("responseCount");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String getUuid() {
        // Each scalar accessor first calls realm.checkIfValid, letting the Realm reject the call
        // when it is no longer usable, and only then reads or writes the column at the matching
        // static index.
        realm.checkIfValid();
        return row.getString(INDEX_UUID);
    }

    @Override
    public void setUuid(String value) {
        // uuid is the table's primary key (see initTable), so writing it changes the value that
        // copyOrUpdate and createOrUpdateUsingJsonObject search on with findFirstString.
        realm.checkIfValid();
        row.setString(INDEX_UUID, value);
    }

    @Override
    public String getMongoId() {
        realm.checkIfValid();
        return row.getString(INDEX_MONGOID);
    }

    @Override
    public void setMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MONGOID, value);
    }

    @Override
    public boolean isArchived() {
        // The three flags archived, deleted and localChanges each live in their own BOOLEAN
        // column, so setting one never touches the others.
        realm.checkIfValid();
        return row.getBoolean(INDEX_ARCHIVED);
    }

    @Override
    public void setArchived(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ARCHIVED, value);
    }

    @Override
    public boolean isDeleted() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_DELETED);
    }

    @Override
    public void setDeleted(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_DELETED, value);
    }

    @Override
    public boolean getLocalChanges() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_LOCALCHANGES);
    }

    @Override
    public void setLocalChanges(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_LOCALCHANGES, value);
    }

    @Override
    public long getCreated() {
        // created, modified, userCreated, clientModified, lastUsed and lastSynced are INTEGER
        // columns read and written as Java long with no conversion or unit change.
        realm.checkIfValid();
        return row.getLong(INDEX_CREATED);
    }

    @Override
    public void setCreated(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CREATED, value);
    }

    @Override
    public long getModified() {
        realm.checkIfValid();
        return row.getLong(INDEX_MODIFIED);
    }

    @Override
    public void setModified(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_MODIFIED, value);
    }

    @Override
    public long getUserCreated() {
        realm.checkIfValid();
        return row.getLong(INDEX_USERCREATED);
    }

    @Override
    public void setUserCreated(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_USERCREATED, value);
    }

    @Override
    public long getClientModified() {
        realm.checkIfValid();
        return row.getLong(INDEX_CLIENTMODIFIED);
    }

    @Override
    public void setClientModified(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CLIENTMODIFIED, value);
    }

    @Override
    public long getLastUsed() {
        realm.checkIfValid();
        return row.getLong(INDEX_LASTUSED);
    }

    @Override
    public void setLastUsed(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_LASTUSED, value);
    }

    @Override
    public long getLastSynced() {
        realm.checkIfValid();
        return row.getLong(INDEX_LASTSYNCED);
    }

    @Override
    public void setLastSynced(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_LASTSYNCED, value);
    }

    @Override
    public String getQuestionMongoId() {
        // The question and section identifiers are stored as plain strings next to their link
        // columns; nothing in this code keeps a string and its link in agreement, so each must be
        // set on its own.
        realm.checkIfValid();
        return row.getString(INDEX_QUESTIONMONGOID);
    }

    @Override
    public void setQuestionMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_QUESTIONMONGOID, value);
    }

    @Override
    public RealmQuestion getQuestion() {
        // A cleared link returns null; otherwise the target row index held by the link is handed
        // to realm.get, which yields a RealmQuestion bound to that row.
        if (row.isNullLink(INDEX_QUESTION)) {
            return null;
        }
        return (RealmQuestion) realm.get(RealmQuestion.class, row.getLink(INDEX_QUESTION));
    }

    @Override
    public void setQuestion(RealmQuestion value) {
        // Passing null clears only the link; the question row it pointed to stays in its table.
        if (value == null) {
            row.nullifyLink(INDEX_QUESTION);
            return;
        }
        // Only the target's row index is stored, read from value.row, so value must already be
        // backed by a row in this Realm; an object without a row cannot be linked this way.
        row.setLink(INDEX_QUESTION, value.row.getIndex());
    }

    @Override
    public String getSectionMongoId() {
        realm.checkIfValid();
        return row.getString(INDEX_SECTIONMONGOID);
    }

    @Override
    public void setSectionMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SECTIONMONGOID, value);
    }

    @Override
    public RealmSection getSection() {
        // Same pattern as getQuestion: a null link gives null, otherwise realm.get wraps the
        // linked row of class_RealmSection.
        if (row.isNullLink(INDEX_SECTION)) {
            return null;
        }
        return (RealmSection) realm.get(RealmSection.class, row.getLink(INDEX_SECTION));
    }

    @Override
    public void setSection(RealmSection value) {
        // null clears the section link without deleting the section row; a non-null value must
        // already have a row, because only its row index is stored.
        if (value == null) {
            row.nullifyLink(INDEX_SECTION);
            return;
        }
        row.setLink(INDEX_SECTION, value.row.getIndex());
    }

    /**
     * Each call wraps the row's link list in a new RealmList. The list is live, so adding to it
     * writes links into the table, which is how the JSON readers and copy fill responses.
     */
    @Override
    public RealmList<RealmResponse> getResponses() {
        //noinspection unchecked
        return new RealmList<RealmResponse>(RealmResponse.class, row.getLinkList(INDEX_RESPONSES), realm);
    }

    @Override
    public void setResponses(RealmList<RealmResponse> value) {
        // Replaces the link list with the row indices of the given objects, in their order. A null
        // argument leaves the existing links as they are rather than clearing them, and an object
        // listed twice is linked twice.
        LinkView links = row.getLinkList(INDEX_RESPONSES);
        if (value != null) {
            links.clear();
            for (RealmObject linkedObject : value) {
                links.add(linkedObject.row.getIndex());
            }
        }
    }

    @Override
    public String getSnapshotJSON() {
        // snapshotJSON is held as an ordinary STRING column; its contents are not parsed or
        // checked here.
        realm.checkIfValid();
        return row.getString(INDEX_SNAPSHOTJSON);
    }

    @Override
    public void setSnapshotJSON(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SNAPSHOTJSON, value);
    }

    @Override
    public long getPlanned() {
        // planned, responsesSynced, cleared and maxCaptured are INTEGER columns exposed as long,
        // stored and returned as given.
        realm.checkIfValid();
        return row.getLong(INDEX_PLANNED);
    }

    @Override
    public void setPlanned(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_PLANNED, value);
    }

    @Override
    public long getResponsesSynced() {
        realm.checkIfValid();
        return row.getLong(INDEX_RESPONSESSYNCED);
    }

    @Override
    public void setResponsesSynced(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_RESPONSESSYNCED, value);
    }

    @Override
    public long getCleared() {
        realm.checkIfValid();
        return row.getLong(INDEX_CLEARED);
    }

    @Override
    public void setCleared(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CLEARED, value);
    }

    @Override
    public long getMaxCaptured() {
        realm.checkIfValid();
        return row.getLong(INDEX_MAXCAPTURED);
    }

    @Override
    public void setMaxCaptured(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_MAXCAPTURED, value);
    }

    @Override
    public int getResponseCount() {
        // The column is a 64-bit INTEGER but the property is int, so the cast keeps only the low
        // 32 bits; a stored 4294967303 (2^32 + 7) reads back as 7.
        realm.checkIfValid();
        return (int) row.getLong(INDEX_RESPONSECOUNT);
    }

    @Override
    public void setResponseCount(int value) {
        realm.checkIfValid();
        // The int is widened to long for storage, so every int value round-trips through
        // getResponseCount unchanged.
        row.setLong(INDEX_RESPONSECOUNT, value);
    }

    /**
     * Returns the class_RealmPoll table, building it with all columns only when it is absent. An
     * existing table is returned as found without any checking; checking is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_RealmPoll")) {
            // Here getTable yields the new, still empty table that the columns below are added to,
            // in the same order as FIELD_NAMES.
            table = transaction.getTable("class_RealmPoll");
            table.addColumn(ColumnType.STRING, "uuid");
            table.addColumn(ColumnType.STRING, "mongoId");
            table.addColumn(ColumnType.BOOLEAN, "archived");
            table.addColumn(ColumnType.BOOLEAN, "deleted");
            table.addColumn(ColumnType.BOOLEAN, "localChanges");
            table.addColumn(ColumnType.INTEGER, "created");
            table.addColumn(ColumnType.INTEGER, "modified");
            table.addColumn(ColumnType.INTEGER, "userCreated");
            table.addColumn(ColumnType.INTEGER, "clientModified");
            table.addColumn(ColumnType.INTEGER, "lastUsed");
            table.addColumn(ColumnType.INTEGER, "lastSynced");
            table.addColumn(ColumnType.STRING, "questionMongoId");
            // A link column needs its target table to exist, so the question table's initTable
            // runs first when it is missing; a table that already exists is not built again.
            if (!transaction.hasTable("class_RealmQuestion")) {
                RealmQuestionRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "question", transaction.getTable("class_RealmQuestion"));
            table.addColumn(ColumnType.STRING, "sectionMongoId");
            // Same ordering rule for the section link: its target table is set up before the LINK
            // column that refers to it.
            if (!transaction.hasTable("class_RealmSection")) {
                RealmSectionRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "section", transaction.getTable("class_RealmSection"));
            // The responses column is a LINK_LIST, many links per row, so class_RealmResponse must
            // likewise exist before it is added.
            if (!transaction.hasTable("class_RealmResponse")) {
                RealmResponseRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "responses", transaction.getTable("class_RealmResponse"));
            table.addColumn(ColumnType.STRING, "snapshotJSON");
            table.addColumn(ColumnType.INTEGER, "planned");
            table.addColumn(ColumnType.INTEGER, "responsesSynced");
            table.addColumn(ColumnType.INTEGER, "cleared");
            table.addColumn(ColumnType.INTEGER, "maxCaptured");
            table.addColumn(ColumnType.INTEGER, "responseCount");
            // uuid gets a search index and is then made the primary key; validateTable rejects a
            // table lacking either, and the findFirstString lookups in copyOrUpdate and
            // createOrUpdateUsingJsonObject search this column.
            table.addSearchIndex(table.getColumnIndex("uuid"));
            table.setPrimaryKey("uuid");
            return table;
        } else {
            return transaction.getTable("class_RealmPoll");
        }
    }

    /**
     * Checks that an existing class_RealmPoll table matches this model and throws
     * RealmMigrationNeededException, carrying the Realm path, at the first mismatch. On success
     * the static indices and columnIndices describe this table's layout.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmPoll")) {
            // A missing table is a schema error here; this method never creates tables, unlike
            // initTable.
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmPoll class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmPoll");
        // The count must be exactly 22, so an extra column fails just as a missing one does.
        if (table.getColumnCount() != 22) {
            throw new RealmMigrationNeededException(transaction.getPath(),"Field count does not match - expected 22 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Records the name and type of each of the 22 columns for the per-field type checks
        // further down.
        for (long i = 0; i < 22; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // columnIndices is replaced before the loop, so when a field is missing the exception
        // leaves a partly filled map behind.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex gives -1 for an unknown name, which becomes a migration error naming
            // the field.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmPoll");
            }
            columnIndices.put(fieldName, index);
        }

        // Indices are looked up by name, not assumed from initTable's order, so a table whose
        // columns sit in another order still maps each property to its own column.
        INDEX_UUID = table.getColumnIndex("uuid");
        INDEX_MONGOID = table.getColumnIndex("mongoId");
        INDEX_ARCHIVED = table.getColumnIndex("archived");
        INDEX_DELETED = table.getColumnIndex("deleted");
        INDEX_LOCALCHANGES = table.getColumnIndex("localChanges");
        INDEX_CREATED = table.getColumnIndex("created");
        INDEX_MODIFIED = table.getColumnIndex("modified");
        INDEX_USERCREATED = table.getColumnIndex("userCreated");
        INDEX_CLIENTMODIFIED = table.getColumnIndex("clientModified");
        INDEX_LASTUSED = table.getColumnIndex("lastUsed");
        INDEX_LASTSYNCED = table.getColumnIndex("lastSynced");
        INDEX_QUESTIONMONGOID = table.getColumnIndex("questionMongoId");
        INDEX_QUESTION = table.getColumnIndex("question");
        INDEX_SECTIONMONGOID = table.getColumnIndex("sectionMongoId");
        INDEX_SECTION = table.getColumnIndex("section");
        INDEX_RESPONSES = table.getColumnIndex("responses");
        INDEX_SNAPSHOTJSON = table.getColumnIndex("snapshotJSON");
        INDEX_PLANNED = table.getColumnIndex("planned");
        INDEX_RESPONSESSYNCED = table.getColumnIndex("responsesSynced");
        INDEX_CLEARED = table.getColumnIndex("cleared");
        INDEX_MAXCAPTURED = table.getColumnIndex("maxCaptured");
        INDEX_RESPONSECOUNT = table.getColumnIndex("responseCount");

        // Besides being a STRING column, uuid must be the table's primary key and must carry a
        // search index, the two settings initTable applies.
        if (!columnTypes.containsKey("uuid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
        }
        if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
        }
        // getPrimaryKey returns a column index, so this compares it with the position of uuid in
        // this table.
        if (table.getPrimaryKey() != table.getColumnIndex("uuid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'uuid'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("uuid"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'uuid'");
        }
        // Every other scalar field only needs to exist and have the expected column type: STRING
        // for text, BOOLEAN for flags, INTEGER for long and int values.
        if (!columnTypes.containsKey("mongoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mongoId'");
        }
        if (columnTypes.get("mongoId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mongoId'");
        }
        if (!columnTypes.containsKey("archived")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'archived'");
        }
        if (columnTypes.get("archived") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'archived'");
        }
        if (!columnTypes.containsKey("deleted")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'deleted'");
        }
        if (columnTypes.get("deleted") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'deleted'");
        }
        if (!columnTypes.containsKey("localChanges")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'localChanges'");
        }
        if (columnTypes.get("localChanges") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'localChanges'");
        }
        if (!columnTypes.containsKey("created")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created'");
        }
        if (columnTypes.get("created") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'created'");
        }
        if (!columnTypes.containsKey("modified")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'modified'");
        }
        if (columnTypes.get("modified") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'modified'");
        }
        if (!columnTypes.containsKey("userCreated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userCreated'");
        }
        if (columnTypes.get("userCreated") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'userCreated'");
        }
        if (!columnTypes.containsKey("clientModified")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'clientModified'");
        }
        if (columnTypes.get("clientModified") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'clientModified'");
        }
        if (!columnTypes.containsKey("lastUsed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastUsed'");
        }
        if (columnTypes.get("lastUsed") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastUsed'");
        }
        if (!columnTypes.containsKey("lastSynced")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastSynced'");
        }
        if (columnTypes.get("lastSynced") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastSynced'");
        }
        if (!columnTypes.containsKey("questionMongoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'questionMongoId'");
        }
        if (columnTypes.get("questionMongoId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'questionMongoId'");
        }
        // For a link field the column must be of type LINK, the RealmQuestion table must exist,
        // and the column's actual link target must have the same schema as that table.
        if (!columnTypes.containsKey("question")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'question'");
        }
        if (columnTypes.get("question") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmQuestion' for field 'question'");
        }
        if (!transaction.hasTable("class_RealmQuestion")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmQuestion' for field 'question'");
        }
        // Fetched only after hasTable succeeds, so the schema comparison always has a real table
        // to compare against.
        Table table_12 = transaction.getTable("class_RealmQuestion");
        if (!table.getLinkTarget(INDEX_QUESTION).hasSameSchema(table_12)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'question': '" + table.getLinkTarget(INDEX_QUESTION).getName() + "' expected - was '" + table_12.getName() + "'");
        }
        if (!columnTypes.containsKey("sectionMongoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sectionMongoId'");
        }
        if (columnTypes.get("sectionMongoId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sectionMongoId'");
        }
        // The section link gets the same three checks as question: LINK type, target table
        // present, matching schema.
        if (!columnTypes.containsKey("section")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'section'");
        }
        if (columnTypes.get("section") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmSection' for field 'section'");
        }
        if (!transaction.hasTable("class_RealmSection")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmSection' for field 'section'");
        }
        Table table_13 = transaction.getTable("class_RealmSection");
        if (!table.getLinkTarget(INDEX_SECTION).hasSameSchema(table_13)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'section': '" + table.getLinkTarget(INDEX_SECTION).getName() + "' expected - was '" + table_13.getName() + "'");
        }
        // responses must be a LINK_LIST whose target has the same schema as class_RealmResponse; a
        // single LINK column here would fail the type check.
        if (!columnTypes.containsKey("responses")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'responses'");
        }
        if (columnTypes.get("responses") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmResponse' for field 'responses'");
        }
        if (!transaction.hasTable("class_RealmResponse")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmResponse' for field 'responses'");
        }
        Table table_14 = transaction.getTable("class_RealmResponse");
        if (!table.getLinkTarget(INDEX_RESPONSES).hasSameSchema(table_14)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'responses': '" + table.getLinkTarget(INDEX_RESPONSES).getName() + "' expected - was '" + table_14.getName() + "'");
        }
        if (!columnTypes.containsKey("snapshotJSON")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'snapshotJSON'");
        }
        if (columnTypes.get("snapshotJSON") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'snapshotJSON'");
        }
        if (!columnTypes.containsKey("planned")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'planned'");
        }
        if (columnTypes.get("planned") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'planned'");
        }
        if (!columnTypes.containsKey("responsesSynced")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'responsesSynced'");
        }
        if (columnTypes.get("responsesSynced") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'responsesSynced'");
        }
        if (!columnTypes.containsKey("cleared")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cleared'");
        }
        if (columnTypes.get("cleared") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'cleared'");
        }
        if (!columnTypes.containsKey("maxCaptured")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'maxCaptured'");
        }
        if (columnTypes.get("maxCaptured") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'maxCaptured'");
        }
        // responseCount is an int property but must still be an INTEGER column, the same type as
        // the long fields.
        if (!columnTypes.containsKey("responseCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'responseCount'");
        }
        if (columnTypes.get("responseCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'responseCount'");
        }
    }

    public static String getTableName() {
        // The table name used throughout this class; initTable and validateTable spell the same
        // string inline.
        return "class_RealmPoll";
    }

    public static List<String> getFieldNames() {
        // Returns the shared unmodifiable list, so callers get the same instance every time.
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        // Returns null until validateTable has run, and otherwise the map from its most recent
        // run.
        return columnIndices;
    }

    /**
     * Builds or refreshes a managed RealmPoll from a JSONObject. With update true and a uuid
     * matching an existing row, that row is changed in place; otherwise a new row is made. isNull
     * is true both for a missing key and for an explicit JSON null, so such keys leave the current
     * value, or a new row's default, untouched. For example, with update true,
     * {"uuid":"a","archived":true} and an existing row "a" writes only uuid and archived and keeps
     * every other field.
     */
    @SuppressWarnings("cast")
    public static RealmPoll createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmPoll obj = null;
        if (update) {
            Table table = realm.getTable(RealmPoll.class);
            long pkColumnIndex = table.getPrimaryKey();
            // -1 means no row found. It stays -1 when uuid is absent or null, which sends the call
            // on to createObject.
            long rowIndex = -1L;
            if (!json.isNull("uuid")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
            }
            if (rowIndex != -1L) {
                obj = new RealmPollRealmProxy();
                obj.realm = realm;
                // getUncheckedRow binds the new proxy straight to the found row index without
                // further checks on it.
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            // The row is created without a key; the uuid, if present in the JSON, is written just
            // below by setUuid.
            obj = realm.createObject(RealmPoll.class);
        }
        if (!json.isNull("uuid")) {
            obj.setUuid((String) json.getString("uuid"));
        }
        if (!json.isNull("mongoId")) {
            obj.setMongoId((String) json.getString("mongoId"));
        }
        if (!json.isNull("archived")) {
            obj.setArchived((boolean) json.getBoolean("archived"));
        }
        if (!json.isNull("deleted")) {
            obj.setDeleted((boolean) json.getBoolean("deleted"));
        }
        if (!json.isNull("localChanges")) {
            obj.setLocalChanges((boolean) json.getBoolean("localChanges"));
        }
        if (!json.isNull("created")) {
            obj.setCreated((long) json.getLong("created"));
        }
        if (!json.isNull("modified")) {
            obj.setModified((long) json.getLong("modified"));
        }
        if (!json.isNull("userCreated")) {
            obj.setUserCreated((long) json.getLong("userCreated"));
        }
        if (!json.isNull("clientModified")) {
            obj.setClientModified((long) json.getLong("clientModified"));
        }
        if (!json.isNull("lastUsed")) {
            obj.setLastUsed((long) json.getLong("lastUsed"));
        }
        if (!json.isNull("lastSynced")) {
            obj.setLastSynced((long) json.getLong("lastSynced"));
        }
        if (!json.isNull("questionMongoId")) {
            obj.setQuestionMongoId((String) json.getString("questionMongoId"));
        }
        if (!json.isNull("question")) {
            // The nested question is built recursively with the same update flag, and this poll's
            // link is then pointed at the object it returns.
            RealmQuestion questionObj = RealmQuestionRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("question"), update);
            obj.setQuestion(questionObj);
        }
        if (!json.isNull("sectionMongoId")) {
            obj.setSectionMongoId((String) json.getString("sectionMongoId"));
        }
        if (!json.isNull("section")) {
            RealmSection sectionObj = RealmSectionRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("section"), update);
            obj.setSection(sectionObj);
        }
        if (!json.isNull("responses")) {
            // The current links are emptied first, so the JSON array becomes the whole list: an
            // empty array leaves no responses, while a missing or null key keeps the existing
            // ones.
            obj.getResponses().clear();
            JSONArray array = json.getJSONArray("responses");
            for (int i = 0; i < array.length(); i++) {
                // Each array element is turned into a managed response with the same update flag
                // and appended in array order.
                RealmResponse item = RealmResponseRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                ((RealmList<RealmResponse>) obj.getResponses()).add(item);
            }
        }
        if (!json.isNull("snapshotJSON")) {
            obj.setSnapshotJSON((String) json.getString("snapshotJSON"));
        }
        if (!json.isNull("planned")) {
            obj.setPlanned((long) json.getLong("planned"));
        }
        if (!json.isNull("responsesSynced")) {
            obj.setResponsesSynced((long) json.getLong("responsesSynced"));
        }
        if (!json.isNull("cleared")) {
            obj.setCleared((long) json.getLong("cleared"));
        }
        if (!json.isNull("maxCaptured")) {
            obj.setMaxCaptured((long) json.getLong("maxCaptured"));
        }
        if (!json.isNull("responseCount")) {
            // getInt reads the count straight as an int, so it goes through setResponseCount
            // without any narrowing.
            obj.setResponseCount((int) json.getInt("responseCount"));
        }
        return obj;
    }

    /**
     * Always creates a new row, with no primary-key lookup, then consumes exactly one JSON object
     * from the reader. Names are matched in a fixed if-else chain; unknown names and null values
     * are consumed with skipValue so the reader stays positioned on the next name.
     */
    @SuppressWarnings("cast")
    public static RealmPoll createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row exists before any value is read, and fields are written one at a time as their
        // names appear in the stream.
        RealmPoll obj = realm.createObject(RealmPoll.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uuid")) {
                // peek is checked before reading so that a JSON null is consumed by skipValue
                // instead of being passed to nextString.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUuid((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("mongoId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setMongoId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("archived")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setArchived((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("deleted")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setDeleted((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("localChanges")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setLocalChanges((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("created")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setCreated((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("modified")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setModified((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("userCreated")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUserCreated((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("clientModified")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setClientModified((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("lastUsed")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setLastUsed((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("lastSynced")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setLastSynced((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("questionMongoId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setQuestionMongoId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("question")) {
                if (reader.peek() != JsonToken.NULL) {
                    // The nested call consumes the whole nested object, leaving the reader at this
                    // object's next name.
                    RealmQuestion questionObj = RealmQuestionRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setQuestion(questionObj);
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("sectionMongoId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setSectionMongoId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("section")) {
                if (reader.peek() != JsonToken.NULL) {
                    RealmSection sectionObj = RealmSectionRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setSection(sectionObj);
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("responses")) {
                if (reader.peek() != JsonToken.NULL) {
                    // The new row's list starts empty, so items are just appended; a responses key
                    // that appears twice would append the second array to the first rather than
                    // replace it.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmResponse item = RealmResponseRealmProxy.createUsingJsonStream(realm, reader);
                        ((RealmList<RealmResponse>) obj.getResponses()).add(item);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("snapshotJSON")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setSnapshotJSON((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("planned")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setPlanned((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("responsesSynced")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setResponsesSynced((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("cleared")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setCleared((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("maxCaptured")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setMaxCaptured((long) reader.nextLong());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("responseCount")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setResponseCount((int) reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else {
                // Names with no matching property are skipped, including any nested object or
                // array they hold.
                reader.skipValue();
            }
        }
        // Closes the object opened by beginObject, leaving the reader after this poll for whatever
        // follows.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed RealmPoll in realm that matches object. An object already managed by a
     * Realm with the same path is returned unchanged. Otherwise, with update true, a row holding
     * the same uuid is overwritten through update; in every other case copy inserts a new row.
     * cache maps each source object to its managed counterpart across the whole object graph being
     * copied.
     */
    public static RealmPoll copyOrUpdate(Realm realm, RealmPoll object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object managed by a Realm with a different path falls through and is copied into this
        // one like any unmanaged object.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmPoll realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmPoll.class);
            long pkColumnIndex = table.getPrimaryKey();
            // With update true a null uuid is rejected with IllegalArgumentException, because a
            // row cannot be looked up by a null key.
            if (object.getUuid() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
            if (rowIndex != -1L) {
                realmObject = new RealmPollRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The match is cached before update runs, so any later cache lookup for object
                // during this copy finds this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has that uuid, so the call falls back to inserting a new row.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Inserts a new row keyed by the source's uuid and copies every property into it. The new
     * proxy enters cache before links are followed, so a chain of links leading back to newObject
     * finds it instead of making a second row. Null strings are stored as empty strings; linked
     * objects and list items are taken from cache when present, else copied with copyOrUpdate and
     * the caller's update flag.
     */
    public static RealmPoll copy(Realm realm, RealmPoll newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The key is passed to createObject up front; setUuid below writes the same value again,
        // or an empty string when the source uuid is null.
        RealmPoll realmObject = realm.createObject(RealmPoll.class, newObject.getUuid());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setUuid(newObject.getUuid() != null ? newObject.getUuid() : "");
        realmObject.setMongoId(newObject.getMongoId() != null ? newObject.getMongoId() : "");
        realmObject.setArchived(newObject.isArchived());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setLocalChanges(newObject.getLocalChanges());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setModified(newObject.getModified());
        realmObject.setUserCreated(newObject.getUserCreated());
        realmObject.setClientModified(newObject.getClientModified());
        realmObject.setLastUsed(newObject.getLastUsed());
        realmObject.setLastSynced(newObject.getLastSynced());
        realmObject.setQuestionMongoId(newObject.getQuestionMongoId() != null ? newObject.getQuestionMongoId() : "");

        // A null source question leaves the new row's link unset rather than calling
        // setQuestion(null).
        RealmQuestion questionObj = newObject.getQuestion();
        if (questionObj != null) {
            RealmQuestion cachequestion = (RealmQuestion) cache.get(questionObj);
            if (cachequestion != null) {
                realmObject.setQuestion(cachequestion);
            } else {
                realmObject.setQuestion(RealmQuestionRealmProxy.copyOrUpdate(realm, questionObj, update, cache));
            }
        }
        realmObject.setSectionMongoId(newObject.getSectionMongoId() != null ? newObject.getSectionMongoId() : "");

        // The section link follows the same rule: reuse a cached managed section, else copy it,
        // and skip it when null.
        RealmSection sectionObj = newObject.getSection();
        if (sectionObj != null) {
            RealmSection cachesection = (RealmSection) cache.get(sectionObj);
            if (cachesection != null) {
                realmObject.setSection(cachesection);
            } else {
                realmObject.setSection(RealmSectionRealmProxy.copyOrUpdate(realm, sectionObj, update, cache));
            }
        }
        // Items are appended to the new row's list in source order; an item already in cache is
        // linked without being copied again.
        RealmList<RealmResponse> responsesList = newObject.getResponses();
        if (responsesList != null) {
            RealmList<RealmResponse> responsesRealmList = (RealmList<RealmResponse>) realmObject.getResponses();
            for (int i = 0; i < responsesList.size(); i++) {
                RealmResponse responsesItem = responsesList.get(i);
                RealmResponse cacheresponses = (RealmResponse) cache.get(responsesItem);
                if (cacheresponses != null) {
                    responsesRealmList.add(cacheresponses);
                } else {
                    responsesRealmList.add(RealmResponseRealmProxy.copyOrUpdate(realm, responsesList.get(i), update, cache));
                }
            }
        }
        realmObject.setSnapshotJSON(newObject.getSnapshotJSON() != null ? newObject.getSnapshotJSON() : "");
        realmObject.setPlanned(newObject.getPlanned());
        realmObject.setResponsesSynced(newObject.getResponsesSynced());
        realmObject.setCleared(newObject.getCleared());
        realmObject.setMaxCaptured(newObject.getMaxCaptured());
        realmObject.setResponseCount(newObject.getResponseCount());
        return realmObject;
    }

    /**
     * Overwrites an existing row, found by uuid in copyOrUpdate, with the source's values. uuid is
     * not written because the row was selected by it. Unlike copy, null links are cleared, the
     * responses list is emptied and rebuilt, and nested objects always go to copyOrUpdate with
     * update true.
     */
    static RealmPoll update(Realm realm, RealmPoll realmObject, RealmPoll newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setMongoId(newObject.getMongoId() != null ? newObject.getMongoId() : "");
        realmObject.setArchived(newObject.isArchived());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setLocalChanges(newObject.getLocalChanges());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setModified(newObject.getModified());
        realmObject.setUserCreated(newObject.getUserCreated());
        realmObject.setClientModified(newObject.getClientModified());
        realmObject.setLastUsed(newObject.getLastUsed());
        realmObject.setLastSynced(newObject.getLastSynced());
        realmObject.setQuestionMongoId(newObject.getQuestionMongoId() != null ? newObject.getQuestionMongoId() : "");

        // A cached managed question is reused; otherwise the question is copied or updated, and
        // its result linked.
        RealmQuestion questionObj = newObject.getQuestion();
        if (questionObj != null) {
            RealmQuestion cachequestion = (RealmQuestion) cache.get(questionObj);
            if (cachequestion != null) {
                realmObject.setQuestion(cachequestion);
            } else {
                realmObject.setQuestion(RealmQuestionRealmProxy.copyOrUpdate(realm, questionObj, true, cache));
            }
        } else {
            // A null source link clears the stored link, so the row ends up matching the source
            // rather than keeping its old question.
            realmObject.setQuestion(null);
        }
        realmObject.setSectionMongoId(newObject.getSectionMongoId() != null ? newObject.getSectionMongoId() : "");

        RealmSection sectionObj = newObject.getSection();
        if (sectionObj != null) {
            RealmSection cachesection = (RealmSection) cache.get(sectionObj);
            if (cachesection != null) {
                realmObject.setSection(cachesection);
            } else {
                realmObject.setSection(RealmSectionRealmProxy.copyOrUpdate(realm, sectionObj, true, cache));
            }
        } else {
            // Same for section: a missing source section removes the existing link.
            realmObject.setSection(null);
        }
        RealmList<RealmResponse> responsesList = newObject.getResponses();
        RealmList<RealmResponse> responsesRealmList = (RealmList<RealmResponse>) realmObject.getResponses();
        // Clearing first makes the source list the whole result; a row holding 3 responses and a
        // source holding 1 ends with 1, and a null source list leaves none.
        responsesRealmList.clear();
        if (responsesList != null) {
            for (int i = 0; i < responsesList.size(); i++) {
                RealmResponse responsesItem = responsesList.get(i);
                RealmResponse cacheresponses = (RealmResponse) cache.get(responsesItem);
                if (cacheresponses != null) {
                    responsesRealmList.add(cacheresponses);
                } else {
                    responsesRealmList.add(RealmResponseRealmProxy.copyOrUpdate(realm, responsesList.get(i), true, cache));
                }
            }
        }
        realmObject.setSnapshotJSON(newObject.getSnapshotJSON() != null ? newObject.getSnapshotJSON() : "");
        realmObject.setPlanned(newObject.getPlanned());
        realmObject.setResponsesSynced(newObject.getResponsesSynced());
        realmObject.setCleared(newObject.getCleared());
        realmObject.setMaxCaptured(newObject.getMaxCaptured());
        realmObject.setResponseCount(newObject.getResponseCount());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object returns a fixed marker instead of reading a row that can no longer be
        // accessed.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text like RealmPoll = [{uuid:a},{mongoId:b},...]. Links print only as their
        // type name or null, and the responses list as its size such as
        // RealmList<RealmResponse>[3], so nested objects are never expanded.
        StringBuilder stringBuilder = new StringBuilder("RealmPoll = [");
        stringBuilder.append("{uuid:");
        stringBuilder.append(getUuid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mongoId:");
        stringBuilder.append(getMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{archived:");
        stringBuilder.append(isArchived());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deleted:");
        stringBuilder.append(isDeleted());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localChanges:");
        stringBuilder.append(getLocalChanges());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{created:");
        stringBuilder.append(getCreated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{modified:");
        stringBuilder.append(getModified());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userCreated:");
        stringBuilder.append(getUserCreated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{clientModified:");
        stringBuilder.append(getClientModified());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastUsed:");
        stringBuilder.append(getLastUsed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastSynced:");
        stringBuilder.append(getLastSynced());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{questionMongoId:");
        stringBuilder.append(getQuestionMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{question:");
        stringBuilder.append(getQuestion() != null ? "RealmQuestion" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sectionMongoId:");
        stringBuilder.append(getSectionMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{section:");
        stringBuilder.append(getSection() != null ? "RealmSection" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{responses:");
        stringBuilder.append("RealmList<RealmResponse>[").append(getResponses().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{snapshotJSON:");
        stringBuilder.append(getSnapshotJSON());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{planned:");
        stringBuilder.append(getPlanned());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{responsesSynced:");
        stringBuilder.append(getResponsesSynced());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cleared:");
        stringBuilder.append(getCleared());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maxCaptured:");
        stringBuilder.append(getMaxCaptured());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{responseCount:");
        stringBuilder.append(getResponseCount());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from where the object lives, Realm path, table name and row index, not
        // from field values, which keeps it in line with equals.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // 17 is the seed and 31 the multiplier for each part; a null path or table name adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded by XORing its two halves: 4294967299 (2^32 + 3) becomes
        // 4294967298 (2^32 + 2), whose int cast is 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal when they share a class and point at the same row of the same
        // table in the same Realm file, so separately fetched proxies for one poll compare equal;
        // field values are never compared.
        if (this == o) return true;
        // getClass is used rather than instanceof, so only RealmPollRealmProxy instances qualify
        // and a plain RealmPoll object never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RealmPollRealmProxy aRealmPoll = (RealmPollRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmPoll.realm.getPath();
        // Paths are compared null-safely, so two null paths count as a match.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmPoll.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With path and table equal, the row index alone decides whether both proxies refer to the
        // same stored poll.
        if (row.getIndex() != aRealmPoll.row.getIndex()) return false;

        return true;
    }

}
