/*
 * Maps a RealmChoice onto one table row: every getter and setter checks the Realm, then reads or
 * writes one column at a position held in a static field. validateTable must run against the open
 * schema before any accessor, because it alone fills those positions; initTable creates the same
 * four columns with uuid as the indexed primary key. JSON objects, JSON streams and detached
 * objects each become rows through the static factory methods, which reuse a row whose uuid
 * matches only on the update paths. Proxies compare and hash by Realm path, table name and row
 * index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmChoice;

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
 * Backs a RealmChoice with one row of table "class_RealmChoice". Each accessor reads or writes a
 * column of that row, using the positions that validateTable resolves.
 */
public class RealmChoiceRealmProxy extends RealmChoice
    implements RealmObjectProxy {

    /**
     * validateTable checks that every name in this list exists as a column; the list is
     * unmodifiable, so callers of getFieldNames cannot change what is checked.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("uuid");
        fieldNames.add("ordinal");
        fieldNames.add("body");
        fieldNames.add("correct");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * These are set only by validateTable. Until it runs, every accessor uses position 0.
     */
    private static long INDEX_UUID;
    private static long INDEX_ORDINAL;
    private static long INDEX_BODY;
    private static long INDEX_CORRECT;

    @Override
    public String getUuid() {
        // Each accessor validates the Realm before touching the row, so a Realm that is no longer
        // usable is reported here rather than in the native row call.
        realm.checkIfValid();
        return row.getString(INDEX_UUID);
    }

    @Override
    public void setUuid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_UUID, value);
    }

    @Override
    public int getOrdinal() {
        realm.checkIfValid();
        // The column is a 64-bit INTEGER and the cast keeps only the low 32 bits, e.g. a stored
        // 4294967297 reads back as 1.
        return (int) row.getLong(INDEX_ORDINAL);
    }

    @Override
    public void setOrdinal(int value) {
        realm.checkIfValid();
        // Widening int to long is lossless, so every int written reads back unchanged through
        // getOrdinal.
        row.setLong(INDEX_ORDINAL, (long) value);
    }

    @Override
    public String getBody() {
        realm.checkIfValid();
        return row.getString(INDEX_BODY);
    }

    @Override
    public void setBody(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BODY, value);
    }

    @Override
    public boolean isCorrect() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_CORRECT);
    }

    @Override
    public void setCorrect(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_CORRECT, value);
    }

    /**
     * Creates the table only when it is absent and otherwise returns the existing one unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // The hasTable check comes first so an existing table is never given a second set of
        // columns.
        if (!transaction.hasTable("class_RealmChoice")) {
            Table table = transaction.getTable("class_RealmChoice");
            table.addColumn(ColumnType.STRING, "uuid");
            table.addColumn(ColumnType.INTEGER, "ordinal");
            table.addColumn(ColumnType.STRING, "body");
            table.addColumn(ColumnType.BOOLEAN, "correct");
            // validateTable requires both the search index and the primary key on uuid, so a table
            // built without either fails every later validation.
            table.addSearchIndex(table.getColumnIndex("uuid"));
            table.setPrimaryKey("uuid");
            return table;
        }
        // An existing table is returned without looking at its columns; validateTable does that
        // check.
        return transaction.getTable("class_RealmChoice");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmChoice")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmChoice class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmChoice");
        // The count must be exactly 4, so a table with the four expected columns plus one more
        // still needs a migration.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map for the type checks below; the bound of 4 is safe only because
        // the count check above passed.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // Names are checked before the indexes are stored, so a missing column throws before any
        // INDEX field can be set to -1.
        for (String fieldName : getFieldNames()) {
            if (table.getColumnIndex(fieldName) == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmChoice");
            }
        }

        // The positions are stored before the type checks, so a table that fails a type check
        // still leaves these fields pointing at its columns.
        INDEX_UUID = table.getColumnIndex("uuid");
        INDEX_ORDINAL = table.getColumnIndex("ordinal");
        INDEX_BODY = table.getColumnIndex("body");
        INDEX_CORRECT = table.getColumnIndex("correct");

        if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
        }
        // The primary key column index must equal the uuid column index, not just exist.
        if (table.getPrimaryKey() != table.getColumnIndex("uuid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'uuid'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("uuid"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'uuid'");
        }
        if (columnTypes.get("ordinal") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ordinal'");
        }
        if (columnTypes.get("body") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'body'");
        }
        if (columnTypes.get("correct") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'correct'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update set, a row whose uuid matches is reused. Otherwise a new row is created. A
     * missing or null key leaves that field unchanged.
     */
    public static RealmChoice createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmChoice obj = null;
        if (update) {
            Table table = realm.getTable(RealmChoice.class);
            long pkColumnIndex = table.getPrimaryKey();
            // With update set but uuid absent or null, no lookup happens and a new row is created
            // below.
            if (!json.isNull("uuid")) {
                // findFirstString gives -1 when no row holds that uuid, e.g. {"uuid":"a"} with
                // update reuses row "a" if present, else creates one.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
                if (rowIndex != -1) {
                    obj = new RealmChoiceRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(RealmChoice.class);
        }
        // Each field is written only when its key is present and not null, so
        // {"uuid":"a","body":null} on an existing row "a" keeps its old body.
        if (!json.isNull("uuid")) {
            obj.setUuid((String) json.getString("uuid"));
        }
        if (!json.isNull("ordinal")) {
            // getInt throws JSONException for a value it cannot read as a number, leaving the row
            // created or found above with the fields already set.
            obj.setOrdinal((int) json.getInt("ordinal"));
        }
        if (!json.isNull("body")) {
            obj.setBody((String) json.getString("body"));
        }
        if (!json.isNull("correct")) {
            obj.setCorrect((boolean) json.getBoolean("correct"));
        }
        return obj;
    }

    /**
     * Always creates a new row and never looks up by uuid.
     */
    public static RealmChoice createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row exists before any token is read, so an IOException partway through leaves a row
        // holding only the fields read so far.
        RealmChoice obj = realm.createObject(RealmChoice.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value for a known name falls to skipValue, which consumes the null token and
            // keeps the reader on the next name.
            if (name.equals("uuid") && reader.peek() != JsonToken.NULL) {
                obj.setUuid((String) reader.nextString());
            } else if (name.equals("ordinal") && reader.peek() != JsonToken.NULL) {
                obj.setOrdinal((int) reader.nextInt());
            } else if (name.equals("body") && reader.peek() != JsonToken.NULL) {
                obj.setBody((String) reader.nextString());
            } else if (name.equals("correct") && reader.peek() != JsonToken.NULL) {
                obj.setCorrect((boolean) reader.nextBoolean());
            } else {
                // Unknown names are skipped with their whole value, nested objects included.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object that already belongs to a Realm with the same path is returned as is. An update
     * needs a non-null uuid, and when no row matches it falls back to copy.
     */
    public static RealmChoice copyOrUpdate(Realm realm, RealmChoice object, boolean update,
        Map<RealmObject,RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same path needs no copy; one from a Realm
        // with another path is copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmChoice realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmChoice.class);
            long pkColumnIndex = table.getPrimaryKey();
            // This check runs only on the update path; with update false a null uuid goes straight
            // to copy.
            if (object.getUuid() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
            if (rowIndex != -1) {
                realmObject = new RealmChoiceRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache records source object to proxy before the fields are updated.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No matching row: the object is copied into a new row instead, and copy still
                // receives update as true.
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
     * Creates a new row keyed by the source uuid and copies every field into it. Null strings are
     * stored as "".
     */
    public static RealmChoice copy(Realm realm, RealmChoice newObject, boolean update,
        Map<RealmObject,RealmObjectProxy> cache) {
        // The row is created with the source uuid as its key, then filled field by field.
        RealmChoice realmObject = realm.createObject(RealmChoice.class, newObject.getUuid());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // uuid and body are stored as "" when the source holds null; ordinal and correct are
        // copied as they are.
        realmObject.setUuid(newObject.getUuid() != null ? newObject.getUuid() : "");
        realmObject.setOrdinal(newObject.getOrdinal());
        realmObject.setBody(newObject.getBody() != null ? newObject.getBody() : "");
        realmObject.setCorrect(newObject.isCorrect());
        return realmObject;
    }

    /**
     * uuid is not rewritten because the row was found by it.
     */
    static RealmChoice update(Realm realm, RealmChoice realmObject, RealmChoice newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Same null rule as copy: a null body becomes "", e.g. updating with body null clears the
        // stored text to "".
        realmObject.setOrdinal(newObject.getOrdinal());
        realmObject.setBody(newObject.getBody() != null ? newObject.getBody() : "");
        realmObject.setCorrect(newObject.isCorrect());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first so an invalid object prints a placeholder instead of reaching the
        // accessors, which validate the Realm.
        if (!isValid()) {
            return "Invalid object";
        }
        return "RealmChoice = [{uuid:" + getUuid() + "},{ordinal:" + getOrdinal() + "},{body:"
            + getBody() + "},{correct:" + isCorrect() + "}]";
    }

    /**
     * Identity is the Realm path, the table name and the row index, matching equals.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Combines path, table name and row index with the 17/31 scheme; the row index folds its
        // high and low 32 bits, e.g. row 5 adds 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a plain RealmChoice never equals a proxy, whatever their field
        // values.
        if (o == null || getClass() != o.getClass()) return false;
        RealmChoiceRealmProxy aRealmChoice = (RealmChoiceRealmProxy) o;

        String path = realm.getPath();
        String otherPath = aRealmChoice.realm.getPath();
        // Paths are compared null-safely, so two proxies of the same row from separate Realm
        // instances on one file are equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmChoice.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality is by row, so two rows with equal field values are still unequal.
        return row.getIndex() == aRealmChoice.row.getIndex();
    }
}
