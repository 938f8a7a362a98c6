/*
 * Maps the RealmUser model onto a Realm table named class_RealmUser with fourteen columns. Each
 * property is read and written straight through the inherited row, not held in Java fields.
 * initTable creates the table with uuid as indexed primary key. validateTable must run before any
 * getter or setter, since it is the only place that fills the static column indices and the
 * columnIndices map. The JSON builders and copy methods all write through the setters, so they too
 * depend on that validation; copyOrUpdate chooses between update and copy by looking up the uuid
 * primary key, and equality and hashing go by Realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmUser;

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
 * Instances are bound to a row by setting the inherited realm and row fields, as the lookup paths
 * below do after finding a row by uuid. A proxy with neither set fails on its first property
 * access, because every accessor calls realm.checkIfValid first.
 */
public class RealmUserRealmProxy extends RealmUser
    implements RealmObjectProxy {

    /**
     * Column positions of each field in class_RealmUser, shared by every instance. They stay 0
     * until validateTable reads them from the actual table, so any accessor called before that
     * would address column 0.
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
    private static long INDEX_FIRSTNAME;
    private static long INDEX_LASTNAME;
    private static long INDEX_EMAIL;
    /**
     * Property names in table column order. getFieldNames hands this list to validateTable, which
     * resolves each one and fails on the first name the table lacks.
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
        fieldNames.add("firstName");
        fieldNames.add("lastName");
        fieldNames.add("email");
        // Wrapping makes the shared list read-only, so a caller of getFieldNames that tries to
        // change it gets UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Each accessor checks the owning Realm first, then reads the column at the cached index from
     * the current row. The casts change nothing, and the annotation only silences the
     * redundant-cast warning.
     */
    @Override
    @SuppressWarnings("cast")
    public String getUuid() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_UUID);
    }

    /**
     * Writes go straight to the stored row. Because uuid is the primary key, changing it here
     * changes the key that copyOrUpdate and the JSON update path search on.
     */
    @Override
    public void setUuid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_UUID, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getMongoId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_MONGOID);
    }

    @Override
    public void setMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MONGOID, (String) value);
    }

    /**
     * Boolean columns come back as primitives, so there is no null state for these three flags.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isArchived() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_ARCHIVED);
    }

    @Override
    public void setArchived(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ARCHIVED, (boolean) value);
    }

    @Override
    @SuppressWarnings("cast")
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
    @SuppressWarnings("cast")
    public boolean getLocalChanges() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_LOCALCHANGES);
    }

    @Override
    public void setLocalChanges(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_LOCALCHANGES, (boolean) value);
    }

    /**
     * The six long fields map to INTEGER columns, and values pass through unchanged, with no unit
     * conversion in this class.
     */
    @Override
    @SuppressWarnings("cast")
    public long getCreated() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_CREATED);
    }

    @Override
    public void setCreated(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_CREATED, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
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
    @SuppressWarnings("cast")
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
    @SuppressWarnings("cast")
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
    @SuppressWarnings("cast")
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
    @SuppressWarnings("cast")
    public long getLastSynced() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_LASTSYNCED);
    }

    @Override
    public void setLastSynced(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_LASTSYNCED, (long) value);
    }

    /**
     * String columns may return null. copy and update replace null with an empty string before
     * writing, but the JSON paths leave a column untouched when the JSON value is null.
     */
    @Override
    @SuppressWarnings("cast")
    public String getFirstName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_FIRSTNAME);
    }

    @Override
    public void setFirstName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FIRSTNAME, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getLastName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_LASTNAME);
    }

    @Override
    public void setLastName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LASTNAME, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getEmail() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_EMAIL);
    }

    @Override
    public void setEmail(String value) {
        realm.checkIfValid();
        row.setString(INDEX_EMAIL, (String) value);
    }

    /**
     * Creates the table only when it does not already exist, adding the columns in FIELD_NAMES
     * order, a search index on uuid and uuid as primary key. An existing table is returned as is,
     * without any check of its shape; that check is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_RealmUser")) {
            Table table = transaction.getTable("class_RealmUser");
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
            table.addColumn(ColumnType.STRING, "firstName");
            table.addColumn(ColumnType.STRING, "lastName");
            table.addColumn(ColumnType.STRING, "email");
            // validateTable later requires both this search index and the primary key on uuid, so
            // removing either here makes a fresh table fail validation.
            table.addSearchIndex(table.getColumnIndex("uuid"));
            table.setPrimaryKey("uuid");
            return table;
        }
        return transaction.getTable("class_RealmUser");
    }

    /**
     * Rejects the stored table with RealmMigrationNeededException unless it has exactly 14
     * columns, each field name is present, each column has the expected type, and uuid is both
     * primary key and indexed. Along the way it fills columnIndices and the static INDEX_ fields
     * that every accessor reads.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_RealmUser")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmUser class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmUser");
        // An exact count is required, so one extra column fails as surely as one missing. For
        // example, a table with 15 columns is rejected here before any name is checked.
        if (table.getColumnCount() != 14) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 14 but was " + table.getColumnCount());
        }
        // Maps each column name to its type by position. Since the count is already known to be
        // 14, indices 0 through 13 cover every column.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 14; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Replaced on every call, so it reflects the most recently validated table.
        // getColumnIndices returns null before the first call.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 for an unknown name, and that case is turned into a
            // migration error here.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmUser");
            }
            columnIndices.put(fieldName, index);
        }

        // These repeat the lookups above into the static fields. After the loop every name is
        // known to resolve, so none of them is -1 here.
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
        INDEX_FIRSTNAME = table.getColumnIndex("firstName");
        INDEX_LASTNAME = table.getColumnIndex("lastName");
        INDEX_EMAIL = table.getColumnIndex("email");

        // Each field is checked for presence and then for type. The message names the expected
        // Java type, so "Invalid type 'String'" means the column exists but is not a STRING
        // column.
        if (!columnTypes.containsKey("uuid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
        }
        if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
        }
        // Compares the table's primary key column against uuid's position, so a table keyed on any
        // other column fails even if uuid exists with the right type.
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
        // Java long properties are stored as INTEGER columns, so these checks expect
        // ColumnType.INTEGER.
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
        if (!columnTypes.containsKey("firstName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'firstName'");
        }
        if (columnTypes.get("firstName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'firstName'");
        }
        if (!columnTypes.containsKey("lastName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastName'");
        }
        if (columnTypes.get("lastName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lastName'");
        }
        if (!columnTypes.containsKey("email")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'email'");
        }
        if (columnTypes.get("email") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'email'");
        }
    }

    /**
     * Same table name as the literal used inside initTable and validateTable, so all three must
     * agree.
     */
    public static String getTableName() {
        return "class_RealmUser";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Field name to column index, filled only by validateTable and null until then.
     */
    private static Map<String,Long> columnIndices;
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update set and a non-null uuid in the JSON, reuses the existing row holding that uuid.
     * Otherwise, including when no row matches, a new object is created. Only keys whose value is
     * present and not JSON null are then written, so missing keys leave existing or default values
     * in place.
     */
    @SuppressWarnings("cast")
    public static RealmUser createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmUser obj = null;
        if (update) {
            Table table = realm.getTable(RealmUser.class);
            // The primary key column, uuid, is searched by exact string match, and -1 means no row
            // has this uuid.
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("uuid")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
                if (rowIndex != -1) {
                    // A proxy is attached to the found row by setting its realm and row directly
                    // instead of creating a new object.
                    obj = new RealmUserRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Created without a key value; the uuid is then set from the JSON below if present.
            obj = realm.createObject(RealmUser.class);
        }
        // JSONObject.isNull is true both for a missing key and for an explicit null, so either
        // case skips the setter. On the update path this sets uuid to the same value it was just
        // found by.
        if (!json.isNull("uuid")) {
            obj.setUuid((String) json.getString("uuid"));
        }
        if (!json.isNull("mongoId")) {
            obj.setMongoId((String) json.getString("mongoId"));
        }
        if (!json.isNull("archived")) {
            // getBoolean and getLong throw JSONException when the value cannot be read as that
            // type. That exception propagates after earlier fields have already been written.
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
        if (!json.isNull("firstName")) {
            obj.setFirstName((String) json.getString("firstName"));
        }
        if (!json.isNull("lastName")) {
            obj.setLastName((String) json.getString("lastName"));
        }
        if (!json.isNull("email")) {
            obj.setEmail((String) json.getString("email"));
        }
        return obj;
    }

    /**
     * Always creates a new object, with no primary-key lookup, and fills it from one JSON object
     * read from the stream. The reader must be positioned at the start of that object and is left
     * just past its end.
     */
    @SuppressWarnings("cast")
    public static RealmUser createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RealmUser obj = realm.createObject(RealmUser.class);
        reader.beginObject();
        while (reader.hasNext()) {
            // Field names are matched exactly and case-sensitively. Any name not listed falls to
            // the final branch, and its value, even a nested object or array, is skipped whole.
            String name = reader.nextName();
            if (name.equals("uuid")) {
                // An explicit null is consumed with skipValue so the reader advances, leaving the
                // column as created.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUuid((String) reader.nextString());
                }
            } else if (name.equals("mongoId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setMongoId((String) reader.nextString());
                }
            } else if (name.equals("archived")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // nextBoolean throws IllegalStateException when the next token is not a JSON
                    // boolean, leaving the object partly filled.
                    obj.setArchived((boolean) reader.nextBoolean());
                }
            } else if (name.equals("deleted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setDeleted((boolean) reader.nextBoolean());
                }
            } else if (name.equals("localChanges")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLocalChanges((boolean) reader.nextBoolean());
                }
            } else if (name.equals("created")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setCreated((long) reader.nextLong());
                }
            } else if (name.equals("modified")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setModified((long) reader.nextLong());
                }
            } else if (name.equals("userCreated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUserCreated((long) reader.nextLong());
                }
            } else if (name.equals("clientModified")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setClientModified((long) reader.nextLong());
                }
            } else if (name.equals("lastUsed")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLastUsed((long) reader.nextLong());
                }
            } else if (name.equals("lastSynced")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLastSynced((long) reader.nextLong());
                }
            } else if (name.equals("firstName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFirstName((String) reader.nextString());
                }
            } else if (name.equals("lastName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLastName((String) reader.nextString());
                }
            } else if (name.equals("email")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setEmail((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace; without it, a caller reading further would meet this
        // object's end token.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it already belongs to a Realm with the same path. Otherwise,
     * with update set, it looks up a row by the object's uuid and overwrites that row, falling
     * back to copying into a new row when update is off or no row matches. The cache records each
     * source object against the stored object it produced.
     */
    public static RealmUser copyOrUpdate(Realm realm, RealmUser object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object not attached to any Realm has a null realm, so it goes on to the copy or
        // update path.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            RealmUser realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(RealmUser.class);
                long pkColumnIndex = table.getPrimaryKey();
                // On the update path a null uuid cannot be looked up, so it is rejected before
                // searching.
                if (object.getUuid() == null) {
                    throw new IllegalArgumentException("Primary key value must not be null.");
                }
                long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
                if (rowIndex != -1) {
                    realmObject = new RealmUserRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    // The cache entry is added here, before update runs; copy adds its own entry
                    // on the other branch.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // No row with this uuid exists, so the object is inserted as new even though
                    // update was requested.
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a row keyed by the source uuid, registers it in the cache, then writes every field.
     * Null strings are stored as empty strings, so a source with a null firstName comes back with
     * firstName equal to the empty string.
     */
    public static RealmUser copy(Realm realm, RealmUser newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        RealmUser realmObject = realm.createObject(RealmUser.class, newObject.getUuid());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Rewrites the key the row was just created with, or an empty string when the source uuid
        // was null.
        realmObject.setUuid(newObject.getUuid()!=null ? newObject.getUuid() : "");
        realmObject.setMongoId(newObject.getMongoId()!=null ? newObject.getMongoId() : "");
        realmObject.setArchived(newObject.isArchived());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setLocalChanges(newObject.getLocalChanges());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setModified(newObject.getModified());
        realmObject.setUserCreated(newObject.getUserCreated());
        realmObject.setClientModified(newObject.getClientModified());
        realmObject.setLastUsed(newObject.getLastUsed());
        realmObject.setLastSynced(newObject.getLastSynced());
        realmObject.setFirstName(newObject.getFirstName()!=null ? newObject.getFirstName() : "");
        realmObject.setLastName(newObject.getLastName()!=null ? newObject.getLastName() : "");
        realmObject.setEmail(newObject.getEmail()!=null ? newObject.getEmail() : "");
        return realmObject;
    }

    /**
     * Overwrites every field except uuid, which is the key the row was found by. It applies the
     * same null-to-empty-string rule as copy.
     */
    static RealmUser update(Realm realm, RealmUser realmObject, RealmUser newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setMongoId(newObject.getMongoId()!=null ? newObject.getMongoId() : "");
        realmObject.setArchived(newObject.isArchived());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setLocalChanges(newObject.getLocalChanges());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setModified(newObject.getModified());
        realmObject.setUserCreated(newObject.getUserCreated());
        realmObject.setClientModified(newObject.getClientModified());
        realmObject.setLastUsed(newObject.getLastUsed());
        realmObject.setLastSynced(newObject.getLastSynced());
        realmObject.setFirstName(newObject.getFirstName()!=null ? newObject.getFirstName() : "");
        realmObject.setLastName(newObject.getLastName()!=null ? newObject.getLastName() : "");
        realmObject.setEmail(newObject.getEmail()!=null ? newObject.getEmail() : "");
        return realmObject;
    }

    /**
     * Returns a fixed text for an invalid object before touching any getter, since each getter
     * checks the Realm first. Otherwise it lists all fourteen fields in column order as
     * {name:value} pairs, with null strings printed as null.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        return "RealmUser = [" +
                "{uuid:" + getUuid() +
                "},{mongoId:" + getMongoId() +
                "},{archived:" + isArchived() +
                "},{deleted:" + isDeleted() +
                "},{localChanges:" + getLocalChanges() +
                "},{created:" + getCreated() +
                "},{modified:" + getModified() +
                "},{userCreated:" + getUserCreated() +
                "},{clientModified:" + getClientModified() +
                "},{lastUsed:" + getLastUsed() +
                "},{lastSynced:" + getLastSynced() +
                "},{firstName:" + getFirstName() +
                "},{lastName:" + getLastName() +
                "},{email:" + getEmail() +
                "}]";
    }

    /**
     * Combines Realm path, table name and row index with the 17 and 31 multipliers, so two proxies
     * for the same row of the same file hash alike, matching equals.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by xoring its halves. For index 4294967297 the high
        // half is 1, 4294967297 ^ 1 is 4294967296, and the int cast gives 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when both are this exact class and share Realm path, table name
     * and row index. Field values are never compared, so two rows with identical content stay
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmUserRealmProxy aRealmUser = (RealmUserRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmUser.realm.getPath();
        // Null-safe comparison: two null paths count as equal, while one null and one non-null do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmUser.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aRealmUser.row.getIndex()) return false;

        return true;
    }

}
