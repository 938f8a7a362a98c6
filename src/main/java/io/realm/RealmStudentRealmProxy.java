/*
 * Maps the RealmStudent model onto one row of the "class_RealmStudent" table. Each property
 * accessor reads or writes a row column whose index is held in static fields. validateTable fills
 * those fields, so it must run before any accessor is used. initTable creates the 15-column table
 * with uuid as an indexed primary key, and it creates the section table first so the link column
 * has a target. Rows are filled from a JSONObject, from a streaming JsonReader, or by copying a
 * standalone object through copyOrUpdate, which chooses between copy and update and shares a cache
 * with the section proxy. equals and hashCode identify a row by realm path, table name and row
 * index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmStudent;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no field data of its own: the inherited realm and row fields tie each instance to one
 * table row, and every getter and setter goes straight to that row.
 */
public class RealmStudentRealmProxy extends RealmStudent
    implements RealmObjectProxy {

    /**
     * Column indices shared by all instances. They keep Java's default of 0 until validateTable
     * assigns each one from the table's actual layout.
     */
    private static long INDEX_ARCHIVED;
    private static long INDEX_CARDNUMBER;
    private static long INDEX_CLIENTMODIFIED;
    private static long INDEX_CREATED;
    private static long INDEX_DELETED;
    private static long INDEX_LASTSYNCED;
    private static long INDEX_LASTUSED;
    private static long INDEX_LOCALCHANGES;
    private static long INDEX_MODIFIED;
    private static long INDEX_MONGOID;
    private static long INDEX_NAME;
    private static long INDEX_SECTION;
    private static long INDEX_SECTIONMONGOID;
    private static long INDEX_USERCREATED;
    private static long INDEX_UUID;
    /**
     * Field-name-to-column-index map, rebuilt by each validateTable call and returned by
     * getColumnIndices. It stays null until validation has run.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Fixed, read-only list of the 15 persisted field names in the same order initTable adds the
     * columns. validateTable walks it to confirm that every name exists in the table.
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
        fieldNames.add("section");
        fieldNames.add("sectionMongoId");
        fieldNames.add("name");
        fieldNames.add("cardNumber");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Every accessor from here to the cardNumber pair first calls realm.checkIfValid and then
     * reads or writes the row at the cached column index.
     */
    @Override
    public String getUuid() {
        realm.checkIfValid();
        return row.getString(INDEX_UUID);
    }

    @Override
    public void setUuid(String value) {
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

    /**
     * The localChanges flag is stored as a BOOLEAN column, like archived and deleted.
     */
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

    /**
     * Timestamp-like long fields are stored in INTEGER columns and read back unchanged as long.
     */
    @Override
    public long getCreated() {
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

    /**
     * A link column holds a target row index rather than a value. An empty link gives null;
     * otherwise realm.get builds a RealmSection object for the linked row. Unlike the accessors
     * above, this pair makes no checkIfValid call.
     */
    @Override
    public RealmSection getSection() {
        if (row.isNullLink(INDEX_SECTION)) {
            return null;
        }
        return realm.get(RealmSection.class, row.getLink(INDEX_SECTION));
    }

    /**
     * Passing null clears the link. Otherwise only value's row index is stored, so value must
     * already have a row in the section table, which is what copy and update supply by copying the
     * section first.
     */
    @Override
    public void setSection(RealmSection value) {
        if (value == null) {
            row.nullifyLink(INDEX_SECTION);
            return;
        }
        row.setLink(INDEX_SECTION, value.row.getIndex());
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
    public String getName() {
        realm.checkIfValid();
        return row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NAME, value);
    }

    /**
     * The column holds a long, and the cast keeps only its low 32 bits. A stored 4294967297 (2^32
     * + 1) would read back as 1. Values written through setCardNumber come from an int, so they
     * return unchanged.
     */
    @Override
    public int getCardNumber() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_CARDNUMBER);
    }

    @Override
    public void setCardNumber(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_CARDNUMBER, value);
    }

    /**
     * Creates the student table only when it is absent. The column order here sets the positions
     * that validateTable later reads by name. If the table already exists, it is returned as is,
     * and its schema is not checked here.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmStudent")) {
            Table table = transaction.getTable("class_RealmStudent");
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
            // The linked section table must exist before the link column can point to it
            if (!transaction.hasTable("class_RealmSection")) {
                RealmSectionRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "section", transaction.getTable("class_RealmSection"));
            table.addColumn(ColumnType.STRING, "sectionMongoId");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.INTEGER, "cardNumber");
            // The search index on uuid is added before uuid is made the primary key. validateTable
            // demands both, so a table missing either one fails validation.
            table.addSearchIndex(table.getColumnIndex("uuid"));
            table.setPrimaryKey("uuid");
            return table;
        }
        return transaction.getTable("class_RealmStudent");
    }

    /**
     * Throws RealmMigrationNeededException on the first mismatch. The checks run in this order:
     * the column count, a name-to-type map, the presence of each field name, the cached indices,
     * then the type of each field, the uuid key and index, and the section link target.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_RealmStudent")) {
            Table table = transaction.getTable("class_RealmStudent");
            // The count must be exactly 15, matching FIELD_NAMES. An extra column fails just as a
            // missing one does. For example, a table with 16 columns throws here before any name
            // is looked up.
            if (table.getColumnCount() != 15) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 15 but was " + table.getColumnCount());
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Runs to a fixed 15 because the count check above has just guaranteed that many
            // columns.
            for (long i = 0; i < 15; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // A fresh map replaces the previous one. If a field is missing, the exception leaves
            // the new map only partly filled.
            columnIndices = new HashMap<String, Long>();
            for (String fieldName : getFieldNames()) {
                long index = table.getColumnIndex(fieldName);
                // getColumnIndex reports a column that does not exist as -1.
                if (index == -1) {
                    throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmStudent");
                }
                columnIndices.put(fieldName, index);
            }
            // The static indices are assigned before the type checks below. A later type mismatch
            // therefore still leaves them pointing at the current table's columns.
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
            INDEX_SECTION = table.getColumnIndex("section");
            INDEX_SECTIONMONGOID = table.getColumnIndex("sectionMongoId");
            INDEX_NAME = table.getColumnIndex("name");
            INDEX_CARDNUMBER = table.getColumnIndex("cardNumber");

            if (!columnTypes.containsKey("uuid")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
            }
            if (columnTypes.get("uuid") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
            }
            // The uuid column must be both the table's primary key and search-indexed, as
            // initTable sets it up. Otherwise a migration is required.
            if (table.getPrimaryKey() != table.getColumnIndex("uuid")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'uuid'");
            }
            if (!table.hasSearchIndex(table.getColumnIndex("uuid"))) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'uuid'");
            }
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
            if (!columnTypes.containsKey("section")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'section'");
            }
            // The section column must be a LINK column, and the RealmSection table must exist.
            if (columnTypes.get("section") != ColumnType.LINK) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmSection' for field 'section'");
            }
            if (!transaction.hasTable("class_RealmSection")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmSection' for field 'section'");
            }
            Table table_11 = transaction.getTable("class_RealmSection");
            // The table that the section column actually links to must have the same schema as the
            // current class_RealmSection table. The message names the two table names.
            if (!table.getLinkTarget(INDEX_SECTION).hasSameSchema(table_11)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'section': '" + table.getLinkTarget(INDEX_SECTION).getName() + "' expected - was '" + table_11.getName() + "'");
            }
            if (!columnTypes.containsKey("sectionMongoId")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sectionMongoId'");
            }
            if (columnTypes.get("sectionMongoId") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sectionMongoId'");
            }
            if (!columnTypes.containsKey("name")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
            }
            if (columnTypes.get("name") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
            }
            if (!columnTypes.containsKey("cardNumber")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cardNumber'");
            }
            // cardNumber is stored as INTEGER even though the model exposes an int.
            if (columnTypes.get("cardNumber") != ColumnType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cardNumber'");
            }
        }
        else {
            // A realm without the student table at all also needs a migration, so validation never
            // passes silently.
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmStudent class is missing from the schema for this Realm.");
        }
    }

    /**
     * Returns the table name used by initTable and validateTable.
     */
    public static String getTableName() {
        return "class_RealmStudent";
    }

    /**
     * Returns the unmodifiable list, so callers cannot change the field order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map built by the last validateTable call, or null if validation has not run.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null "uuid" key, it reuses the row whose primary key matches, if
     * there is one. Otherwise it creates a new row. Only keys that are present and non-null are
     * written, because JSONObject.isNull is true for missing keys as well as null ones. For
     * example, updating with {"uuid":"a","name":"B"} changes only name on the row keyed "a" and
     * leaves its other columns as they were.
     */
    public static RealmStudent createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmStudent obj = null;
        if (update) {
            Table table = realm.getTable(RealmStudent.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("uuid")) {
                // findFirstString returns -1 when no row has this uuid. The code then falls
                // through to creating a new object below.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
                if (rowIndex != -1) {
                    obj = new RealmStudentRealmProxy();
                    obj.realm = realm;
                    // Wraps the found row in a new proxy instead of creating a row, so no
                    // duplicate primary key is made.
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Unlike copy, this creates the row without passing a key, and uuid is written just
            // below if the JSON carries one.
            obj = realm.createObject(RealmStudent.class);
        }
        if (!json.isNull("uuid")) {
            obj.setUuid(json.getString("uuid"));
        }
        if (!json.isNull("mongoId")) {
            obj.setMongoId(json.getString("mongoId"));
        }
        if (!json.isNull("archived")) {
            obj.setArchived(json.getBoolean("archived"));
        }
        if (!json.isNull("deleted")) {
            obj.setDeleted(json.getBoolean("deleted"));
        }
        if (!json.isNull("localChanges")) {
            obj.setLocalChanges(json.getBoolean("localChanges"));
        }
        if (!json.isNull("created")) {
            obj.setCreated(json.getLong("created"));
        }
        if (!json.isNull("modified")) {
            obj.setModified(json.getLong("modified"));
        }
        if (!json.isNull("userCreated")) {
            obj.setUserCreated(json.getLong("userCreated"));
        }
        if (!json.isNull("clientModified")) {
            obj.setClientModified(json.getLong("clientModified"));
        }
        if (!json.isNull("lastUsed")) {
            obj.setLastUsed(json.getLong("lastUsed"));
        }
        if (!json.isNull("lastSynced")) {
            obj.setLastSynced(json.getLong("lastSynced"));
        }
        // The nested section object goes through the section proxy with the same update flag, and
        // the row it returns is then linked.
        if (!json.isNull("section")) {
            RealmSection sectionObj = RealmSectionRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("section"), update);
            obj.setSection(sectionObj);
        }
        if (!json.isNull("sectionMongoId")) {
            obj.setSectionMongoId(json.getString("sectionMongoId"));
        }
        if (!json.isNull("name")) {
            obj.setName(json.getString("name"));
        }
        if (!json.isNull("cardNumber")) {
            // JSONObject.getInt converts the value to an int before it is stored in the long
            // column.
            obj.setCardNumber(json.getInt("cardNumber"));
        }
        return obj;
    }

    /**
     * Always creates a new row and never looks up an existing uuid. Fields are applied in the
     * order the stream lists them. A key whose value is null, or an unknown key, goes to
     * skipValue. A missing key leaves that column at the new row's default.
     */
    public static RealmStudent createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RealmStudent obj = realm.createObject(RealmStudent.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The peek happens before the value is consumed. A null value therefore fails every
            // branch and reaches skipValue instead of a typed read.
            if (name.equals("uuid") && reader.peek() != JsonToken.NULL) {
                obj.setUuid(reader.nextString());
            } else if (name.equals("mongoId") && reader.peek() != JsonToken.NULL) {
                obj.setMongoId(reader.nextString());
            } else if (name.equals("archived") && reader.peek() != JsonToken.NULL) {
                obj.setArchived(reader.nextBoolean());
            } else if (name.equals("deleted") && reader.peek() != JsonToken.NULL) {
                obj.setDeleted(reader.nextBoolean());
            } else if (name.equals("localChanges") && reader.peek() != JsonToken.NULL) {
                obj.setLocalChanges(reader.nextBoolean());
            } else if (name.equals("created") && reader.peek() != JsonToken.NULL) {
                obj.setCreated(reader.nextLong());
            } else if (name.equals("modified") && reader.peek() != JsonToken.NULL) {
                obj.setModified(reader.nextLong());
            } else if (name.equals("userCreated") && reader.peek() != JsonToken.NULL) {
                obj.setUserCreated(reader.nextLong());
            } else if (name.equals("clientModified") && reader.peek() != JsonToken.NULL) {
                obj.setClientModified(reader.nextLong());
            } else if (name.equals("lastUsed") && reader.peek() != JsonToken.NULL) {
                obj.setLastUsed(reader.nextLong());
            } else if (name.equals("lastSynced") && reader.peek() != JsonToken.NULL) {
                obj.setLastSynced(reader.nextLong());
            } else if (name.equals("section") && reader.peek() != JsonToken.NULL) {
                // The section proxy reads the nested object from the same reader, so it must
                // consume that whole object before the loop continues with the next name.
                RealmSection sectionObj = RealmSectionRealmProxy.createUsingJsonStream(realm, reader);
                obj.setSection(sectionObj);
            } else if (name.equals("sectionMongoId") && reader.peek() != JsonToken.NULL) {
                obj.setSectionMongoId(reader.nextString());
            } else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
                obj.setName(reader.nextString());
            } else if (name.equals("cardNumber") && reader.peek() != JsonToken.NULL) {
                obj.setCardNumber(reader.nextInt());
            } else {
                // Consumes the unwanted value, whether a JSON null or an unknown key's value, so
                // the next nextName call lands on a name.
                reader.skipValue();
            }
        }
        // Closes the object opened by beginObject. Unread trailing content would make this call
        // fail.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it already belongs to a realm with the same path.
     * Otherwise, with update set, a non-null uuid is required, and a row with that uuid is
     * overwritten through update. When no row matches, or update is false, a new row is made
     * through copy. The cache maps each source object to its managed counterpart so that shared
     * sections are not copied twice.
     */
    public static RealmStudent copyOrUpdate(Realm realm, RealmStudent object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmStudent realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmStudent.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getUuid() == null) {
                // The primary key is needed for the lookup, so a null uuid is rejected before the
                // table is searched.
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
            if (rowIndex != -1) {
                realmObject = new RealmStudentRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The match is recorded before the fields are written, so any later lookup of this
                // source object in the same cache finds the existing row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this uuid, so the code switches to creating one with copy, which
                // still receives the caller's original update flag.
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
     * Creates the row with the uuid passed as its key and caches it at once. It then copies every
     * field, replacing null strings with "" (a null name is stored as ""). For the section, a
     * managed copy already in the cache is reused; otherwise the section is copied or updated with
     * the same update flag.
     */
    public static RealmStudent copy(Realm realm, RealmStudent newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        RealmStudent realmObject = realm.createObject(RealmStudent.class, newObject.getUuid());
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

        RealmSection sectionObj = newObject.getSection();
        // A new row starts with no link, so a null section is simply left unset here.
        if (sectionObj != null) {
            RealmSection cachesection = (RealmSection) cache.get(sectionObj);
            if (cachesection != null) {
                realmObject.setSection(cachesection);
            } else {
                realmObject.setSection(RealmSectionRealmProxy.copyOrUpdate(realm, sectionObj, update, cache));
            }
        }
        realmObject.setSectionMongoId(newObject.getSectionMongoId() != null ? newObject.getSectionMongoId() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setCardNumber(newObject.getCardNumber());
        return realmObject;
    }

    /**
     * Overwrites every column of the matched row except uuid, which is the key that matched. Null
     * strings again become "". A null section explicitly clears the existing link. A non-null
     * section is reused from the cache or copied with update forced to true.
     */
    static RealmStudent update(Realm realm, RealmStudent realmObject, RealmStudent newObject, Map<RealmObject, RealmObjectProxy> cache) {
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
        RealmSection sectionObj = newObject.getSection();
        if (sectionObj != null) {
            RealmSection cachesection = (RealmSection) cache.get(sectionObj);
            if (cachesection != null) {
                realmObject.setSection(cachesection);
            } else {
                realmObject.setSection(RealmSectionRealmProxy.copyOrUpdate(realm, sectionObj, true, cache));
            }
        } else {
            // The row already existed and may hold an old link, so this clear is needed for the
            // row to mirror newObject.
            realmObject.setSection(null);
        }
        realmObject.setSectionMongoId(newObject.getSectionMongoId() != null ? newObject.getSectionMongoId() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setCardNumber(newObject.getCardNumber());
        return realmObject;
    }

    /**
     * Returns "Invalid object" when the row is no longer valid. Otherwise it lists each field as
     * {name:value}. The section prints only as "RealmSection" or "null", not its contents.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmStudent = [");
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
        stringBuilder.append("{section:");
        stringBuilder.append(getSection() != null ? "RealmSection" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sectionMongoId:");
        stringBuilder.append(getSectionMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cardNumber:");
        stringBuilder.append(getCardNumber());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the realm path, table name and row index with the usual 17/31 scheme. A null path
     * or table name contributes 0. The row index is folded by XOR-ing its high and low 32 bits, so
     * index 5 contributes 5. Two proxies of the same row hash equally, consistent with equals.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only for another RealmStudentRealmProxy in a realm with the same path, the same table
     * name and the same row index. Field values are never compared, so two rows with identical
     * data are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmStudentRealmProxy aRealmStudent = (RealmStudentRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmStudent.realm.getPath();
        // Compares the paths with null handling: two null paths match, and a null path never
        // matches a non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmStudent.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aRealmStudent.row.getIndex()) return false;

        return true;
    }

}
