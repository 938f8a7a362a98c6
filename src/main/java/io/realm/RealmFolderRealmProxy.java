/*
 * Maps the RealmFolder model onto a Realm table named class_RealmFolder: each scalar getter and
 * setter reads or writes one column of the backing row through a column index held in a static
 * field. initTable creates the 16-column table with uuid as an indexed primary key. validateTable
 * checks an existing table against that layout and fills in the column indices, so it must run
 * before any accessor is used. Objects enter the table from org.json objects, from a streaming
 * JsonReader, or by copying a standalone RealmFolder; the copy paths share an identity cache so
 * each linked user and parent resolves to one managed object. Equality and hashing go by Realm
 * path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmFolder;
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
 * Subclass of RealmFolder whose state lives in the inherited realm and row fields rather than in
 * Java fields. Each overridden accessor forwards to the row, so an instance is only usable once
 * both fields are set, as createOrUpdateUsingJsonObject and copyOrUpdate do right after
 * construction.
 */
public class RealmFolderRealmProxy extends RealmFolder implements RealmObjectProxy {

    /**
     * Column positions within class_RealmFolder, one per persisted field. They start at zero and
     * get their real values only in validateTable, which looks each one up by column name, so they
     * follow the table's actual layout rather than the order of addColumn calls in initTable.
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
    private static long INDEX_USERMONGOID;
    private static long INDEX_USER;
    private static long INDEX_PARENTMONGOID;
    private static long INDEX_PARENT;
    private static long INDEX_NAME;

    @Override
    public String getUuid() {
        // Each scalar accessor first calls realm.checkIfValid, so using the object once its Realm
        // is unusable fails there instead of reaching the row; the value itself comes straight
        // from the column, with nothing cached in this object.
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
        // The long fields map to INTEGER columns and are read and written as full 64-bit values,
        // with no conversion in between.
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
    public String getUserMongoId() {
        realm.checkIfValid();
        return row.getString(INDEX_USERMONGOID);
    }

    @Override
    public void setUserMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERMONGOID, value);
    }

    @Override
    public RealmUser getUser() {
        // A link column holds either a target row or nothing. An empty link yields null; otherwise
        // realm.get builds a fresh RealmUser view over the linked row on every call.
        if (row.isNullLink(INDEX_USER)) {
            return null;
        }
        return realm.get(RealmUser.class, row.getLink(INDEX_USER));
    }

    @Override
    public void setUser(RealmUser value) {
        // Null clears the link rather than being written. Otherwise only the target's row index is
        // stored, so value must already be backed by a row of the linked table in this Realm,
        // which is why copy and update pass copyOrUpdate results rather than the caller's object.
        if (value == null) {
            row.nullifyLink(INDEX_USER);
            return;
        }
        row.setLink(INDEX_USER, value.row.getIndex());
    }

    @Override
    public String getParentMongoId() {
        realm.checkIfValid();
        return row.getString(INDEX_PARENTMONGOID);
    }

    @Override
    public void setParentMongoId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PARENTMONGOID, value);
    }

    @Override
    public RealmFolder getParent() {
        // parent links back into class_RealmFolder itself, so folders form a chain of rows; each
        // call wraps the linked row as a new RealmFolder view.
        if (row.isNullLink(INDEX_PARENT)) {
            return null;
        }
        return realm.get(RealmFolder.class, row.getLink(INDEX_PARENT));
    }

    @Override
    public void setParent(RealmFolder value) {
        // Same rule as setUser: null empties the link, and a non-null value must already have a
        // row in this Realm's folder table.
        if (value == null) {
            row.nullifyLink(INDEX_PARENT);
            return;
        }
        row.setLink(INDEX_PARENT, value.row.getIndex());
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
     * Creates class_RealmFolder with its full column layout only when the table does not exist
     * yet, and otherwise returns the existing table as it is, so repeated calls never add columns.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if(!transaction.hasTable("class_RealmFolder")) {
            table = transaction.getTable("class_RealmFolder");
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
            table.addColumn(ColumnType.STRING, "userMongoId");
            // class_RealmUser must exist before addColumnLink can point the user column at it, so
            // that table is created first when absent.
            if (!transaction.hasTable("class_RealmUser")){
                RealmUserRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK,"user", transaction.getTable("class_RealmUser"));
            table.addColumn(ColumnType.STRING, "parentMongoId");
            if (!transaction.hasTable("class_RealmFolder")){
                initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK,"parent", transaction.getTable("class_RealmFolder"));
            table.addColumn(ColumnType.STRING, "name");
            // uuid gets a search index and becomes the primary key. The findFirstString lookups in
            // the update paths and validateTable's primary-key and index checks all rely on this
            // setup.
            table.addSearchIndex(table.getColumnIndex("uuid"));
            table.setPrimaryKey("uuid");
        } else {
            table = transaction.getTable("class_RealmFolder");
        }
        return table;
    }

    /**
     * Rejects any existing class_RealmFolder whose layout differs from what this class expects,
     * throwing RealmMigrationNeededException with the Realm path. If no exception is thrown, it
     * has also filled columnIndices and every INDEX_ field for later accessors.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmFolder class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmFolder");
        // The column count is checked before any per-field check, so an extra or missing column
        // fails here. For example, a table with one added column fails with expected 16 but was
        // 17.
        if (table.getColumnCount() != 16) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 16 but was " + table.getColumnCount());
        }
        // Maps each column name to its type for the per-field checks below; the loop reads exactly
        // 16 columns, which the count check has just guaranteed exist.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 16; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        // A name from FIELD_NAMES with no matching column gives index -1 and fails here. Once the
        // loop finishes, all sixteen names resolve, so the INDEX_ lookups below cannot return -1.
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmFolder");
            }
            columnIndices.put(fieldName, index);
        }

        // Each index is looked up by name, so a table whose columns are in a different order from
        // initTable still passes, and the accessors follow its real positions.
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
        INDEX_USERMONGOID = table.getColumnIndex("userMongoId");
        INDEX_USER = table.getColumnIndex("user");
        INDEX_PARENTMONGOID = table.getColumnIndex("parentMongoId");
        INDEX_PARENT = table.getColumnIndex("parent");
        INDEX_NAME = table.getColumnIndex("name");
        // From here each field is checked first for presence and then for a column type matching
        // its Java type: String to STRING, boolean to BOOLEAN, long to INTEGER, and model
        // references to LINK.
        if (!columnTypes.containsKey("uuid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
        }
        if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
        }
        // uuid must be the table's primary key and carry a search index, matching what initTable
        // sets up.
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
        if (!columnTypes.containsKey("userMongoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userMongoId'");
        }
        if (columnTypes.get("userMongoId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userMongoId'");
        }
        if (!columnTypes.containsKey("user")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'user'");
        }
        if (columnTypes.get("user") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmUser' for field 'user'");
        }
        // For the user link, the target table must exist and the column's link target must have
        // the same schema as class_RealmUser, so a link pointing at a differently shaped table is
        // rejected.
        if (!transaction.hasTable("class_RealmUser")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmUser' for field 'user'");
        }
        Table userTable = transaction.getTable("class_RealmUser");
        if (!table.getLinkTarget(INDEX_USER).hasSameSchema(userTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'user': '" + table.getLinkTarget(INDEX_USER).getName() + "' expected - was '" + userTable.getName() + "'");
        }
        if (!columnTypes.containsKey("parentMongoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'parentMongoId'");
        }
        if (columnTypes.get("parentMongoId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'parentMongoId'");
        }
        if (!columnTypes.containsKey("parent")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'parent'");
        }
        if (columnTypes.get("parent") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmFolder' for field 'parent'");
        }
        // parent is a self-link, so its target is compared against class_RealmFolder itself.
        if (!transaction.hasTable("class_RealmFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmFolder' for field 'parent'");
        }
        Table folderTable = transaction.getTable("class_RealmFolder");
        if (!table.getLinkTarget(INDEX_PARENT).hasSameSchema(folderTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'parent': '" + table.getLinkTarget(INDEX_PARENT).getName() + "' expected - was '" + folderTable.getName() + "'");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
    }

    /**
     * Returns the same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_RealmFolder";
    }

    /**
     * Returns the unmodifiable list built in the static block; validateTable walks it to fill
     * columnIndices.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Map from field name to column index. It is null until validateTable has run, since that is
     * the only place it is assigned.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    private static Map<String,Long> columnIndices;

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
        fieldNames.add("userMongoId");
        fieldNames.add("user");
        fieldNames.add("parentMongoId");
        fieldNames.add("parent");
        fieldNames.add("name");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Builds or refreshes a managed folder from a JSONObject. With update true and a uuid that
     * matches an existing row, that row is wrapped and modified in place; in every other case a
     * new row is created. Each field is written only when json.isNull reports a value, and isNull
     * is also true for absent keys, so missing or null fields keep the row's current value.
     */
    public static RealmFolder createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {

        RealmFolder obj = null;
        if (update) {
            Table table = realm.getTable(RealmFolder.class);
            long pkColumnIndex = table.getPrimaryKey();
            // rowIndex stays -1 when uuid is null or absent, which sends even update mode to the
            // create path below.
            long rowIndex = -1;
            if (!json.isNull("uuid")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
            }
            if (rowIndex != -1) {
                obj = new RealmFolderRealmProxy();
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            // createObject gets no primary key value here; uuid, when present, is set by the next
            // statement.
            obj = realm.createObject(RealmFolder.class);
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
        if (!json.isNull("userMongoId")) {
            obj.setUserMongoId((String) json.getString("userMongoId"));
        }
        if (!json.isNull("user")) {
            // Nested user and parent objects go through the same create-or-update logic with the
            // same update flag. A parent object whose uuid is a, with update true, reuses the
            // folder whose uuid is a if one exists and otherwise creates it, then links to it.
            RealmUser userObj = RealmUserRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("user"), update);
            obj.setUser(userObj);
        }
        if (!json.isNull("parentMongoId")) {
            obj.setParentMongoId((String) json.getString("parentMongoId"));
        }
        if (!json.isNull("parent")) {
            RealmFolder parentObj = RealmFolderRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("parent"), update);
            obj.setParent(parentObj);
        }
        if (!json.isNull("name")) {
            obj.setName((String) json.getString("name"));
        }
        return obj;
    }

