/*
 * Wraps Realm entities that are kept in sync with a server, where each entity is identified
 * locally by a uuid and remotely by a mongoId. Static helpers find, create or wrap entities and
 * pick the concrete wrapper class for an entity type, building it by reflection. sync and
 * syncChildren start Android services through intents, and performSync then sends a POST, GET, PUT
 * or DELETE whose response handleSyncResult merges into Realm. Merging compares clientModified
 * stamps: a newer remote copy overwrites local fields, while a newer local copy can start a
 * background PUT, and remote child arrays are reconciled against local child collections. Local
 * edits stamp clientModified and a localChanges flag inside Realm transactions held by the caller,
 * and a syncing flag in the wrapper's extras stops a second sync from starting.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmStudent;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.stash.ExtrasStash;
import com.ralvibex.client.android.models.stash.SyncableExtras;
import com.ralvibex.client.android.models.ui.Syncable;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.models.util.RalvibexDateUtils;
import com.ralvibex.client.android.net.ChildrenSyncService;
import com.ralvibex.client.android.net.EntitySyncService;
import com.ralvibex.client.android.net.SyncService;
import com.ralvibex.client.android.net.UnknownEntitySyncService;
import com.ralvibex.client.android.utils.Filter;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncableWrapper extends SaveableWrapper implements Syncable {

  private static final int ONE_DAY_MILLIS = 86400000;
  private static final int ONE_MILLISECOND = 1;

  public static final String TAG = "SyncableWrapper";

  /**
   * Supplies a SyncableExtras when no extras exist yet, so getExtras can cast the stored extras to
   * SyncableExtras.
   */
  private static ExtrasStash.ExtrasFactory extrasFactory = new ExtrasStash.ExtrasFactory() {
    @Override
    public ExtrasStash.Extras build() {
      return new SyncableExtras();
    }
  };

  /**
   * True only for entities that are neither deleted nor archived, for use as a Filter predicate
   * over RealmSyncable lists.
   */
  protected static Filter.Predicate<RealmSyncable> isNotDeletedOrArchived = new Filter.Predicate<RealmSyncable>() {
    @Override
    public boolean apply(RealmSyncable realmSyncable) {
      return !realmSyncable.isDeleted() && !realmSyncable.isArchived();
    }
  };

  protected static Boolean mongoIdEquals(RealmSyncable entity, String mongoId) {
    return entity.getMongoId().equals(mongoId);
  }

  protected Boolean hasMongoId() {
    return hasMongoId(getEntity());
  }

  protected static Boolean hasMongoId(RealmSyncable entity) {
    return isMongoIdValid(entity.getMongoId());
  }

  /**
   * A mongoId counts as valid only when it is non-null and non-empty, and every lookup by mongoId
   * in this class checks this first.
   */
  public static Boolean isMongoIdValid(String mongoId) {
    return mongoId != null && !mongoId.isEmpty();
  }

  /**
   * Merges unconditionally, with no timestamp comparison: the fields are overwritten from the JSON
   * and the parent link is set when a parent is given. Because findOrCreateByMongoId may create an
   * entity, the caller must hold an open transaction.
   */
  public static <T extends RealmObject & RealmSyncable> SyncableWrapper createEntityFromMigrationAndWrap(Class<T> clazz, JSONObject entityJSONObject, Realm realm, String parentLinkName, SyncableWrapper parentWrapper) {
    SyncableWrapper entityWrapper = findOrCreateByMongoId(clazz, getMongoIdFromJSONObjectGuarded(entityJSONObject), realm);
    entityWrapper.updateFieldsFromJSONObject(entityJSONObject);
    if (parentWrapper != null) {
      entityWrapper.setParentMongoEntityByLinkName(parentLinkName, parentWrapper.getEntity());
    }
    return entityWrapper;
  }

  /**
   * Returns the first entity whose mongoId field matches, or null when none does.
   */
  public static <T extends RealmObject & RealmSyncable> T getByMongoIdGuarded(Class<T> clazz, String mongoId, Realm realm) {
    return realm.where(clazz).equalTo("mongoId", mongoId).findFirst();
  }

  /**
   * Finds children whose foreign-key field, named by mongoForeignKeyName, holds the given parent
   * mongoId.
   */
  private static <T extends RealmObject & RealmSaveable> RealmResults<T> getByMongoForeignKeyGuarded(Class<T> clazz, String mongoForeignKeyName, String mongoId, Realm realm) {
    return realm.where(clazz).equalTo(mongoForeignKeyName, mongoId).findAll();
  }

  // in transaction
  private static <T extends RealmObject & RealmSyncable> SyncableWrapper createEntityWithMongoIdAndWrap(Class<T> clazz, String mongoId, Realm realm) {
    // The Realm-taking constructor of the chosen wrapper is used, and the mongoId is then stamped
    // on the entity that wrapper exposes. Any reflection failure or unmapped type becomes a
    // RuntimeException.
    SyncableWrapper wrapper;
    try {
      wrapper = getWrapperClassForEntityType(clazz).getConstructor(Realm.class).newInstance(realm);
      wrapper.getEntity().setMongoId(mongoId);
    } catch (Exception wtf) {
      throw new RuntimeException("7 years of bad luck! entityType="+clazz.toString()+" wrapperClassForEntityType="+getWrapperClassForEntityType(clazz));
    }
    return wrapper;
  }

  private static <T extends RealmObject & RealmSaveable> SaveableWrapper wrapSaveableEntity(Class<T> type, T entity) {
    SaveableWrapper wrapper;
    // Looks up the wrapper class for a saveable type and calls its constructor that takes the
    // entity. A null entity yields a null wrapper rather than an exception.
    try {
      if (entity == null) {
        wrapper = null;
      } else {
        wrapper = getWrapperClassForSaveableEntityType(type).getConstructor(type).newInstance(entity);
      }
    } catch (Exception wtf) {
      throw new RuntimeException("7 years of bad luck! entityType="+type.toString()+" wrapperClassForEntityType="+getWrapperClassForSaveableEntityType(type));
    }
    return wrapper;
  }

  public static <T extends RealmObject & RealmSyncable> SyncableWrapper wrapEntity(Class<T> type, T entity) {
    SyncableWrapper wrapper;
    // Works like wrapSaveableEntity, but the class comes from the six-way map in
    // getWrapperClassForEntityType, so any other entity type ends up in the RuntimeException.
    try {
      if (entity == null) {
        wrapper = null;
      } else {
        wrapper = getWrapperClassForEntityType(type).getConstructor(type).newInstance(entity);
      }
    } catch (Exception wtf) {
      throw new RuntimeException("7 years of bad luck! entityType="+type.toString()+" wrapperClassForEntityType="+getWrapperClassForEntityType(type));
    }
    return wrapper;
  }

  /**
   * Returns null when no entity has this uuid, because wrapEntity maps a null entity to null.
   */
  public static <T extends RealmObject & RealmSyncable> SyncableWrapper buildForUuid(Class<T> type, String uuid, Realm realm) {
    return wrapEntity(type, getByIdGuarded(type, uuid, realm));
  }

  public static <T extends RealmObject & RealmSyncable> SyncableWrapper buildForMongoId(Class<T> type, String mongoId, Realm realm) {
    // Short-circuits on an invalid mongoId so that no query runs for a null or empty id.
    return !isMongoIdValid(mongoId) ? null : wrapEntity(type, getByMongoIdGuarded(type, mongoId, realm));
  }

  /**
   * Opens its own transaction only on the create path. Realm does not allow nested transactions,
   * so the caller must not already be inside one when the entity may be missing.
   */
  public static <T extends RealmObject & RealmSyncable> SyncableWrapper findOrPlaceholdByMongoIdInTransaction(Class<T> type, String mongoId, Realm realm) {
    if (!isMongoIdValid(mongoId)) {
      return null;
    }

    T entity = getByMongoIdGuarded(type, mongoId, realm);
    if (entity != null) {
      return wrapEntity(type, entity);
    }

    realm.beginTransaction();
    SyncableWrapper placeholder = createEntityWithMongoIdAndWrap(type, mongoId, realm);
    realm.commitTransaction();
    return placeholder;
  }

  /**
   * When the mongoId is invalid, no lookup runs and a fresh entity carrying that id is created.
   * This branch must run inside a transaction.
   */
  private static <T extends RealmObject & RealmSyncable> SyncableWrapper findOrCreateByMongoId(Class<T> type, String mongoId, Realm realm) {
    T entity = isMongoIdValid(mongoId) ? getByMongoIdGuarded(type, mongoId, realm) : null;
    return entity != null ? wrapEntity(type, entity) : createEntityWithMongoIdAndWrap(type, mongoId, realm);
  }

  /**
   * Used for remote entities with no local match. allowPutSync is false, so a newer local copy
   * found here never starts a PUT, and a broadcast is sent only when the merge changed something.
   */
  private static <T extends RealmObject & RealmSyncable> SyncableWrapper findOrCreateAndUpdateByJSONObject(Class<T> type, JSONObject entityJSONObject, Context applicationContext, Realm realm, SyncableWrapper... parentWrappers) {
    SyncableWrapper entityWrapper = findOrCreateByMongoId(type, getMongoIdFromJSONObjectGuarded(entityJSONObject), realm);
    if (entityWrapper.compareTimestampsAndUpdateFromJSONObject(entityJSONObject, false, applicationContext, realm, parentWrappers)) {
      entityWrapper.broadcastUpdatedEntity(applicationContext);
    }
    return entityWrapper;
  }

  @Override
  protected void init() {
    super.init();
    // The -2 sentinel makes any positive server clientModified compare as REMOTE_NEWER, so the
    // first merge of a fresh entity takes the remote fields.
    getEntity().setClientModified(-2L);
  }

  /**
   * noteLocalChange stamps clientModified with the current time and sets localChanges, so a new
   * entity is picked up by later sync decisions as unsynced. Must run inside a transaction.
   */
  protected void setNewlyCreatedDefaults() {
    getEntity().setArchived(false);
    noteLocalChange();
    updateUserCreated();
    updateLastUsed();
  }

  @Override
  protected void removeEntityFromRealm() {
    // The subclass hook runs first, while the entity is still in Realm and readable.
    prepareForRemovalFromRealm();
    super.removeEntityFromRealm();
  }

  protected void prepareForRemovalFromRealm() {
    // can be overridden in subclasses
  }

  @Override // Syncable interface method
  public void markDeletedInTransaction(Realm realm) {
    realm.beginTransaction();
    markDeleted();
    realm.commitTransaction();
  }

  // called in a transaction
  private void markDeleted() {
    getEntity().setDeleted(true);
    noteLocalChange();
  }

  @Override // Syncable interface method
  public void archiveInTransaction(Realm realm) {
    realm.beginTransaction();
    archive();
    realm.commitTransaction();
  }

  // called in a transaction
  private void archive() {
    getEntity().setArchived(true);
    noteLocalChange();
  }

  @Override // Syncable interface method
  public boolean isArchived() {
    return getEntity().isArchived();
  }

  @Override
  public long getUserCreated() {
    return getEntity().getUserCreated();
  }

  @Override // Syncable interface method
  public String getMongoId() {
    return getEntity().getMongoId();
  }

  // called in a transaction
  protected void noteLocalChange() {
    // Every local mutation should go through here so the clientModified comparison in
    // compareClientModifiedsWithJSONObject sees local data as newer than the last server copy.
    updateClientModified();
    getEntity().setLocalChanges(true);
  }

  // called in a transaction
  protected void updateClientModified() {
    getEntity().setClientModified(new Date().getTime());
  }

  // called in a transaction. moves clientModified back by one millisecond
  public void decrementClientModified() {
    // For example, a local stamp of 1000 becomes 999, so a server copy stamped 1000 then compares
    // as REMOTE_NEWER rather than EQUAL.
    getEntity().setClientModified(getEntity().getClientModified() - ONE_MILLISECOND);
  }

  // called in a transaction
  protected void updateUserCreated() {
    getEntity().setUserCreated(new Date().getTime());
  }

  @Override // Syncable interface method
  public void updateLastUsedInTransaction(Realm realm) {
    realm.beginTransaction();
    updateLastUsed();
    realm.commitTransaction();
  }

  /**
   * Writes to the entity and so needs an open transaction; setNewlyCreatedDefaults and
   * updateLastUsedInTransaction supply one.
   */
  private void updateLastUsed() {
    getEntity().setLastUsed(new Date().getTime());
  }

  // called in a transaction
  private void updateLastSynced() {
    // Its value is what syncIfNotSyncedSince compares against its start argument.
    getEntity().setLastSynced(new Date().getTime());
  }

  @Override
  protected SyncableExtras getExtras() {
    // getExtras(extrasFactory) builds a SyncableExtras when none exists yet, which is why this
    // cast holds.
    return (SyncableExtras) getExtras(extrasFactory);
  }

  // realm object methods

  protected JSONObject buildJSONObjectForPost() {
    JSONObject entityJSONObject = buildJSONObject();
    // the uuid is only sent when posting
    try {
      // A JSONException here is swallowed, leaving the object as buildJSONObject produced it.
      entityJSONObject.put("uuid", getEntity().getUuid());
    } catch (JSONException e) {}
    return entityJSONObject;
  }

  /**
   * Serialises mongoId as "id", the archived flag and the four date fields. Each date is written
   * only when the date helper accepts it, and a JSONException stops further puts without failing
   * the call.
   */
  protected JSONObject buildJSONObject() {
    RealmSyncable entity = getEntity();
    JSONObject entityJSONObject = new JSONObject();
    try {
      entityJSONObject.put("id", entity.getMongoId());
      entityJSONObject.put("archived", entity.isArchived());
      RalvibexDateUtils.putLongDateInJSONIfNotNull(entityJSONObject, "created", entity.getCreated());
      RalvibexDateUtils.putLongDateInJSONIfNotNull(entityJSONObject, "modified", entity.getModified());
      RalvibexDateUtils.putLongDateInJSONIfNotNull(entityJSONObject, "userCreated", entity.getUserCreated());
      RalvibexDateUtils.putLongDateInJSONIfNotNull(entityJSONObject, "clientModified", entity.getClientModified());
    } catch (JSONException e) {}
    return entityJSONObject;
  }

  /**
   * Mirror of buildJSONObject, except that id is not read here; mongoId is handled by
   * setMongoIdFromJSONIfNeeded.
   */
  protected void updateFieldsFromJSONObject(JSONObject entityJSONObject) {
    RealmSyncable entity = getEntity();

    entity.setArchived(JSONUtils.getBooleanFromJSONGuarded(entityJSONObject, "archived", false));
    entity.setCreated(RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(entityJSONObject, "created"));
    entity.setModified(RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(entityJSONObject, "modified"));

    long userCreated = RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(entityJSONObject, "userCreated");
    // Falls back to created when the parsed value is not positive. For example, userCreated 0 and
    // created 5000 store 5000.
    entity.setUserCreated((userCreated > 0) ? userCreated : entity.getCreated());

    long clientModified = RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(entityJSONObject, "clientModified");
    // The same fallback applies to clientModified, so a record without that stamp takes its
    // created time as its modification stamp for later comparisons.
    entity.setClientModified((clientModified > 0) ? clientModified : entity.getCreated());
  }

  private Boolean setMongoIdFromJSONIfNeeded(JSONObject entityJSONObject, Realm realm) {
    // A missing mongoId means the entity was never posted, so a returned true tells
    // compareTimestampsAndUpdateFromJSONObject that this response is the result of a POST.
    if (!hasMongoId()) {
      setMongoIdFromJSONObject(entityJSONObject);
      // it might as well get children's mongoForeignKeys up to date as well
      updateChildrensMongoForeignKeys(realm);
      return true;
    }
    return false;
  }

  // called in a transaction
  private void setMongoIdFromJSONObject(JSONObject entityJSONObject) {
    // Throws when the JSON carries no valid id, so a response without an id never leaves the
    // entity looking posted with an empty id.
    getEntity().setMongoId(getMongoIdFromJSONObjectGuarded(entityJSONObject));
    if (!hasMongoId()) throw new RuntimeException("hmmm");
  }

  private static String getMongoIdFromJSONObjectGuarded(JSONObject entityJSONObject) {
    return JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "id");
  }

  // syncable children
  protected void updateSyncableChildrenFromEntityJSONObject(JSONObject entityJSONObject, Context applicationContext, Realm r) {
    return;
  }

  /**
   * Subclasses return true to refresh non-syncable children on every merge, not only when the
   * remote copy is newer or just posted.
   */
  protected Boolean alwaysUpdateNonSyncableChildren() {
    return false;
  }

  protected void updateNonSyncableChildrenFromJSONObject(JSONObject entityJSONObject, Context applicationContext, Realm realm) {
    return;
  }

  // true if no child collection contains any entity
  private Boolean hasNoSyncableChildren(Realm realm) {
    for (RealmRelation relation : getChildRelations() != null ? getChildRelations().values() : new ArrayList<RealmRelation>()) {
      if (getChildCollection(relation.childType, relation.collectionName, realm).size() > 0) {
        return false;
      }
    }
    return true;
  }

  // in transaction
  private void updateChildrensLinks(Realm realm) {
    // When getChildRelations is null, each loop in this class iterates an empty list and does
    // nothing.
    for (RealmRelation relation : getChildRelations() != null ? getChildRelations().values() : new ArrayList<RealmRelation>()) {
      findAndLinkUnlinkedChildren(relation.childType, relation, realm);
    }
  }

  // in transaction
  private <T extends RealmObject & RealmSaveable> void findAndLinkUnlinkedChildren(Class<T> type, RealmRelation relation, Realm realm) {
    // Children that only carry this entity's mongoId as a foreign key, for example children merged
    // before this parent existed locally, get their Realm link set to this entity.
    RealmResults<T> linkedMongoResults = getByMongoForeignKeyGuarded(type, relation.mongoForeignKeyName, this.getEntity().getMongoId(), realm);
    for (T linked : getArrayFromRealmResults(type, linkedMongoResults)) {
      SaveableWrapper linkedWrapper = wrapSaveableEntity(type, linked);
      linkedWrapper.setParentMongoEntityByLinkName(relation.linkName, getEntity());
    }
  }

  // in transaction
  private void updateChildrensMongoForeignKeys(Realm realm) {
    for (RealmRelation relation : getChildRelations() != null ? getChildRelations().values() : new ArrayList<RealmRelation>()) {
      updateChildrensMongoForeignKeysForRelation(relation.childType, relation, realm);
    }
  }

  // in transaction
  private <T extends RealmObject & RealmSaveable> void updateChildrensMongoForeignKeysForRelation(Class<T> rowType, RealmRelation relation, Realm realm) {
    // The reverse of findAndLinkUnlinkedChildren: children already linked through the collection
    // receive this entity's mongoId as their foreign key, which matters just after a POST assigns
    // the id.
    RealmResults<T> childResults = getChildCollection(rowType, relation.collectionName, realm);
    if (childResults != null) {
      for (T child : getArrayFromRealmResults(rowType, childResults)) {
        SaveableWrapper childWrapper = wrapSaveableEntity(rowType, child);
        childWrapper.setMongoForeignKey(relation.linkName, getMongoId());
      }
    }
  }

  // in transaction. updates from the remote JSON if it is newer, and starts a put sync if ours is newer and puts are allowed.
  // returns true if anything local was changed
  private Boolean compareTimestampsAndUpdateFromJSONObject(JSONObject entityJSONObject, Boolean allowPutSync, Context applicationContext, Realm realm, SyncableWrapper... parentWrappers) {

    // Trace for a POST response: setMongoIdFromJSONIfNeeded returns true. If the server echoes the
    // local clientModified, the result is EQUAL, so the fields and non-syncable children are still
    // refreshed from the response.
    Boolean returnChanged = false;
    // posting succeeded if this object had no mongoId
    // and we've just set it from the remote json object
    Boolean justPosted = false;

    // need to set up this object's mongoId and foreignKeys before trying
    // to sync anything based on checking timestamps
    if (setMongoIdFromJSONIfNeeded(entityJSONObject, realm)) {
      justPosted = true;
      returnChanged = true;
    }

    // The comparison is taken after the mongoId step and is used by every branch below, so all
    // branches see the same result.
    TimestampComparison comparison = compareClientModifiedsWithJSONObject(entityJSONObject);

    // localChanges is cleared only when the server is at least as new. A LOCAL_NEWER entity keeps
    // the flag, so updateChildrenFromJSONArray will still sync it when it is missing from a remote
    // list.
    if (comparison == TimestampComparison.EQUAL || comparison == TimestampComparison.REMOTE_NEWER) {
      updateLastSynced();
      // the remote copy is at least as new as ours, so there are no unsynced local changes
      getEntity().setLocalChanges(false);
    }

    // update fields if remote is newer or if we just posted
    if (comparison == TimestampComparison.REMOTE_NEWER || (comparison == TimestampComparison.EQUAL && justPosted)) {
      updateFieldsFromJSONObject(entityJSONObject);
      returnChanged = true;
    } else if (comparison == TimestampComparison.LOCAL_NEWER) {
      // if we have a more recent timestamp than the one in the remote JSON, then
      // we need to make a put request to catch the server up to our updated data.
      if (allowPutSync) {
        runPutSyncInBackground(applicationContext);
      }
    }

    // bring the parent links in line with the mongo foreign keys
    if (updateParentLinksToMatchMongoForeignKeys(applicationContext, realm, parentWrappers)) {
      returnChanged = true;
    }

    // update non-syncable children if remote is newer, if we just posted, or if the subclass always wants it
    if ((comparison == TimestampComparison.REMOTE_NEWER || alwaysUpdateNonSyncableChildren() || (comparison == TimestampComparison.EQUAL && justPosted)) ){
      updateNonSyncableChildrenFromJSONObject(entityJSONObject, applicationContext, realm);
      returnChanged = true;
    }

    return returnChanged;
  }

  private enum TimestampComparison {
    REMOTE_NEWER,
    EQUAL,
    LOCAL_NEWER
  }

  /**
   * For example, a local stamp of 1000 against a server stamp of 1500 gives REMOTE_NEWER, 1000
   * against 1000 gives EQUAL, and 1000 against 800 gives LOCAL_NEWER.
   */
  private TimestampComparison compareClientModifiedsWithJSONObject(JSONObject entityJSONObject) {
    long modifiedTimestamp = getEntity().getClientModified();
    long modifiedTimestampServer = RalvibexDateUtils.getLongDateFromJSONObjectGuarded(entityJSONObject, "clientModified");
    return (modifiedTimestampServer > modifiedTimestamp) ? TimestampComparison.REMOTE_NEWER :
            (modifiedTimestampServer == modifiedTimestamp) ? TimestampComparison.EQUAL :
                    TimestampComparison.LOCAL_NEWER;
  }

  /**
   * Runs inside the caller's transaction. Local children found in the remote array are merged,
   * with allowPutSync true so a newer local child starts a background PUT. Unmatched local
   * children are synced individually, and remote-only entries are found or created and linked to
   * this parent.
   */
  protected <T extends RealmObject & RealmSyncable> void updateChildrenFromJSONArray(Class<T> rowType, RealmRelation relation, JSONArray jsonArray, boolean forceReconcilliation, Context applicationContext, Realm realm) {

    // it is possible given weird errors or malformed data that the endpoint returns something that isn't an array full of json objects
    if (!JSONUtils.itemsInJSONArrayAreJSONObjects(jsonArray)) {
      return;
    }

    RealmResults<T> children = getChildCollection(rowType, relation.collectionName, realm);
    // Counts children changed by a merge or newly added, so at most one children broadcast is sent
    // per call.
    int childrenChanged = 0;

    // children whose own syncable children are updated at the end
    ArrayList<SyncableWrapper> childWrappers = new ArrayList<>();

    // Keyed by mongoId. If the array holds the same id twice, the later object replaces the
    // earlier one.
    HashMap<String, JSONObject> entityJSONHashMap = getHashmapFromJSONArray(jsonArray);
    // Starts as every remote id. Each local child's id is removed in the loop, so the ids left
    // over are the remote entities that have no local child yet.
    Set<String> missingMongoIds = new HashSet<>(entityJSONHashMap.keySet());

    if (children != null) {
      for (T child : getArrayFromRealmResults(rowType, children)) {
        SyncableWrapper childWrapper = wrapEntity(rowType, child);

        // update this child from the remote data if it is in the remote list
        JSONObject correspondingEntityJSONObject = entityJSONHashMap.get(childWrapper.getEntity().getMongoId());
        if (correspondingEntityJSONObject != null) {
          if (childWrapper.compareTimestampsAndUpdateFromJSONObject(correspondingEntityJSONObject, true, applicationContext, realm, this)) {
            childrenChanged++;
          }
          // Only matched children are collected here, and their own syncable children are updated
          // after the broadcast below. Children sent to sync() are not collected.
          childWrappers.add(childWrapper);
        } else if ((!childWrapper.hasMongoId() || childWrapper.getEntity().getLocalChanges()) || forceReconcilliation) {
          // the remote list does not include this child: sync it if it was never posted,
          // has local changes, or reconciliation is forced
          childWrapper.sync(applicationContext);
        }

        // account for this child so it isn't created again below
        missingMongoIds.remove(childWrapper.getEntity().getMongoId());
      }
    }

    // find or create entities that are in the remote list but were not among the local children
    for (String uuid : missingMongoIds) {
      JSONObject correspondingEntityJSONObject = entityJSONHashMap.get(uuid);
      SyncableWrapper missingEntityWrapper = findOrCreateAndUpdateByJSONObject(rowType, correspondingEntityJSONObject, applicationContext, realm, this);
      // The entity may be new, so children that point at it only by foreign key are linked now.
      missingEntityWrapper.updateChildrensLinks(realm);
      childWrappers.add(missingEntityWrapper);
      childrenChanged++;
    }

    // tell the list to refresh itself if something was changed
    if (childrenChanged > 0) {
      broadcastUpdatedChildren(relation.collectionName, applicationContext);
    }

    // Grandchildren are processed last, after every direct child has its mongoId and parent link,
    // using the same JSON object each child was merged from.
    for (SyncableWrapper childWrapper : childWrappers) {
      JSONObject correspondingEntityJSONObject = entityJSONHashMap.get(childWrapper.getEntity().getMongoId());
      childWrapper.updateSyncableChildrenFromEntityJSONObject(correspondingEntityJSONObject, applicationContext, realm);
    }
  }

  /**
   * Entries are taken by index through the guarded getter, and items are stored under whatever id
   * string the guarded id getter returns.
   */
  private static HashMap<String, JSONObject> getHashmapFromJSONArray(JSONArray jsonArray) {
    HashMap<String, JSONObject> jsonHash = new HashMap<>();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject curEntityJSON = JSONUtils.getJSONObjectFromJSONArrayGuarded(jsonArray, i);
      jsonHash.put(getMongoIdFromJSONObjectGuarded(curEntityJSON), curEntityJSON);
    }
    return jsonHash;
  }

  // syncing

  @Override
  public void sync(Context context) {
    // if a sync is already running for this entity, don't kick off another one.
    // Several threads syncing the same entity would lead to unsafe operations on Realm.
    if (!getExtras().syncing) {
      // The flag is set before the service starts and is cleared only at the end of performSync.
      getExtras().syncing = true;
      Intent syncIntent = new Intent(context, EntitySyncService.class);
      // The service receives only the uuid and the entity class under "entity_type_key", and must
      // rebuild the wrapper from them on its own Realm.
      syncIntent.putExtra("entity_id_key", getEntity().getUuid());
      syncIntent.putExtra("entity_type_key", getEntityClass());
      context.startService(syncIntent);
    }
  }

  @Override
  public void syncIfNotSyncedSince(long start, Context context) {
    // Entities whose lastSynced is earlier than start are synced. For example, lastSynced 900 with
    // start 1000 starts a sync, while 1000 with start 1000 does not.
    if (getEntity().getLastSynced() < start) {
      sync(context);
    }
  }

  /**
   * Used when only a mongoId is known locally. The service is expected to call
   * performUnknownEntitySync with the same class and id.
   */
  protected static void syncUnknownEntity(Class<? extends RealmObject> clazz, String mongoId, Context context) {
    Intent syncIntent = new Intent(context, UnknownEntitySyncService.class);
    syncIntent.putExtra("entity_mongo_id_key", mongoId);
    syncIntent.putExtra("entity_type_key", clazz);
    context.startService(syncIntent);
  }

  /**
   * Starts ChildrenSyncService with the parent's uuid, its class and the collection name, matching
   * what performChildrenSync needs.
   */
  protected void syncChildren(String collection, Context context) {
    Intent syncIntent = new Intent(context, ChildrenSyncService.class);
    syncIntent.putExtra("entity_id_key", getEntity().getUuid());
    syncIntent.putExtra("entity_type_key", getEntityClass());
    syncIntent.putExtra("collection_name_key", collection);
    context.startService(syncIntent);
  }

  private <T extends RealmObject & RealmSyncable> void runPutSyncInBackground(final Context applicationContext) {
    // Only the uuid and class are captured, because the thread opens its own Realm and must look
    // the entity up there.
    final String uuid = getUuid();
    final Class<T> entityType = getEntityClass();
    // Passing true makes performSync send a PUT, or a DELETE if the entity is flagged deleted.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Realm threadRealm = Realm.getDefaultInstance();
        // build a wrapper on this thread's realm; the calling thread's wrapper must not be used here
        SyncableWrapper threadInstanceWrapper = SyncableWrapper.buildForUuid(entityType, uuid, threadRealm);
        // run the put sync, unless the entity was removed in the meantime
        if (threadInstanceWrapper != null) threadInstanceWrapper.performSync(true, applicationContext, threadRealm);
        // cleanup
        threadRealm.close();
      }
    }).start();
  }

  /**
   * An invalid mongoId throws before any request is made. Only a successful response below 400 is
   * merged, and all merge work happens inside one transaction after a refresh, so Realm holds the
   * latest state.
   */
  public static <T extends RealmObject & RealmSyncable> void performUnknownEntitySync(Class<T> entityType, String mongoId, Context applicationContext, Realm realm) {
    if (!isMongoIdValid(mongoId)) {
      throw new RuntimeException("SyncableWrapper performUnknownEntitySync; mongoId="+mongoId);
    }
    Ralvibex.RequestResult result = makeGetRequestForUnknownEntity(entityType, mongoId, applicationContext);
    if ((result.type == Ralvibex.RequestResultType.SUCCESS) && (result.code != 410) && (result.code < 400)) {
      realm.refresh();
      realm.beginTransaction();
      JSONObject entityJSONObject = JSONUtils.getJSONObjectFromStringGuarded(result.responseBody);
      if (entityJSONObject != null) {
        // Called with no parent wrappers, so no parent links are supplied from this side.
        SyncableWrapper entityWrapper = findOrCreateAndUpdateByJSONObject(entityType, entityJSONObject, applicationContext, realm);
        // link children that already point at this entity by mongo foreign key
        entityWrapper.updateChildrensLinks(realm);
        entityWrapper.broadcastUpdatedEntity(applicationContext);
        entityWrapper.updateSyncableChildrenFromEntityJSONObject(entityJSONObject, applicationContext, realm);
      }
      realm.commitTransaction();
    }
  }

  /**
   * Without a mongoId the entity has no server endpoint for its children, so a full entity sync
   * runs instead, which will post it first.
   */
  public void performChildrenSync(String collectionName, Context applicationContext, Realm realm) {
    if (!hasMongoId()) {
      sync(applicationContext);
      return;
    }

    Ralvibex.RequestResult result = makeGetChildrenRequest(collectionName, applicationContext);
    if ((result.type == Ralvibex.RequestResultType.SUCCESS) && (result.code < 400)) {
      realm.refresh();
      realm.beginTransaction();

      // A body that does not parse as an array leaves the transaction empty, and it is still
      // committed.
      JSONArray childrenJSONArray = JSONUtils.getJSONArrayFromStringGuarded(result.responseBody);
      if (childrenJSONArray != null) {
        // The relation is looked up by collection name and may be null for a name missing from the
        // map. forceReconcilliation is false, so unmatched children are synced only when unposted
        // or locally changed.
        RealmRelation childRelation = getPossiblySubsetChildRelation(collectionName);
        updateChildrenFromJSONArray(childRelation.childType, childRelation, childrenJSONArray, false, applicationContext, realm);
      }

      realm.commitTransaction();
    }
  }

  // without a mongoId the entity is posted; otherwise startWithPut chooses a DELETE or PUT over a GET
  public void performSync(Boolean startWithPut, Context applicationContext, Realm realm) {
    // POST path: parents must have mongoIds before the entity can be posted. Otherwise syncParents
    // is started and this entity is expected to be posted in a later sync.
    if (!hasMongoId()) { // performs a post starting with parent
      realm.beginTransaction();
      Boolean parentsReady = allParentsHaveMongoIds();
      realm.commitTransaction();
      if (!parentsReady) {
        syncParents(applicationContext);
      } else {
        // if another thread is currently posting, don't post again
        if (getExtras().acquirePostingLock()) {
          // The refresh lets the mongoId check below see a post committed by another thread.
          realm.refresh();
          if (!hasMongoId()) { // if another thread posted in the meantime, don't repeat its post
            handleSyncResult(makeEntityRequest(Ralvibex.RequestType.POST, applicationContext), applicationContext, realm);
          }
          getExtras().releasePostingLock();
        }
      }
    } else if (!startWithPut) {
      // With startWithPut false, an entity that is already posted only pulls the server copy, even
      // when it has local changes. Any newer local data is then pushed through the PUT that the
      // merge starts.
      handleSyncResult(makeEntityRequest(Ralvibex.RequestType.GET, applicationContext), applicationContext, realm);
    } else if (getEntity().isDeleted()) {
      handleSyncResult(makeEntityRequest(Ralvibex.RequestType.DELETE, applicationContext), applicationContext, realm);
    } else {
      realm.beginTransaction();
      Boolean parentsReady = allParentsHaveMongoIds();
      realm.commitTransaction();
      if (!parentsReady) {
        syncParents(applicationContext);
      } else {
        handleSyncResult(makeEntityRequest(Ralvibex.RequestType.PUT, applicationContext), applicationContext, realm);
      }
    }
    // Reached on every path, including when parents are not ready or the posting lock was taken,
    // so a later sync() call can start again.
    getExtras().syncing = false;
  }

  /**
   * Nothing happens for failed requests. On success, a 410, or a DELETE answered with 204, removes
   * the entity; other codes below 400 are merged; other codes of 400 and above only open and
   * commit an empty transaction.
   */
  private void handleSyncResult(Ralvibex.RequestResult result, Context applicationContext, Realm realm) {
    if (result.type == Ralvibex.RequestResultType.SUCCESS) {
      realm.refresh();
      realm.beginTransaction();
      if ((result.code == 410) || ((result.requestType == Ralvibex.RequestType.DELETE) && (result.code == 204))) {
        removeEntityFromRealm();
        // if the item has been deleted, then the below won't run because there is no longer a (this)
      } else if (result.code < 400) {
        JSONObject entityJSONObject = JSONUtils.getJSONObjectFromStringGuarded(result.responseBody);
        if (entityJSONObject != null) {
          // allowPutSync is false for PUT responses, so a PUT whose response still looks older
          // than local data never starts another PUT by itself.
          if (compareTimestampsAndUpdateFromJSONObject(entityJSONObject, (result.requestType != Ralvibex.RequestType.PUT), applicationContext, realm)) {
            broadcastUpdatedEntity(applicationContext);
          }
          // Child arrays are processed even when the entity's own fields did not change.
          updateSyncableChildrenFromEntityJSONObject(entityJSONObject, applicationContext, realm);
        }
      }
      realm.commitTransaction();
    }
  }

  private Ralvibex.RequestResult makeEntityRequest(Ralvibex.RequestType requestType, Context applicationContext) {
    // PUT sends the plain JSON and POST adds the uuid. GET and DELETE send no body.
    String jsonString = requestType == Ralvibex.RequestType.PUT ? buildJSONObject().toString() :
            requestType == Ralvibex.RequestType.POST ? buildJSONObjectForPost().toString() : null;
    return SyncService.makeMixpaneledNetworkRequest(requestType,
            (requestType == Ralvibex.RequestType.POST ? getCollectionEndpoint() : getEntityEndpoint()),
            jsonString, applicationContext);
  }

  private static <T extends RealmObject & RealmSyncable> Ralvibex.RequestResult makeGetRequestForUnknownEntity(Class<T> entityType, String mongoId, Context context) {
    return SyncService.makeMixpaneledNetworkRequest(Ralvibex.RequestType.GET,
            getEntityEndpointStatic(getWrapperClassForEntityType(entityType), mongoId),
            null, context);
  }

  private Ralvibex.RequestResult makeGetChildrenRequest(String collectionName, Context applicationContext) {
    // Plain concatenation: the params string is appended as returned, so any separator must come
    // from the subclass overrides.
    String endpoint = getEndpointForCollection(collectionName) + getParamsForCollection(collectionName);
    return SyncService.makeMixpaneledNetworkRequest(Ralvibex.RequestType.GET, endpoint, null, applicationContext);
  }

  // miscellaneous

  @Override
  public String toPrettyString() {
    String s = super.toPrettyString();
    s += " mongoId="+getEntity().getMongoId();
    s += " archived="+getEntity().isArchived();
    s += " deleted="+getEntity().isDeleted();
    s += " created="+getEntity().getCreated();
    s += " modified="+getEntity().getModified();
    s += " clientModified="+getEntity().getClientModified();
    s += " lastUsed="+getEntity().getLastUsed();
    return s;
  }

  /**
   * Copies the live RealmResults into a plain array of the runtime type, so each loop iterates a
   * fixed set while it modifies entities. Array.newInstance is needed because a generic array
   * cannot be created directly.
   */
  private static <T extends RealmObject & RealmSaveable> T[] getArrayFromRealmResults(Class<T> type, RealmResults<T> realmResults) {
    return realmResults.toArray((T[]) Array.newInstance(type, realmResults.size()));
  }

  /**
   * Reads back the Class that sync, syncChildren, syncUnknownEntity and buildBroadcastIntent store
   * under their type key. The cast is unchecked.
   */
  public static <T extends RealmSyncable> Class<T> getTypeFromIntent(Intent i, String typeKey) {
    return (Class<T>) i.getExtras().get(typeKey);
  }

  @Override
  protected Intent buildBroadcastIntent(String filter) {
    Intent broadcastIntent = super.buildBroadcastIntent(filter);
    // Receivers can tell which entity type a broadcast concerns without loading the entity.
    broadcastIntent.putExtra("entity_type_key", getEntityClass());
    return broadcastIntent;
  }

  private static void broadcastUpdate(Intent broadcastIntent, Context context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
  }

  private void broadcastUpdatedEntity(Context context) {
    Intent broadcastIntent = buildBroadcastIntent("updated_entity_broadcast_filter");
    broadcastUpdate(broadcastIntent, context);
  }

  private void broadcastUpdatedChildren(String collectionName, Context context) {
    Intent broadcastIntent = buildBroadcastIntent("updated_children_broadcast_filter");
    broadcastIntent.putExtra("collection_name_key", collectionName);
    broadcastUpdate(broadcastIntent, context);
  }

  /**
   * Exactly six entity types map to wrappers; any other type throws UnknownNameException, which
   * also surfaces through the wrap and create helpers.
   */
  protected static <T extends RealmObject & RealmSyncable> Class<? extends SyncableWrapper> getWrapperClassForEntityType(Class<T> entityType) {
    Class<? extends SyncableWrapper> wrapperClass;

    if (entityType.equals(RealmUser.class)) {
      wrapperClass = UserWrapper.class;
    } else if (entityType.equals(RealmSection.class)) {
      wrapperClass = SectionWrapper.class;
    } else if (entityType.equals(RealmStudent.class)) {
      wrapperClass = StudentWrapper.class;
    } else if (entityType.equals(RealmFolder.class)) {
      wrapperClass = FolderWrapper.class;
    } else if (entityType.equals(RealmQuestion.class)) {
      wrapperClass = QuestionWrapper.class;
    } else if (entityType.equals(RealmPoll.class)) {
      wrapperClass = PollWrapper.class;
    } else {
      throw new UnknownNameException(TAG, entityType.toString(), "getWrapperClassForEntityType");
    }
    return wrapperClass;
  }

  private static String getEntityEndpointStatic(Class<? extends SyncableWrapper> entityType, String mongoId) {
    try {
      // Calls a public static getCollectionEndpointStatic on the wrapper class by reflection,
      // passing null as the target. For a collection endpoint E and mongoId m the result is E +
      // "/" + m, and any failure, such as a missing method, becomes a RuntimeException.
      return ((entityType.getMethod("getCollectionEndpointStatic")).invoke(null)) + getEndOfEntityEndpoint(mongoId);
    } catch (Exception wtf) {
      throw new RuntimeException("7 years of bad luck! type: " + entityType.toString());
    }
  }

  protected abstract String getCollectionEndpoint();

  protected String getEntityEndpoint() {
    return getCollectionEndpoint() + getEndOfEntityEndpoint(getEntity().getMongoId());
  }

  private static String getEndOfEntityEndpoint(String mongoId) {
    return "/" + mongoId;
  }

  /**
   * Throws unless a subclass overrides it, and performChildrenSync reaches it through
   * makeGetChildrenRequest. Subclasses that sync child collections must override it along with
   * getParamsForCollection and getChildCollection.
   */
  protected String getEndpointForCollection(String collectionName) {
    throw new RuntimeException("Stub!");
  }

  protected String getParamsForCollection(String collectionName) {
    throw new RuntimeException("Stub!");
  }

  /**
   * For example, a limit of 20 gives "limit=20&offset=0", which always starts at the first page.
   */
  protected static String getDefaultPaginationParams(int limit) {
    return "limit="+limit+"&offset=0";
  }

  /**
   * The default null means no child relations; the relation loops above treat it as an empty set.
   */
  protected HashMap<String, RealmRelation> getChildRelations() {
    return null;
  }

  /**
   * Returns null for a collection name that is not in the map.
   */
  protected RealmRelation getPossiblySubsetChildRelation(String collectionName) {
    return getChildRelations().get(collectionName);
  }

  /**
   * Every child relation loop and updateChildrenFromJSONArray call this, so a subclass that
   * declares relations must override it.
   */
  protected <T extends RealmObject & RealmSaveable> RealmResults<T> getChildCollection(Class<T> childType, String collectionName, Realm realm) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Narrows the entity type to RealmSyncable, so the helpers here can read and write the sync
   * fields such as mongoId, clientModified and localChanges.
   */
  @Override
  protected abstract RealmSyncable getEntity();

}
