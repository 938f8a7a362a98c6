/*
 * Maps the RealmQuestion model onto a Realm table called "class_RealmQuestion" by overriding every
 * getter and setter so that it reads or writes a column of a backing row instead of a Java field.
 * The static side builds the table (initTable), checks an existing table and caches column
 * positions (validateTable), and fills objects from JSON trees, JSON streams or other
 * RealmQuestion instances. validateTable must run before any accessor is used, because every
 * accessor reads a static INDEX_* value that validateTable sets. Links to RealmUser, RealmFolder
 * and a list of RealmChoice are built by calling the matching static methods of those classes'
 * proxies, passing along a shared identity cache during copies so that each source object maps to
 * one stored object.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralvibex.client.android.models.realm.RealmChoice;
import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmUser;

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
 * Instances hold no field values of their own; the inherited realm and row fields locate the
 * stored record, and equality and hashing are based on that location rather than on field
 * contents.
 */
public class RealmQuestionRealmProxy extends RealmQuestion
    implements RealmObjectProxy {

  /**
   * Column positions in the backing table, one per persisted field. They stay at the Java default
   * of 0 until validateTable looks each one up by name, so they follow the table's actual layout
   * rather than the order of FIELD_NAMES.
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
  private static long INDEX_FOLDERMONGOID;
  private static long INDEX_FOLDER;
  private static long INDEX_CHOICES;
  private static long INDEX_BODY;
  private static long INDEX_IMAGE;
  private static long INDEX_VERSION;
  private static long INDEX_READONLY;
  private static long INDEX_CREATEDONMOBILE;
  /**
   * The 21 persisted field names, in the same order initTable adds the columns; validateTable
   * walks this list to fill columnIndices and relies on its size matching the expected column
   * count.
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
    fieldNames.add("userMongoId");
    fieldNames.add("user");
    fieldNames.add("folderMongoId");
    fieldNames.add("folder");
    fieldNames.add("choices");
    fieldNames.add("body");
    fieldNames.add("image");
    fieldNames.add("version");
    fieldNames.add("readOnly");
    fieldNames.add("createdOnMobile");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Name-to-column map filled only by validateTable; getColumnIndices returns null before that
   * call.
   */
  private static Map<String, Long> columnIndices;

  @Override
  public String getUuid() {
    // Each plain accessor follows this pattern: check the owning Realm, then read or write the
    // column at the cached index on the backing row.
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
    // A link column holds a row position in the RealmUser table; an empty link returns null,
    // otherwise realm.get wraps that row position as a RealmUser.
    if (row.isNullLink(INDEX_USER)) {
      return null;
    }
    return realm.get(RealmUser.class, row.getLink(INDEX_USER));
  }

  @Override
  public void setUser(RealmUser value) {

    // Passing null clears the link. Otherwise only the target's row position is stored, so the
    // argument must already have a row in the linked table; its own field values are not copied
    // here.
    if (value == null) {
      row.nullifyLink(INDEX_USER);
      return;
    }
    row.setLink(INDEX_USER, value.row.getIndex());
  }

  @Override
  public String getFolderMongoId() {
    realm.checkIfValid();
    return row.getString(INDEX_FOLDERMONGOID);
  }

  @Override
  public void setFolderMongoId(String value) {
    realm.checkIfValid();
    row.setString(INDEX_FOLDERMONGOID, value);
  }

  @Override
  public RealmFolder getFolder() {
    if (row.isNullLink(INDEX_FOLDER)) {
      return null;
    }
    return realm.get(RealmFolder.class, row.getLink(INDEX_FOLDER));
  }

  @Override
  public void setFolder(RealmFolder value) {

    if (value == null) {
      row.nullifyLink(INDEX_FOLDER);
      return;
    }
    row.setLink(INDEX_FOLDER, value.row.getIndex());
  }

  @Override
  public RealmList<RealmChoice> getChoices() {
    // Builds a new RealmList wrapper on each call around the same stored link list; the JSON and
    // copy code below add items through this wrapper.
    return new RealmList<RealmChoice>(RealmChoice.class, row.getLinkList(INDEX_CHOICES), realm);
  }

  @Override
  public void setChoices(RealmList<RealmChoice> value) {
    // A null argument leaves the current links in place; a non-null one replaces them, keeping the
    // order of the given list by adding each element's row position after clearing.
    LinkView links = row.getLinkList(INDEX_CHOICES);
    if (value != null) {
      links.clear();
      for (RealmObject linkedObject : value) {
        links.add(linkedObject.row.getIndex());
      }
    }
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
  public String getImage() {
    realm.checkIfValid();
    return row.getString(INDEX_IMAGE);
  }

  @Override
  public void setImage(String value) {
    realm.checkIfValid();
    row.setString(INDEX_IMAGE, value);
  }

  @Override
  public int getVersion() {
    realm.checkIfValid();
    // The column is a 64-bit integer but the property is an int, so the stored value is narrowed;
    // for example a stored 4294967297 reads back as 1.
    return (int) row.getLong(INDEX_VERSION);
  }

  @Override
  public void setVersion(int value) {
    realm.checkIfValid();
    row.setLong(INDEX_VERSION, value);
  }

  @Override
  public boolean isReadOnly() {
    realm.checkIfValid();
    return row.getBoolean(INDEX_READONLY);
  }

  @Override
  public void setReadOnly(boolean value) {
    realm.checkIfValid();
    row.setBoolean(INDEX_READONLY, value);
  }

  @Override
  public boolean getCreatedOnMobile() {
    realm.checkIfValid();
    return row.getBoolean(INDEX_CREATEDONMOBILE);
  }

  @Override
  public void setCreatedOnMobile(boolean value) {
    realm.checkIfValid();
    row.setBoolean(INDEX_CREATEDONMOBILE, value);
  }

  /**
   * Creates the table with its 21 columns only when it does not exist yet; an existing table is
   * returned as is, without comparing its schema, which is validateTable's job.
   */
  public static Table initTable(ImplicitTransaction transaction) {
    if (!transaction.hasTable("class_RealmQuestion")) {
      Table table = transaction.getTable("class_RealmQuestion");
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
      // A link column needs its target table when it is added, so the RealmUser table is created
      // first if missing; the same is done below for RealmFolder and RealmChoice.
      if (!transaction.hasTable("class_RealmUser")) {
        RealmUserRealmProxy.initTable(transaction);
      }
      table.addColumnLink(ColumnType.LINK, "user", transaction.getTable("class_RealmUser"));
      table.addColumn(ColumnType.STRING, "folderMongoId");
      if (!transaction.hasTable("class_RealmFolder")) {
        RealmFolderRealmProxy.initTable(transaction);
      }
      table.addColumnLink(ColumnType.LINK, "folder", transaction.getTable("class_RealmFolder"));
      if (!transaction.hasTable("class_RealmChoice")) {
        RealmChoiceRealmProxy.initTable(transaction);
      }
      // LINK_LIST makes "choices" an ordered list of RealmChoice row links, while "user" and
      // "folder" are single links.
      table.addColumnLink(ColumnType.LINK_LIST, "choices", transaction.getTable("class_RealmChoice"));
      table.addColumn(ColumnType.STRING, "body");
      table.addColumn(ColumnType.STRING, "image");
      table.addColumn(ColumnType.INTEGER, "version");
      table.addColumn(ColumnType.BOOLEAN, "readOnly");
      table.addColumn(ColumnType.BOOLEAN, "createdOnMobile");
      // The search index is added before uuid becomes the primary key, and validateTable later
      // demands both on that column.
      table.addSearchIndex(table.getColumnIndex("uuid"));
      table.setPrimaryKey("uuid");
      return table;
    }
    return transaction.getTable("class_RealmQuestion");
  }

  /**
   * Each mismatch throws RealmMigrationNeededException with the Realm path, so an opened file
   * whose table does not match this model is rejected rather than read with wrong column
   * positions.
   */
  public static void validateTable(ImplicitTransaction transaction) {
    if (!transaction.hasTable("class_RealmQuestion")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "The RealmQuestion class is missing from the schema for this Realm.");
    }
    Table table = transaction.getTable("class_RealmQuestion");
    // The count is checked first so that the loop below, which reads exactly 21 columns by
    // position, cannot run past the end of a smaller table.
    if (table.getColumnCount() != 21) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 21 but was " + table.getColumnCount());
    }
    Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
    // Collects each column's name and type so the later checks can ask by name; a table with the
    // right count but a renamed column is caught by the name lookups below.
    for (long i = 0; i < 21; i++) {
      columnTypes.put(table.getColumnName(i), table.getColumnType(i));
    }

    // Replaced wholesale on each call, so the map always reflects the table from the most recent
    // validation.
    columnIndices = new HashMap<String, Long>();
    for (String fieldName : getFieldNames()) {
      long index = table.getColumnIndex(fieldName);
      // getColumnIndex returns -1 for an unknown name, which is the signal for a missing field
      // here.
      if (index == -1) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type RealmQuestion");
      }
      columnIndices.put(fieldName, index);
    }
    // The static indices are set before the type checks finish, so if a later check throws, these
    // may already hold positions from the rejected table.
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
    INDEX_FOLDERMONGOID = table.getColumnIndex("folderMongoId");
    INDEX_FOLDER = table.getColumnIndex("folder");
    INDEX_CHOICES = table.getColumnIndex("choices");
    INDEX_BODY = table.getColumnIndex("body");
    INDEX_IMAGE = table.getColumnIndex("image");
    INDEX_VERSION = table.getColumnIndex("version");
    INDEX_READONLY = table.getColumnIndex("readOnly");
    INDEX_CREATEDONMOBILE = table.getColumnIndex("createdOnMobile");

    if (!columnTypes.containsKey("uuid")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'uuid'");
    }
    // uuid must be a string column, be the table's primary key, and carry a search index; the
    // lookups by uuid in createOrUpdateUsingJsonObject and copyOrUpdate depend on that key.
    if (columnTypes.get("uuid") != ColumnType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'uuid'");
    }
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
    // For a link column the type alone is not enough: the target table must exist and
    // getLinkTarget on the column must report the same schema as that table.
    if (!transaction.hasTable("class_RealmUser")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmUser' for field 'user'");
    }
    Table table_RealmUser = transaction.getTable("class_RealmUser");
    if (!table.getLinkTarget(INDEX_USER).hasSameSchema(table_RealmUser)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'user': '" + table.getLinkTarget(INDEX_USER).getName() + "' expected - was '" + table_RealmUser.getName() + "'");
    }
    if (!columnTypes.containsKey("folderMongoId")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'folderMongoId'");
    }
    if (columnTypes.get("folderMongoId") != ColumnType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'folderMongoId'");
    }
    if (!columnTypes.containsKey("folder")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'folder'");
    }
    if (columnTypes.get("folder") != ColumnType.LINK) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmFolder' for field 'folder'");
    }
    if (!transaction.hasTable("class_RealmFolder")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmFolder' for field 'folder'");
    }
    Table table_RealmFolder = transaction.getTable("class_RealmFolder");
    if (!table.getLinkTarget(INDEX_FOLDER).hasSameSchema(table_RealmFolder)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'folder': '" + table.getLinkTarget(INDEX_FOLDER).getName() + "' expected - was '" + table_RealmFolder.getName() + "'");
    }
    if (!columnTypes.containsKey("choices")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'choices'");
    }
    // choices must be a list of links, not a single link, and the same target-schema check as for
    // user and folder follows.
    if (columnTypes.get("choices") != ColumnType.LINK_LIST) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmChoice' for field 'choices'");
    }
    if (!transaction.hasTable("class_RealmChoice")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmChoice' for field 'choices'");
    }
    Table table_RealmChoice = transaction.getTable("class_RealmChoice");
    if (!table.getLinkTarget(INDEX_CHOICES).hasSameSchema(table_RealmChoice)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'choices': '" + table.getLinkTarget(INDEX_CHOICES).getName() + "' expected - was '" + table_RealmChoice.getName() + "'");
    }
    if (!columnTypes.containsKey("body")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'body'");
    }
    if (columnTypes.get("body") != ColumnType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'body'");
    }
    if (!columnTypes.containsKey("image")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'image'");
    }
    if (columnTypes.get("image") != ColumnType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'image'");
    }
    if (!columnTypes.containsKey("version")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'version'");
    }
    if (columnTypes.get("version") != ColumnType.INTEGER) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'version'");
    }
    if (!columnTypes.containsKey("readOnly")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'readOnly'");
    }
    if (columnTypes.get("readOnly") != ColumnType.BOOLEAN) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'readOnly'");
    }
    if (!columnTypes.containsKey("createdOnMobile")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'createdOnMobile'");
    }
    if (columnTypes.get("createdOnMobile") != ColumnType.BOOLEAN) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'createdOnMobile'");
    }
  }

  /**
   * Same name that initTable and validateTable use.
   */
  public static String getTableName() {
    return "class_RealmQuestion";
  }

  /**
   * Returns the unmodifiable list, so callers cannot change the field set that validateTable
   * checks against.
   */
  public static List<String> getFieldNames() {
    return FIELD_NAMES;
  }

  public static Map<String,Long> getColumnIndices() {
    return columnIndices;
  }

  /**
   * Fills a RealmQuestion from a JSON object. A key that is absent or JSON null is skipped,
   * because JSONObject.isNull is true in both cases, so on an update such fields keep their stored
   * values.
   */
  @SuppressWarnings("cast")
  public static RealmQuestion createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
      throws JSONException {
    RealmQuestion obj = null;
    // With update set and a non-null uuid, a stored row with that uuid is reused by wrapping it in
    // a new proxy; otherwise, or when no row matches, a new object is created.
    if (update) {
      Table table = realm.getTable(RealmQuestion.class);
      long pkColumnIndex = table.getPrimaryKey();
      if (!json.isNull("uuid")) {
        long rowIndex = table.findFirstString(pkColumnIndex, json.getString("uuid"));
        // findFirstString returns -1 when no row has the key, which leaves obj null and sends
        // control to the create branch.
        if (rowIndex != -1L) {
          obj = new RealmQuestionRealmProxy();
          obj.realm = realm;
          obj.row = table.getUncheckedRow(rowIndex);
        }
      }
    }
    // This branch is also taken when update is true but the JSON has no uuid.
    if (obj == null) {
      obj = realm.createObject(RealmQuestion.class);
    }
    // When an existing row was found this writes back the same uuid; on a new object it sets the
    // key from the JSON.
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
    // The nested object is itself created or updated through RealmUserRealmProxy with the same
    // update flag, then linked by row position.
    if (!json.isNull("user")) {
      RealmUser userObj = RealmUserRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("user"), update);
      obj.setUser(userObj);
    }
    if (!json.isNull("folderMongoId")) {
      obj.setFolderMongoId((String) json.getString("folderMongoId"));
    }
    if (!json.isNull("folder")) {
      RealmFolder folderObj = RealmFolderRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("folder"), update);
      obj.setFolder(folderObj);
    }
    // A present choices array replaces the whole list: the links are cleared, then each element is
    // created or updated through RealmChoiceRealmProxy and appended in array order, so an empty
    // array leaves the question with no choices.
    if (!json.isNull("choices")) {
      obj.getChoices().clear();
      JSONArray array = json.getJSONArray("choices");
      for (int i = 0; i < array.length(); i++) {
        RealmChoice item = RealmChoiceRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
        obj.getChoices().add(item);
      }
    }
    if (!json.isNull("body")) {
      obj.setBody((String) json.getString("body"));
    }
    if (!json.isNull("image")) {
      obj.setImage((String) json.getString("image"));
    }
    if (!json.isNull("version")) {
      obj.setVersion((int) json.getInt("version"));
    }
    if (!json.isNull("readOnly")) {
      obj.setReadOnly((boolean) json.getBoolean("readOnly"));
    }
    if (!json.isNull("createdOnMobile")) {
      obj.setCreatedOnMobile((boolean) json.getBoolean("createdOnMobile"));
    }
    return obj;
  }

  /**
   * Always creates a new object, with no primary-key lookup, then reads one JSON object from the
   * stream and sets each field whose name it recognises.
   */
  @SuppressWarnings("cast")
  public static RealmQuestion createUsingJsonStream(Realm realm, JsonReader reader)
      throws IOException {
    RealmQuestion obj = realm.createObject(RealmQuestion.class);
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      // The peek test makes a JSON null for a known name fall through to the final else, where
      // skipValue consumes the null and the column keeps its current value.
      if (name.equals("uuid") && reader.peek() != JsonToken.NULL) {
        obj.setUuid((String) reader.nextString());
      } else if (name.equals("mongoId") && reader.peek() != JsonToken.NULL) {
        obj.setMongoId((String) reader.nextString());
      } else if (name.equals("archived") && reader.peek() != JsonToken.NULL) {
        obj.setArchived((boolean) reader.nextBoolean());
      } else if (name.equals("deleted") && reader.peek() != JsonToken.NULL) {
        obj.setDeleted((boolean) reader.nextBoolean());
      } else if (name.equals("localChanges") && reader.peek() != JsonToken.NULL) {
        obj.setLocalChanges((boolean) reader.nextBoolean());
      } else if (name.equals("created") && reader.peek() != JsonToken.NULL) {
        obj.setCreated((long) reader.nextLong());
      } else if (name.equals("modified") && reader.peek() != JsonToken.NULL) {
        obj.setModified((long) reader.nextLong());
      } else if (name.equals("userCreated") && reader.peek() != JsonToken.NULL) {
        obj.setUserCreated((long) reader.nextLong());
      } else if (name.equals("clientModified") && reader.peek() != JsonToken.NULL) {
        obj.setClientModified((long) reader.nextLong());
      } else if (name.equals("lastUsed") && reader.peek() != JsonToken.NULL) {
        obj.setLastUsed((long) reader.nextLong());
      } else if (name.equals("lastSynced") && reader.peek() != JsonToken.NULL) {
        obj.setLastSynced((long) reader.nextLong());
      } else if (name.equals("userMongoId") && reader.peek() != JsonToken.NULL) {
        obj.setUserMongoId((String) reader.nextString());
      } else if (name.equals("user") && reader.peek() != JsonToken.NULL) {
        RealmUser userObj = RealmUserRealmProxy.createUsingJsonStream(realm, reader);
        obj.setUser(userObj);
      } else if (name.equals("folderMongoId") && reader.peek() != JsonToken.NULL) {
        obj.setFolderMongoId((String) reader.nextString());
      } else if (name.equals("folder") && reader.peek() != JsonToken.NULL) {
        RealmFolder folderObj = RealmFolderRealmProxy.createUsingJsonStream(realm, reader);
        obj.setFolder(folderObj);
      } else if (name.equals("choices") && reader.peek() != JsonToken.NULL) {
        // Each element of the array is read as a nested object by
        // RealmChoiceRealmProxy.createUsingJsonStream and appended in stream order.
        reader.beginArray();
        while (reader.hasNext()) {
          RealmChoice item = RealmChoiceRealmProxy.createUsingJsonStream(realm, reader);
          obj.getChoices().add(item);
        }
        reader.endArray();
      } else if (name.equals("body") && reader.peek() != JsonToken.NULL) {
        obj.setBody((String) reader.nextString());
      } else if (name.equals("image") && reader.peek() != JsonToken.NULL) {
        obj.setImage((String) reader.nextString());
      } else if (name.equals("version") && reader.peek() != JsonToken.NULL) {
        obj.setVersion((int) reader.nextInt());
      } else if (name.equals("readOnly") && reader.peek() != JsonToken.NULL) {
        obj.setReadOnly((boolean) reader.nextBoolean());
      } else if (name.equals("createdOnMobile") && reader.peek() != JsonToken.NULL) {
        obj.setCreatedOnMobile((boolean) reader.nextBoolean());
      } else {
        // Unknown names and null values are consumed here so the reader stays positioned at the
        // next name; without this, the next nextName call would fail.
        reader.skipValue();
      }
    }
    reader.endObject();
    return obj;
  }

  /**
   * Returns a stored RealmQuestion in the given Realm that matches the given object. The cache
   * maps source objects to stored ones and is shared through all nested calls so that an object
   * reached twice is stored once.
   */
  public static RealmQuestion copyOrUpdate(Realm realm, RealmQuestion object, boolean update,
      Map<RealmObject,RealmObjectProxy> cache) {
    // An object already held by a Realm with the same path is returned unchanged, with nothing
    // copied and no cache entry added.
    if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
      return object;
    }
    RealmQuestion realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.getTable(RealmQuestion.class);
      long pkColumnIndex = table.getPrimaryKey();
      // The update path needs the primary key to search by, so a null uuid is rejected with
      // IllegalArgumentException before any lookup.
      if (object.getUuid() == null) {
        throw new IllegalArgumentException("Primary key value must not be null.");
      }
      long rowIndex = table.findFirstString(pkColumnIndex, object.getUuid());
      if (rowIndex != -1L) {
        realmObject = new RealmQuestionRealmProxy();
        realmObject.realm = realm;
        realmObject.row = table.getUncheckedRow(rowIndex);
        // The existing row is cached before update runs, so any nested reference back to this
        // source object resolves to this row rather than starting another copy.
        cache.put(object, (RealmObjectProxy) realmObject);
      } else {
        // No stored row has this uuid, so the object is copied as new; copy still receives the
        // original update flag, so nested objects may still be matched and updated.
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
   * Creates a new row keyed by the source's uuid and copies every field into it, copying or
   * reusing linked objects through the cache.
   */
  public static RealmQuestion copy(Realm realm, RealmQuestion newObject, boolean update,
      Map<RealmObject,RealmObjectProxy> cache) {
    RealmQuestion realmObject = realm.createObject(RealmQuestion.class, newObject.getUuid());
    // Caching before the links are copied means a link chain that leads back to newObject reuses
    // this row instead of recursing without end.
    cache.put(newObject, (RealmObjectProxy) realmObject);
    // Null strings are stored as "", so for example a source with a null body reads back as an
    // empty string, not null.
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
    realmObject.setUserMongoId(newObject.getUserMongoId() != null ? newObject.getUserMongoId() : "");
    // A cached stored object is reused; otherwise the linked user goes through
    // RealmUserRealmProxy.copyOrUpdate. A null user leaves the new row's link as created.
    RealmUser userObj = newObject.getUser();
    if (userObj != null) {
      RealmUser cacheuser = (RealmUser) cache.get(userObj);
      if (cacheuser != null) {
        realmObject.setUser(cacheuser);
      } else {
        realmObject.setUser(RealmUserRealmProxy.copyOrUpdate(realm, userObj, update, cache));
      }
    }
    realmObject.setFolderMongoId(newObject.getFolderMongoId() != null ? newObject.getFolderMongoId() : "");
    RealmFolder folderObj = newObject.getFolder();
    if (folderObj != null) {
      RealmFolder cachefolder = (RealmFolder) cache.get(folderObj);
      if (cachefolder != null) {
        realmObject.setFolder(cachefolder);
      } else {
        realmObject.setFolder(RealmFolderRealmProxy.copyOrUpdate(realm, folderObj, update, cache));
      }
    }
    // Each source choice is matched against the cache first and appended in order, so a choice
    // already copied earlier in this call is linked again rather than stored a second time.
    RealmList<RealmChoice> choicesList = newObject.getChoices();
    if (choicesList != null) {
      RealmList<RealmChoice> choicesRealmList = realmObject.getChoices();
      for (int i = 0; i < choicesList.size(); i++) {
        RealmChoice choicesItem = choicesList.get(i);
        RealmChoice cachechoices = (RealmChoice) cache.get(choicesItem);
        if (cachechoices != null) {
          choicesRealmList.add(cachechoices);
        } else {
          choicesRealmList.add(RealmChoiceRealmProxy.copyOrUpdate(realm, choicesList.get(i), update, cache));
        }
      }
    }
    realmObject.setBody(newObject.getBody() != null ? newObject.getBody() : "");
    realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
    realmObject.setVersion(newObject.getVersion());
    realmObject.setReadOnly(newObject.isReadOnly());
    realmObject.setCreatedOnMobile(newObject.getCreatedOnMobile());
    return realmObject;
  }

  /**
   * Overwrites every field of an existing stored row with the source's values, except uuid, which
   * is the key this row was found by and stays unchanged.
   */
  static RealmQuestion update(Realm realm, RealmQuestion realmObject, RealmQuestion newObject, Map<RealmObject, RealmObjectProxy> cache) {
    // As in copy, null strings are stored as "".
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
    realmObject.setUserMongoId(newObject.getUserMongoId() != null ? newObject.getUserMongoId() : "");
    RealmUser userObj = newObject.getUser();
    if (userObj != null) {
      RealmUser cacheuser = (RealmUser) cache.get(userObj);
      if (cacheuser != null) {
        realmObject.setUser(cacheuser);
      } else {
        // Nested objects are always copied or updated with update set to true here, whatever flag
        // the caller of copyOrUpdate passed.
        realmObject.setUser(RealmUserRealmProxy.copyOrUpdate(realm, userObj, true, cache));
      }
    } else {
      // Unlike copy, a null user on the source clears the stored link, so after update the row
      // mirrors the source exactly; the folder is handled the same way.
      realmObject.setUser(null);
    }
    realmObject.setFolderMongoId(newObject.getFolderMongoId() != null ? newObject.getFolderMongoId() : "");
    RealmFolder folderObj = newObject.getFolder();
    if (folderObj != null) {
      RealmFolder cachefolder = (RealmFolder) cache.get(folderObj);
      if (cachefolder != null) {
        realmObject.setFolder(cachefolder);
      } else {
        realmObject.setFolder(RealmFolderRealmProxy.copyOrUpdate(realm, folderObj, true, cache));
      }
    } else {
      realmObject.setFolder(null);
    }
    RealmList<RealmChoice> choicesList = newObject.getChoices();
    RealmList<RealmChoice> choicesRealmList = realmObject.getChoices();
    // The stored list is always emptied first, so a null or empty source list leaves the question
    // with no choices, and otherwise the result holds exactly the source's choices in source
    // order.
    choicesRealmList.clear();
    if (choicesList != null) {
      for (int i = 0; i < choicesList.size(); i++) {
        RealmChoice choicesItem = choicesList.get(i);
        RealmChoice cachechoices = (RealmChoice) cache.get(choicesItem);
        if (cachechoices != null) {
          choicesRealmList.add(cachechoices);
        } else {
          choicesRealmList.add(RealmChoiceRealmProxy.copyOrUpdate(realm, choicesList.get(i), true, cache));
        }
      }
    }
    realmObject.setBody(newObject.getBody() != null ? newObject.getBody() : "");
    realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
    realmObject.setVersion(newObject.getVersion());
    realmObject.setReadOnly(newObject.isReadOnly());
    realmObject.setCreatedOnMobile(newObject.getCreatedOnMobile());
    return realmObject;
  }

  /**
   * Returns "Invalid object" when the object is no longer valid; otherwise lists each field as
   * {name:value}, joined by commas, between "RealmQuestion = [" and "]".
   */
  @Override
  public String toString() {
    if (!isValid()) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("RealmQuestion = [");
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
    // Linked objects are shown only by their type name or "null", not expanded, which keeps the
    // output short and avoids following links.
    stringBuilder.append(getUser() != null ? "RealmUser" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{folderMongoId:");
    stringBuilder.append(getFolderMongoId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{folder:");
    stringBuilder.append(getFolder() != null ? "RealmFolder" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{choices:");
    // The list is shown by size only; a question with three choices prints
    // {choices:RealmList<RealmChoice>[3]}.
    stringBuilder.append("RealmList<RealmChoice>[").append(getChoices().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{body:");
    stringBuilder.append(getBody());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{image:");
    stringBuilder.append(getImage());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{version:");
    stringBuilder.append(getVersion());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{readOnly:");
    stringBuilder.append(isReadOnly());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{createdOnMobile:");
    stringBuilder.append(getCreatedOnMobile());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Hashes the storage location, not the field values: Realm file path, table name and row
   * position, each folded in with the usual 31 * result step starting from 17.
   */
  @Override
  public int hashCode() {
    String realmName = realm.getPath();
    String tableName = row.getTable().getName();
    long rowIndex = row.getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit row position into an int by XORing its high half into its low half; for row
    // position 5 the high half is 0, so the term is 5.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Two proxies are equal only when both are this exact class and point at the same row position
   * of the same table in Realm files with the same path; field values are never compared.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass is compared rather than using instanceof, so a plain RealmQuestion is never equal
    // to a proxy even if it holds the same values.
    if (o == null || getClass() != o.getClass()) return false;
    RealmQuestionRealmProxy aRealmQuestion = (RealmQuestionRealmProxy)o;

    String path = realm.getPath();
    String otherPath = aRealmQuestion.realm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = row.getTable().getName();
    String otherTableName = aRealmQuestion.row.getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // Path and table name have already matched, so the row position alone decides the result.
    if (row.getIndex() != aRealmQuestion.row.getIndex()) return false;

    return true;
  }

}