    /**
     * Reads one JSON object from the reader into a newly created folder; unlike the JSONObject
     * path, it never looks up an existing row by uuid. The reader must be positioned at the
     * object's opening brace.
     */
    public static RealmFolder createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        RealmFolder obj = realm.createObject(RealmFolder.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uuid")) {
                // A JSON null is consumed with skipValue and leaves the column at its initial
                // value. Without the skip, the reader would stay on the null token and the next
                // nextName call would fail.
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
            } else if (name.equals("userMongoId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUserMongoId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("user")) {
                if (reader.peek() != JsonToken.NULL) {
                    // The nested object is read from the same reader, which is advanced past that
                    // whole sub-object before the loop continues with the next name.
                    RealmUser userObj = RealmUserRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setUser(userObj);
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("parentMongoId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setParentMongoId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("parent")) {
                if (reader.peek() != JsonToken.NULL) {
                    RealmFolder parentObj = RealmFolderRealmProxy.createUsingJsonStream(realm, reader);
                    obj.setParent(parentObj);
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
                // Unknown names are skipped together with their entire value, nested or not, so
                // extra JSON fields are ignored.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace, so a caller reading an enclosing object, such as
        // the user or parent branch above, can carry on with its next name.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed folder in realm with the same content as object. An object already in a
     * Realm with the same path is returned as is; with update true, an existing row with the same
     * uuid is overwritten through update; otherwise copy inserts a new row. cache maps source
     * objects to their managed counterparts for the whole operation.
     */
    public static RealmFolder copyOrUpdate(Realm realm, RealmFolder object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Paths are compared rather than Realm instances, so an object from another instance
        // opened on the same file is returned without copying.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmFolder realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmFolder.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null uuid cannot be looked up as a primary key, so update mode rejects it with
            // IllegalArgumentException.
            if (object.getUuid() == null) {
               throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
            if (rowIndex != -1) {
                realmObject = new RealmFolderRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Caching the match before update follows the links lets a link that leads back to
                // this object reuse this row instead of copying it again.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this uuid, so the object is inserted through copy even though update
                // was requested.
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
     * Inserts newObject as a new row keyed by its uuid and copies every field across. Null strings
     * are stored as empty strings; for example, a null name is written as "".
     */
    public static RealmFolder copy(Realm realm, RealmFolder newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        RealmFolder realmObject = realm.createObject(RealmFolder.class, newObject.getUuid());
        // The new row goes into cache before the links are followed, so a parent chain that loops
        // back to newObject resolves to this row instead of recursing without end.
        cache.put(newObject, (RealmObjectProxy) realmObject);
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
        realmObject.setUserMongoId(newObject.getUserMongoId()!=null ? newObject.getUserMongoId() : "");

        // A null user is simply not written, which leaves the new row's link empty. A user already
        // handled in this pass comes from cache; otherwise copyOrUpdate copies or merges it with
        // the caller's update flag.
        RealmUser userObj = newObject.getUser();
        if (userObj != null) {
            RealmUser cacheuser = (RealmUser) cache.get(userObj);
            if (cacheuser != null) {
                realmObject.setUser(cacheuser);
            } else {
                realmObject.setUser(RealmUserRealmProxy.copyOrUpdate(realm, userObj, update, cache));
            }
        }
        realmObject.setParentMongoId(newObject.getParentMongoId()!=null ? newObject.getParentMongoId() : "");

        // The parent goes through copyOrUpdate recursively, so copying a folder also copies each
        // ancestor that is not yet in cache.
        RealmFolder parentObj = newObject.getParent();
        if (parentObj != null) {
            RealmFolder cacheparent = (RealmFolder) cache.get(parentObj);
            if (cacheparent != null) {
                realmObject.setParent(cacheparent);
            } else {
                realmObject.setParent(RealmFolderRealmProxy.copyOrUpdate(realm, parentObj, update, cache));
            }
        }
        realmObject.setName(newObject.getName()!=null ? newObject.getName() : "");
        return realmObject;
    }

    /**
     * Overwrites every field of the existing row except uuid, which already matches. Unlike copy,
     * a null user or parent here clears the link, and linked objects not in cache are merged with
     * update true whatever the caller passed.
     */
    static RealmFolder update(Realm realm, RealmFolder realmObject, RealmFolder newObject, Map<RealmObject, RealmObjectProxy> cache) {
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
        realmObject.setUserMongoId(newObject.getUserMongoId()!=null ? newObject.getUserMongoId() : "");
        RealmUser userObj = newObject.getUser();
        if (userObj != null) {
            RealmUser cacheuser = (RealmUser) cache.get(userObj);
            if (cacheuser != null) {
                realmObject.setUser(cacheuser);
            } else {
                realmObject.setUser(RealmUserRealmProxy.copyOrUpdate(realm, userObj, true, cache));
            }
        } else {
            realmObject.setUser(null);
        }
        realmObject.setParentMongoId(newObject.getParentMongoId()!=null ? newObject.getParentMongoId() : "");
        RealmFolder parentObj = newObject.getParent();
        if (parentObj != null) {
            RealmFolder cacheparent = (RealmFolder) cache.get(parentObj);
            if (cacheparent != null) {
                realmObject.setParent(cacheparent);
            } else {
                realmObject.setParent(RealmFolderRealmProxy.copyOrUpdate(realm, parentObj, true, cache));
            }
        } else {
            realmObject.setParent(null);
        }
        realmObject.setName(newObject.getName()!=null ? newObject.getName() : "");
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object prints only a marker and never touches its row. Links print just the
        // target class name or null, so a parent chain is never walked and a loop in it cannot
        // recurse.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmFolder = [");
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
        stringBuilder.append("{userMongoId:");
        stringBuilder.append(getUserMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user:");
        stringBuilder.append(getUser() != null ? "RealmUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentMongoId:");
        stringBuilder.append(getParentMongoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parent:");
        stringBuilder.append(getParent() != null ? "RealmFolder" : "null");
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
        // Hashes the identity of the backing row rather than field values, so two proxies over the
        // same row hash alike. The 64-bit row index is folded into an int by XOR of its halves:
        // row 4294967299 (2^32 + 3) gives (2^32 + 3) XOR 1 = 2^32 + 2, which truncates to 2.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal when they are the same class and share Realm path, table name and
        // row index, the same inputs hashCode uses. Field contents are never compared, so distinct
        // rows with identical values are unequal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmFolderRealmProxy aRealmFolder = (RealmFolderRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmFolder.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmFolder.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aRealmFolder.row.getIndex()) return false;

        return true;
    }

}
