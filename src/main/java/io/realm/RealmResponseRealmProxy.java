/*
 * Maps the RealmResponse model onto the Realm table "class_RealmResponse", which has five value
 * columns and one link column to the RealmStudent table. initTable creates that schema when it is
 * absent, and validateTable checks an existing schema and fills the static column indices that
 * every accessor reads; those indices are assigned nowhere else. Getters and setters go straight
 * to the backing row, while the JSON and copy methods either reuse a row found by its uuid primary
 * key or create a new one. Nested student data is handed to RealmStudentRealmProxy, and a cache
 * map from source objects to managed objects is shared through copyOrUpdate, copy and update.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmResponse;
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

public class RealmResponseRealmProxy extends RealmResponse
    implements RealmObjectProxy {
	
		/**
		 * Column names in the same order in which initTable adds the columns; validateTable looks
		 * up each one and records its index in columnIndices.
		 */
		private static final List<String> FIELD_NAMES;
		static {
			List<String> fieldNames = new ArrayList<String>();
			fieldNames.add("uuid");
			fieldNames.add("cardNumber");
			fieldNames.add("studentMongoId");
			fieldNames.add("student");
			fieldNames.add("answer");
			fieldNames.add("captured");
			FIELD_NAMES = Collections.unmodifiableList(fieldNames);
		}
	
		/**
		 * Column positions resolved by validateTable from the live table and shared by every
		 * instance; until validateTable runs they hold 0, so accessors would read the first
		 * column.
		 */
		private static long INDEX_UUID;
		private static long INDEX_CARDNUMBER;
		private static long INDEX_STUDENTMONGOID;
		private static long INDEX_STUDENT;
		private static long INDEX_ANSWER;
		private static long INDEX_CAPTURED;
		/**
		 * Rebuilt on each validateTable call and null before the first, so getColumnIndices
		 * returns null if called too early.
		 */
		private static Map<String, Long> columnIndices;

		
		@Override
		public String getUuid() {
        // Checks that the owning Realm is still usable before the row is touched; every value
        // accessor except the two student ones starts with this call.
        this.realm.checkIfValid();

        return this.row.getString(this.INDEX_UUID);
		}

		@Override
		public void setUuid(String value) {
        this.realm.checkIfValid();

				this.row.setString(this.INDEX_UUID, value);
		}

		@Override
		public int getCardNumber() {
        this.realm.checkIfValid();

        // The INTEGER column holds a long and is narrowed to int, keeping the low 32 bits: a
        // stored 4294967297 reads back as 1.
        return (int)this.row.getLong(this.INDEX_CARDNUMBER);
		}

		@Override
		public void setCardNumber(int value) {
        this.realm.checkIfValid();

				this.row.setLong(this.INDEX_CARDNUMBER, (long) value);
		}

		@Override
		public String getStudentMongoId() {
        this.realm.checkIfValid();

        return this.row.getString(this.INDEX_STUDENTMONGOID);
		}

		@Override
		public void setStudentMongoId(String value) {
        this.realm.checkIfValid();

				this.row.setString(this.INDEX_STUDENTMONGOID, value);
		}

		@Override
		public RealmStudent getStudent() {
				// An empty link gives null; otherwise the linked row index is turned back into a
				// RealmStudent through realm.get, so each call builds a new accessor object.
				return this.row.isNullLink(this.INDEX_STUDENT) ? null : (RealmStudent) this.realm.get(RealmStudent.class, this.row.getLink(this.INDEX_STUDENT));
		}

		@Override
		public void setStudent(RealmStudent value) {
      
				if (value == null) {
          this.row.nullifyLink(this.INDEX_STUDENT);
				} else {
					// Only the row index of value is stored, so value must already have a row in
					// this Realm's student table, such as one returned by
					// RealmStudentRealmProxy.copyOrUpdate.
					this.row.setLink(this.INDEX_STUDENT, value.row.getIndex());
				}
		}

		@Override
		public String getAnswer() {
        this.realm.checkIfValid();

        return this.row.getString(this.INDEX_ANSWER);
		}

		@Override
		public void setAnswer(String value) {
        this.realm.checkIfValid();

				this.row.setString(this.INDEX_ANSWER, value);
		}

		@Override
		public long getCaptured() {
        this.realm.checkIfValid();

        return this.row.getLong(this.INDEX_CAPTURED);
		}

		@Override
		public void setCaptured(long value) {
        this.realm.checkIfValid();

								this.row.setLong(this.INDEX_CAPTURED, (long) value);
		}

    /**
     * Returns the table in both branches, but columns, index and primary key are added only when
     * the table did not exist before; an existing table is returned as it is, with no checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
    		if (!transaction.hasTable("class_RealmResponse")) {

            table = transaction.getTable("class_RealmResponse");
            table.addColumn(ColumnType.STRING, "uuid");
            table.addColumn(ColumnType.INTEGER, "cardNumber");
            table.addColumn(ColumnType.STRING, "studentMongoId");

            // The link column needs its target table, so the student table is created first when
            // it is missing.
            if (!transaction.hasTable("class_RealmStudent")) {
                RealmStudentRealmProxy.initTable(transaction);
            }
            
            table.addColumnLink(ColumnType.LINK, "student", transaction.getTable("class_RealmStudent"));
            table.addColumn(ColumnType.STRING, "answer");
            table.addColumn(ColumnType.INTEGER, "captured");
            // The search index and the primary key on uuid are the ones validateTable later
            // requires; a table without either is rejected there.
            table.addSearchIndex(table.getColumnIndex("uuid"));

            table.setPrimaryKey("uuid");
        } else {
            table = transaction.getTable("class_RealmResponse");
        }
        return table;
    }

    /**
     * Throws RealmMigrationNeededException on the first mismatch, covering a missing table, a
     * wrong column count, a missing column, a wrong type, a missing uuid key or index, and a
     * student link whose target schema differs.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmResponse")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmResponse class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmResponse");
        // Exactly six columns are accepted; a table with an extra column fails here even if all
        // six expected ones are present.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
				Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
  			// Records the name and type of each of the six columns so the per-field checks below
  			// can look them up by name.
  			for (long i = 0; i < 6; i++) {
				     columnTypes.put(table.getColumnName(i), table.getColumnType(i));
				}

				columnIndices = new HashMap<String, Long>();
				for(String fieldName : getFieldNames()) {
					  long index = table.getColumnIndex(fieldName);
   					// getColumnIndex returns -1 for a name the table lacks, which is reported
   					// before any type is checked.
   					if (index == -1) {
       					throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmResponse");
   					}
    					columnIndices.put(fieldName, index);
				}

        // The indices are set before the type checks, so INDEX_STUDENT is ready for the
        // link-target comparison further down.
        INDEX_UUID = table.getColumnIndex("uuid");
        INDEX_CARDNUMBER = table.getColumnIndex("cardNumber");
        INDEX_STUDENTMONGOID = table.getColumnIndex("studentMongoId");
        INDEX_STUDENT = table.getColumnIndex("student");
        INDEX_ANSWER = table.getColumnIndex("answer");
        INDEX_CAPTURED = table.getColumnIndex("captured");

        if (!columnTypes.containsKey("uuid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
        } else if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
        }
        
        // The primary key must be the uuid column itself, compared by column index.
        if (table.getPrimaryKey() != table.getColumnIndex("uuid")) {
    				throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'uuid'");
  			}
  			
  			if (!table.hasSearchIndex(table.getColumnIndex("uuid"))) {
    				throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'uuid'");
  			}
  			
        if (!columnTypes.containsKey("cardNumber")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cardNumber'");
        } else if (columnTypes.get("cardNumber") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cardNumber'");
        }
        
        if (!columnTypes.containsKey("studentMongoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'studentMongoId'");
        } else if (columnTypes.get("studentMongoId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'studentMongoId'");
        }
        
        if (!columnTypes.containsKey("student")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'student'");
        } else if (columnTypes.get("student") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmStudent' for field 'student'");
        }
        if (!transaction.hasTable("class_RealmStudent")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmStudent' for field 'student'");
        }
        Table table_1 = transaction.getTable("class_RealmStudent");
        // The link target of the student column must have the same schema as the table named
        // "class_RealmStudent".
        if (!table.getLinkTarget(INDEX_STUDENT).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'student': '" + table.getLinkTarget(INDEX_STUDENT).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("answer")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'answer'");
        } else if (columnTypes.get("answer") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'answer'");
        }
        
        if (!columnTypes.containsKey("captured")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'captured'");
        } else if (columnTypes.get("captured") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'captured'");
        }
    }

    public static String getTableName() {
        return "class_RealmResponse";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null uuid in json, an existing row with that uuid is reused; in
     * every other case a new row is created. Each field is then written only when its key is
     * present and not JSON null.
     */
    public static RealmResponse createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
      	RealmResponse obj = null;
        if (update) {
            Table table = realm.getTable(RealmResponse.class);	
            long pkColumnIndex = table.getPrimaryKey();
            // A missing or null uuid skips the lookup, so even in update mode such input always
            // gets a new row.
            if (!json.isNull("uuid")) {
						  long rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
              if (rowIndex != -1) {
                // Wraps the found row directly instead of going through realm.createObject, so no
                // new row is added.
                obj = new RealmResponseRealmProxy();
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        }
        if (obj == null) {
            obj = realm.createObject(RealmResponse.class);
        }
        
        // Keys that are absent or null leave the column as it was, so on a reused row the stored
        // value survives.
        if (!json.isNull("uuid")) {
                obj.setUuid((String) json.getString("uuid"));
            }
        
        if (!json.isNull("cardNumber")) {
                obj.setCardNumber((int) json.getInt("cardNumber"));
            }
        
        if (!json.isNull("studentMongoId")) {
                obj.setStudentMongoId((String) json.getString("studentMongoId"));
            }
        
        if (!json.isNull("student")) {
              // The nested student object is created or updated with the same update flag, then
              // linked to this row.
              RealmStudent studentObj = RealmStudentRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("student"), update); 
								obj.setStudent(studentObj);
        }
        
        if (!json.isNull("answer")) {
                obj.setAnswer((String) json.getString("answer"));
            }
        
        if (!json.isNull("captured")) {
                obj.setCaptured((long) json.getLong("captured"));
            }
        
        return obj;
    }

    /**
     * Always appends a new row with no primary key lookup, so two documents with the same uuid are
     * not merged here.
     */
    public static RealmResponse createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RealmResponse obj = realm.createObject(RealmResponse.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A key is consumed only if it is known and its value is not null; null values and
            // unknown keys both end in skipValue, which keeps the reader aligned for the next
            // name.
            if (name.equals("uuid") && reader.peek() != JsonToken.NULL) {
								obj.setUuid((String) reader.nextString());
            }
            else if (name.equals("cardNumber") && reader.peek() != JsonToken.NULL) {
								obj.setCardNumber((int) reader.nextInt());
            }
            else if (name.equals("studentMongoId") && reader.peek() != JsonToken.NULL) {
								obj.setStudentMongoId((String) reader.nextString());
            }
            else if (name.equals("student") && reader.peek() != JsonToken.NULL) {
								// The reader is passed on while it is positioned at the nested
								// object, so the student proxy consumes that whole object before
								// the loop continues.
								RealmStudent studentObj = RealmStudentRealmProxy.createUsingJsonStream(realm, reader); 
								obj.setStudent(studentObj);
            }
            else if (name.equals("answer") && reader.peek() != JsonToken.NULL) {
								obj.setAnswer((String) reader.nextString());
            }
            else if (name.equals("captured") && reader.peek() != JsonToken.NULL) {
								obj.setCaptured((long) reader.nextLong());
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static RealmResponse copyOrUpdate(Realm realm, RealmResponse object, boolean update,
        Map<RealmObject,RealmObjectProxy> cache) {
        // An object that already belongs to a Realm with the same path is returned unchanged, with
        // no copy and no cache entry.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmResponse realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmResponse.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null uuid throws only when update is true; with update false the object goes to
            // copy, whatever its key.
            if (object.getUuid() == null) {
							throw new IllegalArgumentException("Primary key value must not be null.");
						}
						long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
            if (rowIndex != -1) {
                realmObject = new RealmResponseRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The match is cached before update runs so that later references to the same
                // source object reuse this row.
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

    public static RealmResponse copy(Realm realm, RealmResponse newObject, boolean update,
        Map<RealmObject,RealmObjectProxy> cache) {
        // The new row is created with the primary key value, and it is cached before the student
        // link is followed, so a reference back to this object resolves to this row.
        RealmResponse realmObject = realm.createObject(RealmResponse.class, newObject.getUuid());
        cache.put(newObject, (RealmObjectProxy) realmObject);
      
        // Null strings are stored as empty strings by copy and update alike, so reading back gives
        // "" rather than null.
        realmObject.setUuid((String) (newObject.getUuid() != null ? newObject.getUuid() : ""));
    
        realmObject.setCardNumber((int) newObject.getCardNumber());
    
        realmObject.setStudentMongoId((String) (newObject.getStudentMongoId() != null ? newObject.getStudentMongoId() : ""));
    
        RealmStudent studentObj = newObject.getStudent();
        if (studentObj != null) {
            // A student already copied in this call is linked again rather than copied a second
            // time.
            RealmStudent cachestudent = (RealmStudent) cache.get(studentObj);
            if (cachestudent != null) {
                realmObject.setStudent(cachestudent);
            }
            else {
                realmObject.setStudent(RealmStudentRealmProxy.copyOrUpdate(realm, studentObj, update, cache));
            }
        }
    
        realmObject.setAnswer((String) (newObject.getAnswer() != null ? newObject.getAnswer() : ""));
    
        realmObject.setCaptured((long) newObject.getCaptured());
        return realmObject;
    }

    /**
     * The uuid is left untouched because the row was found by it. Unlike copy, a null student here
     * clears the existing link, and the nested student is always copied in update mode, whatever
     * flag the caller first passed.
     */
    static RealmResponse update(Realm realm, RealmResponse realmObject, RealmResponse newObject, Map<RealmObject, RealmObjectProxy> cache) {
      
        realmObject.setCardNumber((int) newObject.getCardNumber());
    
        realmObject.setStudentMongoId((String) (newObject.getStudentMongoId() != null ? newObject.getStudentMongoId() : ""));
    
        RealmStudent studentObj = newObject.getStudent();
        if (studentObj != null) {
            RealmStudent cachestudent = (RealmStudent) cache.get(studentObj);
            if (cachestudent != null) {
                realmObject.setStudent(cachestudent);
            }
            else {
                realmObject.setStudent(RealmStudentRealmProxy.copyOrUpdate(realm, studentObj, true, cache));
            }
        }
        else {
            realmObject.setStudent(null);
        }
    
        realmObject.setAnswer((String) (newObject.getAnswer() != null ? newObject.getAnswer() : ""));
    
        realmObject.setCaptured((long) newObject.getCaptured());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object prints a fixed message before any getter is called.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmResponse = [");
            stringBuilder.append("{uuid:");
            stringBuilder.append(getUuid());
            stringBuilder.append("}");
            stringBuilder.append(",");
        
            stringBuilder.append("{cardNumber:");
            stringBuilder.append(getCardNumber());
            stringBuilder.append("}");
            stringBuilder.append(",");
        
            stringBuilder.append("{studentMongoId:");
            stringBuilder.append(getStudentMongoId());
            stringBuilder.append("}");
            stringBuilder.append(",");
        
            stringBuilder.append("{student:");
            // Only the type name is printed for a linked student, so this text never includes the
            // student's fields.
            stringBuilder.append(getStudent() != null ? "RealmStudent" : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
        
            stringBuilder.append("{answer:");
            stringBuilder.append(getAnswer());
            stringBuilder.append("}");
            stringBuilder.append(",");
        
            stringBuilder.append("{captured:");
            stringBuilder.append(getCaptured());
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the same three values that equals compares, the Realm path, the table name and
     * the row index, so equal proxies get equal hashes. The long row index is folded by XOR of its
     * two halves, so index 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = this.realm.getPath();
        String tableName = this.row.getTable().getName();
        long rowIndex = this.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only objects of this exact proxy class can be equal, so an unmanaged RealmResponse never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;
        RealmResponseRealmProxy aRealmResponse = (RealmResponseRealmProxy)o;

        String path = this.realm.getPath();
        String otherPath = aRealmResponse.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = this.row.getTable().getName();
        String otherTableName = aRealmResponse.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they point at the same row of the same table in the same
        // Realm file, whatever their field values.
        if (this.row.getIndex() != aRealmResponse.row.getIndex()) return false;
				return true;
    }

}
