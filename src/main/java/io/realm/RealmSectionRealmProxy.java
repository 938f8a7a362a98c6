/*
 * Maps a RealmSection model onto the "class_RealmSection" table of a Realm database: every
 * accessor reads or writes one cell of the bound row, using a column index held in a static field.
 * initTable creates that table, and the RealmUser table it links to, with uuid as an indexed
 * primary key. validateTable checks an existing table against the fourteen expected columns and is
 * the only place the static indexes are filled, so it has to run before any accessor is used;
 * until then every index holds Java's default 0. JSON import (from an object or from a stream) and
 * copyOrUpdate, copy and update create or overwrite rows, recursing into RealmUserRealmProxy for
 * the linked user and sharing one cache map between calls. equals and hashCode identify a proxy by
 * its Realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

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
 * Proxy subclass whose getters and setters do not use the parent's own field values; they go
 * through the realm and row references it inherits, so every read and write hits the stored row.
 */
public class RealmSectionRealmProxy extends com.ralvibex.client.android.models.realm.RealmSection
    implements io.realm.internal.RealmObjectProxy {

    /**
     * Column positions in the table, one per persisted field, assigned by validateTable from the
     * table's own name lookup. A table whose columns sit in a different order therefore still maps
     * each field to the right column.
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
    private static long INDEX_USER;
    private static long INDEX_USERMONGOID;
    private static long INDEX_NAME;
    /**
     * Field-name to column-index map rebuilt by each validateTable call; it is null until the
     * first call, and getColumnIndices returns it as is.
     */
    private static Map<String, Long> columnIndices;
    private static final List<String> FIELD_NAMES;
    static {
        // The order here matches the column order initTable creates, uuid first and name last,
        // which is what validateTable iterates to resolve indexes.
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
        fieldNames.add("user");
        fieldNames.add("userMongoId");
        fieldNames.add("name");
        // Wrapped unmodifiable because getFieldNames hands out this one shared list to every
        // caller.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String getUuid() {
        // Each scalar accessor first asks the owning Realm to confirm it is still usable, then
        // reads the row cell at the cached column index; the casts leave the value unchanged.
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_UUID);
    }

    @Override
    public void setUuid(String value) {
        realm.checkIfValid();
        // Writes the primary-key column of this row in place; the table lookups elsewhere in this
        // file find rows by this value.
        row.setString(INDEX_UUID, (String) value);
    }

    @Override
    public String getMongoId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_MONGOID);
    }

    @Override
    public void setMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MONGOID, (String) value);
    }

    @Override
    public boolean isArchived() {
        realm.checkIfValid();
        // Boolean fields live in BOOLEAN columns and are read and written with the row's boolean
        // calls, following the same check-then-access pattern as the string fields.
        return (boolean) row.getBoolean(INDEX_ARCHIVED);
    }

    @Override
    public void setArchived(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ARCHIVED, (boolean) value);
    }

    @Override
    public boolean isDeleted() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_DELETED);
    }

    @Override
    public void setDeleted(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_DELETED, (boolean) value);
    }

    @Override
    public boolean getLocalChanges() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_LOCALCHANGES);
    }

    @Override
    public void setLocalChanges(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_LOCALCHANGES, (boolean) value);
    }

    @Override
    public long getCreated() {
        realm.checkIfValid();
        // Long fields are stored in INTEGER columns; the value passes through unchanged, so the
        // full 64-bit range round-trips.
        return (long) row.getLong(INDEX_CREATED);
    }

    @Override
    public void setCreated(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CREATED, (long) value);
    }

    @Override
    public long getModified() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_MODIFIED);
    }

    @Override
    public void setModified(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_MODIFIED, (long) value);
    }

    @Override
    public long getUserCreated() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_USERCREATED);
    }

    @Override
    public void setUserCreated(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_USERCREATED, (long) value);
    }

    @Override
    public long getClientModified() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_CLIENTMODIFIED);
    }

    @Override
    public void setClientModified(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CLIENTMODIFIED, (long) value);
    }

    @Override
    public long getLastUsed() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_LASTUSED);
    }

    @Override
    public void setLastUsed(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_LASTUSED, (long) value);
    }

    @Override
    public long getLastSynced() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_LASTSYNCED);
    }

    @Override
    public void setLastSynced(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_LASTSYNCED, (long) value);
    }

    @Override
    public com.ralvibex.client.android.models.realm.RealmUser getUser() {
        // A link cell holds a row index in the RealmUser table, not an object; when it is set,
        // realm.get builds a fresh RealmUser bound to that row, and an unset link yields null.
        return row.isNullLink(INDEX_USER) ? null : realm.get(com.ralvibex.client.android.models.realm.RealmUser.class, row.getLink(INDEX_USER));
    }

    @Override
    public void setUser(com.ralvibex.client.android.models.realm.RealmUser value) {
        // A null argument clears the link instead of storing anything, which is how update removes
        // a user.
        if (value == null) {
            row.nullifyLink(INDEX_USER);
            return;
        }
        // Only the argument's row index is stored, so the argument must be backed by a row in the
        // RealmUser table; the link then follows that row, not the Java object.
        row.setLink(INDEX_USER, value.row.getIndex());
    }

    @Override
    public String getUserMongoId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_USERMONGOID);
    }

    @Override
    public void setUserMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERMONGOID, (String) value);
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NAME, (String) value);
    }

    /**
     * Builds the table only when it is absent and returns the existing table otherwise, without
     * inspecting its columns; schema mismatches are left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmSection")) {
            Table table = transaction.getTable("class_RealmSection");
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
            // The link column needs its target table to exist first, so a missing RealmUser table
            // is created here before the link is added.
            if (!transaction.hasTable("class_RealmUser")) {
                io.realm.RealmUserRealmProxy.initTable(transaction);
            }
            // Adding the link here places "user" at position 11, between lastSynced and
            // userMongoId, matching the FIELD_NAMES order.
            table.addColumnLink(ColumnType.LINK, "user", transaction.getTable("class_RealmUser"));
            table.addColumn(ColumnType.STRING, "userMongoId");
            table.addColumn(ColumnType.STRING, "name");
            // The search index and the primary key are both set on uuid; validateTable later
            // demands both, so dropping either here would make a freshly built table fail
            // validation.
            table.addSearchIndex(table.getColumnIndex("uuid"));
            table.setPrimaryKey("uuid");
            return table;
        }
        return transaction.getTable("class_RealmSection");
    }

    /**
     * Throws RealmMigrationNeededException, carrying the Realm file path, at the first mismatch.
     * The checks run in this order: table present, exactly fourteen columns, every expected name
     * found (which also fills the static indexes), then each field's type, uuid's key and index,
     * and the user link's target.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmSection")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "The RealmSection class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmSection");
        // The count must match exactly, so an extra column fails as surely as a missing one; a
        // table with 15 columns reports "expected 14 but was 15".
        if (table.getColumnCount() != 14) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 14 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 to 13 by position is only in range because the count was confirmed to
        // be 14 just above.
        for (long i = 0; i < 14; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        // getColumnIndex returns -1 for an unknown name; that result is caught here before it
        // could be stored in the map or the static fields.
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmSection");
            }
            columnIndices.put(fieldName, index);
        }
        // These assignments come after every name has resolved, so none of the static indexes can
        // be -1 once this point is reached.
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
        INDEX_USER = table.getColumnIndex("user");
        INDEX_USERMONGOID = table.getColumnIndex("userMongoId");
        INDEX_NAME = table.getColumnIndex("name");

        // For each field the check is presence first, then the exact ColumnType; the message names
        // the Java type the model expects, such as 'long' for an INTEGER column.
        if (!columnTypes.containsKey("uuid")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
        }
        if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
        }
        // uuid must be both the table's primary key and search-indexed, the two properties
        // initTable sets; the primary-key lookups in copyOrUpdate and the JSON import depend on
        // that key.
        if (table.getPrimaryKey() != table.getColumnIndex("uuid")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'uuid'");
        }
        if(!table.hasSearchIndex(table.getColumnIndex("uuid"))) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'uuid'");
        }
        if (!columnTypes.containsKey("mongoId")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'mongoId'");
        }
        if (columnTypes.get("mongoId") != ColumnType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mongoId'");
        }
        if (!columnTypes.containsKey("archived")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'archived'");
        }
        if (columnTypes.get("archived") != ColumnType.BOOLEAN) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'archived'");
        }
        if (!columnTypes.containsKey("deleted")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'deleted'");
        }
        if (columnTypes.get("deleted") != ColumnType.BOOLEAN) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'deleted'");
        }
        if (!columnTypes.containsKey("localChanges")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'localChanges'");
        }
        if (columnTypes.get("localChanges") != ColumnType.BOOLEAN) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'localChanges'");
        }
        if (!columnTypes.containsKey("created")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'created'");
        }
        if (columnTypes.get("created") != ColumnType.INTEGER) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'created'");
        }
        if (!columnTypes.containsKey("modified")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'modified'");
        }
        if (columnTypes.get("modified") != ColumnType.INTEGER) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'modified'");
        }
        if (!columnTypes.containsKey("userCreated")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'userCreated'");
        }
        if (columnTypes.get("userCreated") != ColumnType.INTEGER) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'userCreated'");
        }
        if (!columnTypes.containsKey("clientModified")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'clientModified'");
        }
        if (columnTypes.get("clientModified") != ColumnType.INTEGER) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'clientModified'");
        }
        if (!columnTypes.containsKey("lastUsed")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastUsed'");
        }
        if (columnTypes.get("lastUsed") != ColumnType.INTEGER) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastUsed'");
        }
        if (!columnTypes.containsKey("lastSynced")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastSynced'");
        }
        if (columnTypes.get("lastSynced") != ColumnType.INTEGER) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'lastSynced'");
        }
        if (!columnTypes.containsKey("user")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'user'");
        }
        if (columnTypes.get("user") != ColumnType.LINK) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmUser' for field 'user'");
        }
        // The link column's target must be a table with the same schema as the current RealmUser
        // table, not just any table reachable by that link.
        if (!transaction.hasTable("class_RealmUser")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmUser' for field 'user'");
        }
        Table table_11 = transaction.getTable("class_RealmUser");
        if (!table.getLinkTarget(INDEX_USER).hasSameSchema(table_11)) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'user': '" + table.getLinkTarget(INDEX_USER).getName() + "' expected - was '" + table_11.getName() + "'");
        }
        if (!columnTypes.containsKey("userMongoId")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'userMongoId'");
        }
        if (columnTypes.get("userMongoId") != ColumnType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userMongoId'");
        }
        if (!columnTypes.containsKey("name")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
    }

    /**
     * The "class_" prefixed name used for every lookup of this table in this file.
     */
    public static String getTableName() {
        return "class_RealmSection";
    }

    /**
     * Returns the shared unmodifiable list, so callers may iterate it but any attempt to modify it
     * throws.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * When update is true and the JSON has a non-null uuid, an existing row with that key is
     * wrapped in a new proxy; otherwise a new row is created. Each field is then written only if
     * its key is present and not JSON null, since isNull is true for both cases. For example,
     * {"uuid":"a","name":null} with a stored row "a" rewrites uuid to the same value and leaves
     * name as it was.
     */
    public static com.ralvibex.client.android.models.realm.RealmSection createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.ralvibex.client.android.models.realm.RealmSection obj = null;
        if (update) {
            Table table = realm.getTable(com.ralvibex.client.android.models.realm.RealmSection.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("uuid")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
                // -1 means no row has that key, so obj stays null and the code falls through to
                // creating a new row.
                if (rowIndex != -1L) {
                    obj = new io.realm.RealmSectionRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Unlike copy, this creates the row without passing a key value; the uuid is written
            // afterwards only if the JSON supplies one.
            obj = realm.createObject(com.ralvibex.client.android.models.realm.RealmSection.class);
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
        // A nested user object is imported by the RealmUser proxy with the same update flag, so a
        // user whose key already exists may be updated in place before being linked.
        if (!json.isNull("user")) {
            com.ralvibex.client.android.models.realm.RealmUser userObj = io.realm.RealmUserRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("user"), update);
            obj.setUser(userObj);
        }
        if (!json.isNull("userMongoId")) {
            obj.setUserMongoId((String) json.getString("userMongoId"));
        }
        if (!json.isNull("name")) {
            obj.setName((String) json.getString("name"));
        }
        return obj;
    }

    /**
     * Always creates a new row, with no primary-key lookup and no update path. It reads exactly
     * one JSON object, accepting field names in any order; each branch must consume exactly one
     * value, either by reading it or by skipValue for JSON null, so the reader lands on the next
     * name.
     */
    public static com.ralvibex.client.android.models.realm.RealmSection createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.ralvibex.client.android.models.realm.RealmSection obj = realm.createObject(com.ralvibex.client.android.models.realm.RealmSection.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uuid")) {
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
            } else if (name.equals("user")) {
                if (reader.peek() != JsonToken.NULL) {
                    // The nested call consumes the whole user object, from its opening brace to
                    // its closing brace, from the same reader before this loop continues.
                    com.ralvibex.client.android.models.realm.RealmUser userObj = io.realm.RealmUserRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setUser(userObj);
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("userMongoId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUserMongoId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("name")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setName((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else {
                // Unknown names are skipped together with their whole value, including any nested
                // arrays or objects, so extra keys in the input are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just past this object so a caller can
        // continue with the next element of an enclosing array.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the argument unchanged when it already belongs to a Realm at the same path. With
     * update set, it looks the uuid up: a hit wraps that row, caches it and hands it to update; a
     * miss switches to copy. For example, update=true with uuid "s1" absent from the table calls
     * copy with update still true, so the linked user may still be updated.
     */
    public static com.ralvibex.client.android.models.realm.RealmSection copyOrUpdate(Realm realm, com.ralvibex.client.android.models.realm.RealmSection object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Only the file path is compared, so an object managed by a Realm at a different path is
        // copied rather than returned.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        com.ralvibex.client.android.models.realm.RealmSection realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.ralvibex.client.android.models.realm.RealmSection.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The null-key check applies only on the update path; copy passes a null uuid through
            // to createObject.
            if (object.getUuid() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
            if (rowIndex != -1L) {
                realmObject = new io.realm.RealmSectionRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The proxy is cached before update runs, so a nested copy that reaches the same
                // source object again reuses this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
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
     * Creates the row with the source uuid as its key, then caches it before copying any field, so
     * a nested copy that reaches this source object again resolves to the new row instead of
     * creating another. String fields that are null in the source become "", e.g. a null name is
     * stored as "". When the source has no user, the link is left unset.
     */
    public static com.ralvibex.client.android.models.realm.RealmSection copy(Realm realm, com.ralvibex.client.android.models.realm.RealmSection newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        com.ralvibex.client.android.models.realm.RealmSection realmObject = realm.createObject(com.ralvibex.client.android.models.realm.RealmSection.class, newObject.getUuid());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // The uuid is written again after createObject; a null uuid is stored as "".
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
        com.ralvibex.client.android.models.realm.RealmUser userObj = newObject.getUser();
        if (userObj != null) {
            // The cache is keyed by the source object, so a user already copied during this
            // operation is linked directly instead of copied twice.
            com.ralvibex.client.android.models.realm.RealmUser cacheuser = (com.ralvibex.client.android.models.realm.RealmUser) cache.get(userObj);
            if (cacheuser != null) {
                realmObject.setUser(cacheuser);
            } else {
                // A user not yet in the cache is copied or updated with the caller's flag and then
                // linked to the new row.
                realmObject.setUser(io.realm.RealmUserRealmProxy.copyOrUpdate(realm, userObj, update, cache));
            }
        }
        realmObject.setUserMongoId(newObject.getUserMongoId() != null ? newObject.getUserMongoId() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        return realmObject;
    }

    /**
     * Overwrites every field except uuid, which stays as the matched key. Null source strings
     * become "". A null user clears the existing link, unlike copy, where a fresh row simply has
     * none. A nested user always goes through copyOrUpdate with update forced to true, whatever
     * the original caller asked.
     */
    static com.ralvibex.client.android.models.realm.RealmSection update(Realm realm, com.ralvibex.client.android.models.realm.RealmSection realmObject, com.ralvibex.client.android.models.realm.RealmSection newObject, Map<RealmObject,RealmObjectProxy> cache) {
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
        com.ralvibex.client.android.models.realm.RealmUser userObj = newObject.getUser();
        if (userObj != null) {
            com.ralvibex.client.android.models.realm.RealmUser cacheuser = (com.ralvibex.client.android.models.realm.RealmUser) cache.get(userObj);
            if (cacheuser != null) {
                realmObject.setUser(cacheuser);
            } else {
                // Passing true means a user whose key already exists is overwritten in place
                // rather than inserted again.
                realmObject.setUser(io.realm.RealmUserRealmProxy.copyOrUpdate(realm, userObj, true, cache));
            }
        } else {
            // Clears any user the stored row linked before, so the row mirrors the source's
            // missing user.
            realmObject.setUser(null);
        }
        realmObject.setUserMongoId(newObject.getUserMongoId() != null ? newObject.getUserMongoId() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // This check comes before any getter because each getter calls checkIfValid, so a detached
        // object yields a plain marker instead of an exception.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text such as "RealmSection = [{uuid:a},{mongoId:b},...,{name:c}]", with the
        // fields in column order.
        StringBuilder stringBuilder = new StringBuilder("RealmSection = [");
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
        stringBuilder.append("{user:");
        // The linked user is shown only as its type name or "null"; its fields are not printed.
        stringBuilder.append(getUser() != null ? "RealmUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userMongoId:");
        stringBuilder.append(getUserMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Combines the Realm path, table name and row index with the 17/31 scheme; these are the
        // three values equals compares, so equal proxies always hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded to an int by XOR-ing its high and low halves; a small
        // index such as 5 stays 5, since its high half is zero.
        result = 31 * result + (int) (row.getIndex() ^ (row.getIndex() >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so this proxy never equals a plain RealmSection or
        // another subclass.
        if (o == null || getClass() != o.getClass()) return false;
        RealmSectionRealmProxy aRealmSection = (RealmSectionRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmSection.realm.getPath();
        // Null-safe comparison: two null paths count as equal, and a null on only one side does
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmSection.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two distinct proxy instances with the same path, table name and row index are equal,
        // because identity here is the stored row, not the Java object.
        if (row.getIndex() != aRealmSection.row.getIndex()) return false;

        return true;
    }

}
