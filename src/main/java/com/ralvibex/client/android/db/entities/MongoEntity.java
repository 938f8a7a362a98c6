/*
 * Base class for locally stored entities that mirror server records keyed by a Mongo id,
 * reconciling the two copies by comparing their clientModified timestamps. Incoming JSON goes
 * through compareTimestampsAndUpdateFromJSONObject, which adopts the server id, prunes stale rows,
 * applies newer remote fields or schedules a PUT for a newer local copy, and relinks parents;
 * callers save the entity whenever the returned Dirtiness is not UNCHANGED. Outgoing work goes
 * through performSync, which picks POST, GET, PUT or DELETE from the entity's state and feeds the
 * response back into the same reconciliation through handleSyncResult. Parent and child links are
 * kept twice, as local ORM references and as Mongo-id foreign keys, and the update*ForeignKeys
 * methods copy one into the other once an id is known. Longer sync work is handed to Android
 * services through Intents carrying the local id or the Mongo id plus the entity class.
 */
package com.ralvibex.client.android.db.entities;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.ralvibex.client.android.db.dao.MongoEntityDao;
import com.ralvibex.client.android.net.ChildrenSyncService;
import com.ralvibex.client.android.net.EntitySyncService;
import com.ralvibex.client.android.net.SyncService;
import com.ralvibex.client.android.net.UnknownEntitySyncService;
import com.ralvibex.client.android.utils.Filter;
import com.ralvibex.client.android.utils.Ralvibex.RequestResult;
import com.ralvibex.client.android.utils.Ralvibex.RequestResultType;
import com.ralvibex.client.android.utils.Ralvibex.RequestType;
import com.ralvibex.client.android.utils.RalvibexDateUtils;
import com.ralvibex.client.android.utils.RalvibexDateUtils.TimestampComparison;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public abstract class MongoEntity extends Entity {
    /**
     * Outcome of reconciling against a remote JSON copy; every value except UNCHANGED makes the
     * callers in this class save the row, and UPDATED_FROM_REMOTE also triggers the dependents
     * update in compareTimestampsAndUpdateIncludingEntityDependentsFromJSONObject.
     */
    private enum Dirtiness {
        UNCHANGED,
        CHANGED,
        UPDATED_FROM_REMOTE,
        PRUNED}

    public static final String TAG = "MongoEntity";
    public static final String POSTING_FIELD_NAME = "posting";
    public static final String DELETED_FIELD_NAME = "deleted";
    public static final String NO_MONGO_KEY = null;
    public static final String MONGO_ID_FIELD_NAME = "mongoId";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age of lastUsedAt past which isStale reports true.
     */
    private static final int ONE_DAY_MILLIS = 86400000;

    /**
     * The server id; it stays null or empty until a POST response or other remote JSON supplies
     * it, and the unique index keeps one row per non-null id.
     */
    @DatabaseField(uniqueIndex = true)
    private String mongoId;
    @DatabaseField
    private Boolean archived;
    @DatabaseField(columnName = DELETED_FIELD_NAME)
    public Boolean deleted;
    @DatabaseField(columnName = POSTING_FIELD_NAME)
    public Boolean posting;
    @DatabaseField
    public Date createdAt;
    @DatabaseField
    public Date modifiedAt;
    /**
     * Client-side edit time compared with the remote "clientModified" value to decide which copy
     * wins; archive and setDefaults move it to now.
     */
    @DatabaseField
    private Date clientModifiedAt;
    /**
     * Set on a child that vanished from its parent's server list; the next reconciliation either
     * deletes the row or clears the flag.
     */
    @DatabaseField
    public Boolean toPrune;
    /**
     * Basis for isStale; a null value counts as stale.
     */
    @DatabaseField
    private Date lastUsedAt;

    /**
     * Keeps only entities that are neither deleted nor archived; null flags count as false through
     * isDeleted and isArchived.
     */
    public Filter.Predicate<MongoEntity> isNotDeletedOrArchived = new Filter.Predicate<MongoEntity>() {
        @Override
        public boolean apply(MongoEntity mongoEntity) {
            return !mongoEntity.isDeleted() && !mongoEntity.isArchived();
        }
    };

    // Abstract methods
    public abstract String getCollectionEndpoint();
    protected abstract void updateEntityDependentsFromJSONObject(JSONObject entityJson, Context context);

    // Comparator, reassigned every time an entity is constructed
    public static Comparator<MongoEntity> comparator;

    {
        // Orders newest createdAt first, with null createdAt placed before dated entities; e.g.
        // 10:00 and 09:00 give 10:00 first, and a null date against 09:00 returns -1, so the null
        // one leads.
        comparator = new Comparator<MongoEntity>() {
            @Override
            public int compare(MongoEntity a, MongoEntity b) {
                if (a.createdAt != null && b.createdAt != null) {
                    return b.createdAt.compareTo(a.createdAt);
                }
                else if (a.createdAt == null && b.createdAt != null) {
                    return -1;
                }
                else if (a.createdAt != null && b.createdAt == null) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        };
    }

    // Constructors
    public MongoEntity() {}

    protected MongoEntity(String mongoId) {
        this.mongoId = mongoId;
    }


    // Utility methods
    public String getMongoId() {
        return mongoId;
    }

    /**
     * Calls equals on this entity's own mongoId, so it needs a non-null mongoId; a null targetId
     * simply yields false.
     */
    public Boolean mongoIdEquals(String targetId) {
        return mongoId.equals(targetId);
    }

    @SuppressWarnings("unchecked")
    static public <T extends MongoEntity> MongoEntityDao<T> getMongoEntityDaoStatic(Class<T> entityClass, Context context) {
        // Unchecked cast of the generic Entity DAO looked up for the class, so the registered DAO
        // for a MongoEntity type has to be a MongoEntityDao.
        return (MongoEntityDao) getEntityDaoStatic(entityClass, context);
    }

    @SuppressWarnings("unchecked")
    protected <T extends MongoEntity> MongoEntityDao<T> getMongoEntityDao(Context context) {
        return getMongoEntityDaoStatic((Class<T>) getClass(), context);
    }

    public static <T extends MongoEntity> MongoEntity getByMongoIdGuarded(Class<? extends MongoEntity> entityClass, String mongoId, Context context) {
        return getMongoEntityDaoStatic(entityClass, context).getByMongoIdGuarded(mongoId);
    }

    /**
     * Returns the stored row for the id, or builds, inserts and returns a new one whose only
     * content is the id plus defaults; empty foreign collections are attached only to the newly
     * created entity.
     */
    public static MongoEntity findOrCreateByMongoId(Class<? extends MongoEntity> entityClass, String mongoId, Context context) {
        MongoEntity entity = getByMongoIdGuarded(entityClass, mongoId, context);
        if (entity == null) {
            entity = buildEntityByMongoId(entityClass, mongoId, context);
            entity.create(context);
            entity.assignEmptyForeignCollections(context);
        }

        return entity;
    }

    private static MongoEntity buildEntityByMongoId(Class<? extends MongoEntity> entityClass, String mongoId, Context context) {
        try {
            // Requires a public constructor taking the Mongo id as its single String argument on
            // the concrete subclass.
            Constructor constructor = entityClass.getConstructor(String.class);

            return (MongoEntity) constructor.newInstance(mongoId);
        }
        catch (Exception e) {
            // Any reflection failure (missing constructor, abstract class, constructor exception)
            // becomes an unchecked exception without the original cause attached.
            throw new RuntimeException("7 years of bad luck!");
        }
    }

    /**
     * Upsert from server JSON: reuse the stored row or build an unsaved one, reconcile it, then
     * persist with updateOrCreate before attaching collections and dependents, because the
     * dependents need a saved parent row to link to.
     */
    public static MongoEntity findOrCreateAndUpdateByJSONObject(Class<? extends MongoEntity> entityClass, JSONObject entityJson, Context context, MongoEntity... possibleParents) {
        String mongoId = getMongoIdFromJSONObjectGuarded(entityJson);
        MongoEntity entity = getByMongoIdGuarded(entityClass, mongoId, context);
        if (entity == null) {
            entity = buildEntityByMongoId(entityClass, mongoId, context);
        }
        // Passed false so an older remote copy never schedules a PUT from here; for a fresh object
        // whose clientModifiedAt is still null the remote copy counts as newer and all fields are
        // applied.
        entity.compareTimestampsAndUpdateFromJSONObject(entityJson, false, context, possibleParents);
        entity.updateOrCreate(context);
        entity.assignEmptyForeignCollections(context);
        // Called unconditionally here, unlike the Including variant, which only updates dependents
        // when remote fields were applied.
        entity.updateEntityDependentsFromJSONObject(entityJson, context);

        return entity;
    }

    /**
     * Insert-first variant of the upsert: it tries to create a new row and only when create
     * returns false falls back to the lookup path, which then reconciles the already stored row
     * with the same JSON.
     */
    public static MongoEntity createOrFindAndUpdateByJSONObject(Class<? extends MongoEntity> entityClass, JSONObject entityJson, Context context, MongoEntity... possibleParents) {
        String mongoId = getMongoIdFromJSONObjectGuarded(entityJson);
        MongoEntity entity = buildEntityByMongoId(entityClass, mongoId, context);
        entity.compareTimestampsAndUpdateFromJSONObject(entityJson, false, context, possibleParents);
        if (entity.create(context)) {
            entity.assignEmptyForeignCollections(context);
            entity.updateEntityDependentsFromJSONObject(entityJson, context);
        }
        else {
            entity = findOrCreateAndUpdateByJSONObject(entityClass, entityJson, context, possibleParents);
        }

        return entity;
    }

    public Boolean hasMongoId() {
        return isMongoIdValid(mongoId);
    }

    /**
     * Null and "" both count as no id.
     */
    public static Boolean isMongoIdValid(String mongoId) {
        return (mongoId != null && !mongoId.isEmpty());
    }

    /**
     * Bumping clientModifiedAt makes the archived local copy newer than the remote one, so the
     * next reconciliation pushes it instead of overwriting it.
     */
    public void archive() {
        archived = true;
        updateClientModifiedAt();
    }

    public Boolean isArchived() {
        return archived != null && archived == true;
    }

    public Boolean isDeleted() {
        return deleted != null && deleted == true;
    }

    public Boolean isPosting() {
        return posting != null && posting == true;
    }

    public Boolean toPrune() {
        return toPrune != null && toPrune == true;
    }

    public void updateClientModifiedAt() {
        clientModifiedAt = new Date();
    }

    /**
     * Moves the local timestamp back 1 ms so a remote copy with the same clientModified becomes
     * NEWER: local 1000 vs remote 1000 compares EQUAL, local 999 vs remote 1000 compares NEWER and
     * the remote fields win. Needs a non-null clientModifiedAt.
     */
    public void decrementClientModifiedAt() {
        clientModifiedAt = new Date(clientModifiedAt.getTime() - 1);
    }

    public void updateLastUsed() {
        lastUsedAt = new Date();
    }

    public Boolean isStale() {
        // Stale when never used or last used more than 24 hours ago; e.g. used 25 hours ago is
        // stale, 23 hours ago is not.
        return lastUsedAt == null || lastUsedAt.before(new Date(System.currentTimeMillis() - ONE_DAY_MILLIS));
    }


    // URL Helper methods
    static public String getEntityEndpointStatic(Class<? extends MongoEntity> entityClass, String mongoId) {
        try {
            // Reflectively calls a public static getCollectionEndpointStatic on the given class,
            // invoked with a null receiver; any failure becomes an unchecked exception, and the
            // result is that endpoint plus "/" plus the id.
            String collectionEndpoint = (String) entityClass.getMethod("getCollectionEndpointStatic").invoke(null);

            return collectionEndpoint + getEndOfEntityEndpoint(mongoId);
        }
        catch (Exception e) {
            throw new RuntimeException("7 years of bad luck!");
        }
    }

    public String getEntityEndpoint() {
        return getCollectionEndpoint() + getEndOfEntityEndpoint(mongoId);
    }

    public static String getEndOfEntityEndpoint(String mongoId) {
        return "/" + mongoId;
    }


    // Field & JSON management methods
    @Override
    public JSONObject buildJSONObject() {
        // Extends the superclass JSON with the server id, archived flag and the three timestamps,
        // dates only when present; a JSONException makes the whole method return null.
        JSONObject json = super.buildJSONObject();
        try {
            json.put("id", mongoId);
            json.put("archived", archived);
            RalvibexDateUtils.putDateInJSONIfNotNull(json, "created", createdAt);
            RalvibexDateUtils.putDateInJSONIfNotNull(json, "modified", modifiedAt);
            RalvibexDateUtils.putDateInJSONIfNotNull(json, "clientModified", clientModifiedAt);
        }
        catch (JSONException e) {
            json = null;
        }

        return json;
    }

    @Override
    public void updateFieldsFromJSONObject(JSONObject entityJson) {
        archived = JSONUtils.getBooleanFromJSONGuarded(entityJson, "archived");
        createdAt = RalvibexDateUtils.getDateFromJSONObjectGuarded(entityJson, "created");
        modifiedAt = RalvibexDateUtils.getDateFromJSONObjectGuarded(entityJson, "modified");

        clientModifiedAt = RalvibexDateUtils.getDateFromJSONObjectGuarded(entityJson, "clientModified");
        // When the remote copy has no clientModified, its creation time stands in so later
        // timestamp comparisons still have a value.
        if (clientModifiedAt == null) {
            clientModifiedAt = createdAt;
        }
    }

    /**
     * New entities start unarchived and with clientModifiedAt and lastUsedAt at now, so they count
     * as both freshly edited and recently used.
     */
    @Override
    protected void setDefaults() {
        super.setDefaults();
        archived = false;
        updateClientModifiedAt();
        updateLastUsed();
    }

    /**
     * Subclasses that own children must override this; the base version always throws.
     */
    public void updateChildrenFromChildrenJSONArray(Class<? extends Entity> childrenType, JSONArray childrenJSONArray, Boolean shouldRecurse, Context context) {
        throw new RuntimeException("subclass must implement");
    }

    /**
     * Hook for subclasses to reconcile nested children embedded in an entity's JSON; the base
     * version ignores them.
     */
    public void updateChildrenFromEntityJSONObject(JSONObject entityJson, Context context) {}

    /**
     * True when the foreign-collection map is null or every collection of a MongoEntity type is
     * empty; collections of other Entity types do not count. Used to decide whether a row can be
     * pruned.
     */
    public Boolean hasNoMongoEntityDependents() {
        HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections = getForeignCollections();
        if (foreignCollections != null) {
            Set<Class<? extends Entity>> foreignTables = foreignCollections.keySet();
            for (Class<? extends Entity> foreignTable : foreignTables) {
                if (isAMongoEntity(foreignTable)) {
                    ForeignCollectionNames names = foreignCollections.get(foreignTable);
                    if (getForeignCollection(names.collectionName).size() > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Links children that arrived before this parent: for each MongoEntity child table it finds
     * rows whose Mongo foreign key equals this entity's mongoId and sets their local parent
     * reference.
     */
    public void updateDependentsForeignKeys(Context context) {
        HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections = getForeignCollections();
        if (foreignCollections != null) {
            Set<Class<? extends Entity>> foreignTables = foreignCollections.keySet();
            for (Class<? extends Entity> foreignTable : foreignTables) {
                if (isAMongoEntity(foreignTable)) {
                    ForeignCollectionNames names = foreignCollections.get(foreignTable);
                    findAndLinkUnlinkedDependents(castToMongoEntity(foreignTable), names, context);
                }
            }
        }
    }

    public void findAndLinkUnlinkedDependents(Class<? extends MongoEntity> foreignTable, ForeignCollectionNames names, Context context) {
        // Query by the stored Mongo-id column of the child table, so only rows already carrying
        // this entity's server id are linked and saved.
        ArrayList<? extends MongoEntity> dependents = getMongoEntityDaoStatic(foreignTable, context).getByMongoForeignKeyGuarded(names.foreignKeyMongoName, getMongoId());
        for (MongoEntity dependent : dependents) {
            dependent.setParentMongoEntityByForeignKeyName(names.foreignKeyName, this);
            dependent.update(context);
        }
    }

    /**
     * The reverse direction of updateDependentsForeignKeys: after this entity gets its server id,
     * children already linked locally get their Mongo foreign key filled from it.
     */
    public void updateDependentsMongoForeignKeys(Context context) {
        HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections = getForeignCollections();
        if (foreignCollections != null) {
            Set<Class<? extends Entity>> foreignClasses = foreignCollections.keySet();
            for (Class<? extends Entity> foreignClass : foreignClasses) {
                if (isAMongoEntity(foreignClass)) {
                    ForeignCollectionNames names = foreignCollections.get(foreignClass);
                    updateMongoForeignKeysForDependentsInCollection(getForeignCollection(names.collectionName), names.foreignKeyName, context);
                }
            }
        }
    }

    public <T> void updateMongoForeignKeysForDependentsInCollection(Collection<T> collection, String foreignKeyName, Context context) {
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                // Every element is cast to MongoEntity; each child is saved even when its parent
                // still lacks an id and the key could not be set.
                MongoEntity mongoEntity = (MongoEntity) iterator.next();
                mongoEntity.updateMongoForeignKeyToParent(foreignKeyName);
                mongoEntity.update(context);
            }
        }
    }

    /**
     * Null map means no parents, so true. The loop deliberately does not stop at the first
     * failure: each call also copies the parent's id into the foreign key, so every resolvable key
     * gets filled before the combined result is returned.
     */
    public Boolean allDependenciesHaveMongoIds(Context context) {
        HashMap<Class<? extends MongoEntity>, String> dependencies = getMongoForeignKeyNames();
        if (dependencies == null) {
            return true;
        }
        else {
            Boolean allDependenciesHaveMongoIds = true;
            Set<Class<? extends MongoEntity>> dependencyClasses = dependencies.keySet();
            for (Class<? extends MongoEntity> dependencyClass : dependencyClasses) {
                String foreignKeyName = dependencies.get(dependencyClass);
                if (!updateMongoForeignKeyToParent(foreignKeyName)) {
                    allDependenciesHaveMongoIds = false;
                }
            }
            return allDependenciesHaveMongoIds;
        }
    }

    /**
     * Copies the linked parent's server id into the named Mongo foreign key; returns false and
     * leaves the key untouched when the parent is missing or has no id yet.
     */
    protected Boolean updateMongoForeignKeyToParent(String foreignKeyName) {
        MongoEntity parent = getParentMongoEntityByForeignKeyName(foreignKeyName);
        if (parent != null && parent.hasMongoId()) {
            setMongoForeignKey(foreignKeyName, parent.getMongoId());
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Clears only the local ORM parent reference; the Mongo foreign key on this entity is left as
     * is.
     */
    protected void removeLocalForeignKeyToParent(String foreignKeyName) {
        setParentMongoEntityByForeignKeyName(foreignKeyName, null);
    }

    /**
     * Hands a full sync of this entity to the service returned by getSyncServiceClass, identified
     * by local row id and concrete class rather than by mongoId, so it also works before the
     * server id exists.
     */
    @SuppressWarnings("unchecked")
    public void sync(Context context) {
        Intent intent = new Intent(context, getSyncServiceClass());
        intent.putExtra("entity_id_key", getId());
        intent.putExtra("entity_type_key", getClass());
        context.startService(intent);
    }

    @SuppressWarnings("unchecked")
    public void syncDependencies(Context context) {
        HashMap<Class<? extends MongoEntity>, String> dependencies = getMongoForeignKeyNames();
        if (dependencies != null) {
            Collection<String> foreignKeyNames = dependencies.values();
            for (String foreignKeyName : foreignKeyNames) {
                MongoEntity parent = getParentMongoEntityByForeignKeyName(foreignKeyName);
                if (parent != null) {
                    parent.sync(context);
                }
            }
        }
    }

    /**
     * Fetches a record known only by its server id and type, for which no local row exists yet.
     */
    @SuppressWarnings("unchecked")
    public static void syncUnknownEntity(Class<? extends MongoEntity> entityType, String entityMongoId, Context context) {
        Intent intent = new Intent(context, UnknownEntitySyncService.class);
        intent.putExtra("entity_mongo_id_key", entityMongoId);
        intent.putExtra("entity_type_key", entityType);
        context.startService(intent);
    }

    /**
     * Starts the children sync service; shouldForceSync reaches performDependentsSync and then the
     * subclass's child update.
     */
    public void syncDependents(Class<? extends MongoEntity> dependentsType, Boolean shouldForceSync, Context context) {
        Intent intent = new Intent(context, getDependentsSyncServiceClass());
        intent.putExtra("entity_id_key", getId());
        intent.putExtra("entity_type_key", getClass());
        intent.putExtra("Ralvibex.CHILDREN_TYPE_KEY", dependentsType);
        intent.putExtra("Ralvibex.FORCE_KEY", shouldForceSync);
        context.startService(intent);
    }

    /**
     * Adopts the remote id only when none is set yet, then pushes it into the Mongo foreign keys
     * of already linked children; an existing id is never replaced.
     */
    public Boolean setMongoIdFromJSONIfNeeded(JSONObject entityJson, Context context) {
        Boolean updatedFromRemote = false;
        if (!hasMongoId()) {
            setMongoIdFromJSONObject(entityJson);
            updateDependentsMongoForeignKeys(context);
            updatedFromRemote = true;
        }

        return updatedFromRemote;
    }

    Dirtiness compareTimestampsAndUpdateIncludingEntityDependentsFromJSONObject(JSONObject entityJson, Boolean shouldLocalVersionSyncToRemote, Context context, MongoEntity... possibleParents) {
        Dirtiness dirtiness = compareTimestampsAndUpdateFromJSONObject(entityJson, shouldLocalVersionSyncToRemote, context, possibleParents);
        // Dependents are reconciled only when remote fields were actually applied, unless a
        // subclass asks for it every time.
        if (dirtiness == Dirtiness.UPDATED_FROM_REMOTE || alwaysUpdateEntityDependents()) {
            updateEntityDependentsFromJSONObject(entityJson, context);
        }

        return dirtiness;
    }

    /**
     * Steps run in a fixed order: adopt the id, compare timestamps, prune or clear the prune flag,
     * apply remote fields or schedule a PUT, and finally relink parents.
     * shouldLocalVersionSyncToRemote controls whether a newer local copy triggers a background
     * PUT.
     */
    private Dirtiness compareTimestampsAndUpdateFromJSONObject(JSONObject entityJson, Boolean shouldLocalVersionSyncToRemote, Context context, MongoEntity... parents) {
        Dirtiness dirtiness = Dirtiness.UNCHANGED;

        Boolean mongoIdWasJustSetFromRemote = setMongoIdFromJSONIfNeeded(entityJson, context);
        if (mongoIdWasJustSetFromRemote) {
            dirtiness = Dirtiness.CHANGED;
        }

        TimestampComparison remoteClientModifiedAtComparison = compareClientModifiedAtFromJSONObject(entityJson);
        if (toPrune()) {
            // Pruning deletes only when the remote copy is not older than the local one, no Mongo
            // children remain and the row is stale; the early return skips parent relinking for
            // the deleted row.
            if (remoteClientModifiedAtComparison != TimestampComparison.OLDER && hasNoMongoEntityDependents() && isStale()) {
                delete(context);
                dirtiness = Dirtiness.PRUNED;

                return dirtiness;
            }
            else {
                // Any other outcome keeps the row and clears the mark, so it is only pruned if a
                // later parent sync marks it again.
                toPrune = false;
            }
        }
        // EQUAL timestamps fall through both branches, leaving the fields alone and sending
        // nothing.
        if (remoteClientModifiedAtComparison == TimestampComparison.NEWER) {
            updateFieldsFromJSONObject(entityJson);
            dirtiness = Dirtiness.UPDATED_FROM_REMOTE;
        }
        else if (remoteClientModifiedAtComparison == TimestampComparison.OLDER && shouldLocalVersionSyncToRemote) {
            // Runs on a new thread, so the PUT and its handleSyncResult happen after this method
            // returns.
            runPutSyncInBackground(context);
        }

        // Parent relinking only upgrades UNCHANGED to CHANGED; an earlier CHANGED or
        // UPDATED_FROM_REMOTE result is kept.
        Boolean localParentsWereUpdated = updateLocalForeignKeysToMatchMongoForeignKeys(context, parents);
        if (localParentsWereUpdated && dirtiness == Dirtiness.UNCHANGED) {
            dirtiness = Dirtiness.CHANGED;
        }

        return dirtiness;
    }


    /**
     * Runs the child reconciliation inside the DAO's batch call so the many row updates are
     * grouped; exceptions from the batch stay inside this method.
     */
    protected <T> void updateDependentsFromJSONArrayInBatch(final Class<? extends MongoEntity> dependentsType, final ForeignCollection<T> children, final JSONArray childrenJSONArray, final Context context, final Boolean updateNextGeneration, final ForeignCollectionNames foreignCollectionNames, final Boolean forceRecursiveRefresh) {
        try {
            getMongoEntityDao(context).callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    updateDependentsFromJSONArray(dependentsType, children, childrenJSONArray, context, updateNextGeneration, foreignCollectionNames, forceRecursiveRefresh);

                    return null;
                }
            });
        }
        catch (Exception e) {
        }
    }

    protected <T> void updateDependentsFromJSONArray(Class<? extends MongoEntity> dependentsType, ForeignCollection<T> children, JSONArray childrenJSONArray, Context context, Boolean updateNextGeneration, ForeignCollectionNames foreignCollectionNames, Boolean forceRecursiveRefresh) {
        // Does nothing unless the array items are JSON objects, so an array of plain ids leaves
        // children untouched.
        if (JSONUtils.itemsInJSONArrayAreJSONObjects(childrenJSONArray)) {
            int totalChangedChildren = 0;

            ArrayList<MongoEntity> childrenFoundInJSONArray = new ArrayList<MongoEntity>();
            HashMap<String, JSONObject> childrenHashMap = getHashmapFromJSONArray(childrenJSONArray);
            // Starts as every remote child id; each local child's id is removed below, leaving ids
            // with no local row. E.g. local A and B, remote A and C: the set goes from {A, C} to
            // {C}, and only C is created.
            Set<String> newChildrenMongoIds = new HashSet<String>(childrenHashMap.keySet());

            if (children != null) {
                for (Object obj : children) {
                    MongoEntity child = (MongoEntity) obj;
                    JSONObject childJSONObject = childrenHashMap.get(child.mongoId);
                    if (childJSONObject != null) {
                        child.toPrune = false;
                        // This entity is offered as a possible parent so foreign-key relinking can
                        // avoid a database lookup, and true allows a newer local child to schedule
                        // a PUT.
                        Dirtiness dirtiness = child.compareTimestampsAndUpdateIncludingEntityDependentsFromJSONObject(childJSONObject, true, context, this);
                        if (dirtiness != Dirtiness.UNCHANGED) {
                            child.update(context);
                            totalChangedChildren++;
                        }
                        childrenFoundInJSONArray.add(child);
                    }
                    else {
                        // A child missing from the server list without an id has never been
                        // posted, so sync sends it.
                        if (!child.hasMongoId()) {
                            child.sync(context);
                        }
                        else if (child.isStale() && child.hasNoMongoEntityDependents()) {
                            child.toPrune = true;
                            child.update(context);
                            child.sync(context);
                        }
                        else if (forceRecursiveRefresh) {
                            child.sync(context);
                        }
                    }
                    // Children lacking a server id hold null, which is never among the remote keys
                    // unless a JSON item lacked an id.
                    newChildrenMongoIds.remove(child.mongoId);
                }
            }
            for (String mongoId : newChildrenMongoIds) {
                JSONObject childJSONObject = childrenHashMap.get(mongoId);
                // The new row gets this entity as its possible parent, then any of its own
                // children already stored are linked to it.
                MongoEntity child = createOrFindAndUpdateByJSONObject(dependentsType, childJSONObject, context, this);
                child.updateDependentsForeignKeys(context);
                childrenFoundInJSONArray.add(child);
                totalChangedChildren++;
            }

            // One broadcast per call, whatever the number of changed or created children.
            if (totalChangedChildren > 0) {
                broadcastUpdatedDependents(dependentsType, context);
            }

            // Recurses only into children present in the server list, both existing and newly
            // created; missing ones are skipped.
            if (updateNextGeneration) {
                for (MongoEntity child : childrenFoundInJSONArray) {
                    JSONObject childJSONObject = childrenHashMap.get(child.mongoId);
                    child.updateChildrenFromEntityJSONObject(childJSONObject, context);
                }
            }
        }
    }

    public static HashMap<String, JSONObject> getHashmapFromJSONArray(JSONArray entitiesJSONArray) {
        HashMap<String, JSONObject> entitiesHashMap = new HashMap<String, JSONObject>();
        for (int i = 0; i < entitiesJSONArray.length(); i++) {
            JSONObject entityJSONObject = JSONUtils.getJSONObjectFromJSONArrayGuarded(entitiesJSONArray, i);

            // Keyed by each item's "id"; when two items share an id the later one replaces the
            // earlier.
            entitiesHashMap.put(getMongoIdFromJSONObjectGuarded(entityJSONObject), entityJSONObject);
        }

        return entitiesHashMap;
    }

    private void setMongoIdFromJSONObject(JSONObject entityJson) {
        mongoId = getMongoIdFromJSONObjectGuarded(entityJson);
        // Throws when the JSON has no usable id, so adopting an id from an id-less response fails
        // loudly.
        if (!hasMongoId()) {
            throw new RuntimeException("hmmm");
        }
    }

    public static String getMongoIdFromJSONObjectGuarded(JSONObject entityJson) {
        return JSONUtils.getStringFromJSONGuarded(entityJson, "id");
    }

    /**
     * Answers how the remote clientModified relates to the local one: NEWER means the remote copy
     * wins, OLDER the local one.
     */
    private RalvibexDateUtils.TimestampComparison compareClientModifiedAtFromJSONObject(JSONObject entityJson) {
        TimestampComparison result;

        // A local copy without a timestamp always loses, e.g. a freshly built entity.
        if (clientModifiedAt == null) {
            result = TimestampComparison.NEWER;
        }
        else {
            Date remoteClientModifiedAt = RalvibexDateUtils.getDateFromJSONObjectGuarded(entityJson, "clientModified");
            // A remote copy without a timestamp always loses, so the local copy may be pushed.
            if (remoteClientModifiedAt  == null) {
                result = TimestampComparison.OLDER;
            }
            else if (remoteClientModifiedAt.after(clientModifiedAt)){
                result = TimestampComparison.NEWER;
            }
            else if (remoteClientModifiedAt.equals(clientModifiedAt)) {
                result = TimestampComparison.EQUAL;
            }
            else {
                result = TimestampComparison.OLDER;
            }
        }

        return result;
    }

    public Class<?> getSyncServiceClass() {
        return EntitySyncService.class;
    }

    public Class<?> getDependentsSyncServiceClass() {
        return ChildrenSyncService.class;
    }

    public String getParamsForDependentType(Class<? extends Entity> dependentEntityType) {
        throw new RuntimeException("subclass must implement");
    }

    public String getEndpointForDependentType(Class<? extends Entity> dependentEntityType) {
        throw new RuntimeException("subclass must implement");
    }

    /**
     * Always the first page; e.g. limit 20 gives "limit=20&offset=0".
     */
    public String getDefaultPaginationParams(int limit) {
        return "limit=" + limit + "&offset=0";
    }

    /**
     * Runs the PUT or DELETE path of performSync off the calling thread; nothing waits for it.
     */
    private void runPutSyncInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                performSync(true, context);
            }
        }).start();
    }

    public static void performUnknownEntitySync(Class<? extends MongoEntity> entityType, String entityMongoId, Context context) {
        if (entityMongoId == null) {
            // A null server id cannot form the request endpoint, so it is rejected up front.
            throw new RuntimeException("MongoEntity performUnknownEntitySync; mongoId=" + entityMongoId);
        }

        RequestResult getRequestResult = makeGetRequestForUnknownEntity(entityType, entityMongoId, context);
        // Only a successful response with code under 400 is applied; error and gone responses
        // leave the local store untouched.
        if (getRequestResult.type == RequestResultType.SUCCESS && getRequestResult.code != 410 && (getRequestResult.code < 400)) {
            JSONObject entityJson = JSONUtils.getJSONObjectFromStringGuarded(getRequestResult.responseBody);
            if (entityJson != null) {
                // Reconciled with no possible parents, so parent links are resolved from the
                // database or fetched in turn; afterwards dependents stored earlier are linked to
                // the new row.
                MongoEntity entity = createOrFindAndUpdateByJSONObject(entityType, entityJson, context);
                entity.updateDependentsForeignKeys(context);
                entity.broadcastUpdatedEntity(context);
                entity.updateChildrenFromEntityJSONObject(entityJson, context);
            }
        }

    }

    public void performDependentsSync(Class<? extends Entity> entityType, Boolean shouldForceSync, Context context) {
        // Without a server id the children cannot be listed, so the entity itself is synced first.
        if (!hasMongoId()) {
            sync(context);
        }
        else {
            RequestResult getRequestResult = makeGetDependentsRequest(entityType, context);
            if (getRequestResult.type == RequestResultType.SUCCESS && (getRequestResult.code < 400)) {
                // Reloads the local children before the remote list is applied; the -1 argument is
                // passed through to refreshDependents.
                refreshDependents(entityType, context, -1);

                JSONArray entitiesJSONArray = JSONUtils.getJSONArrayFromStringGuarded(getRequestResult.responseBody);
                if (entitiesJSONArray != null) {
                    // shouldForceSync becomes the subclass's shouldRecurse argument.
                    updateChildrenFromChildrenJSONArray(entityType, entitiesJSONArray, shouldForceSync, context);
                }
            }
        }
    }

    public void performSync(Boolean shouldPerformPut, Context context) {
        RequestResult requestResult = null;

        // True means push: a deleted entity sends DELETE, anything else PUT. False means pull or,
        // for entities without an id, the first POST.
        if (shouldPerformPut) {
            if (isDeleted()) {
                requestResult = makeDeleteRequest(context);
            }
            else {
                requestResult = makePutRequest(context);
            }
        }
        else {
            if (hasMongoId()) {
                requestResult = makeGetRequest(context);
            }
            else {
                // A POST waits until every parent has a server id; the parents are synced instead
                // and this call sends nothing, so the entity has to be synced again later.
                if (!allDependenciesHaveMongoIds(context)) {
                    syncDependencies(context);
                }
                else if(!isPosting()) {
                    // The posting flag is raised and saved for the duration of the POST, so a sync
                    // that loads the entity meanwhile skips a second POST. resetPostingForAllTables
                    // clears a flag left set.
                    posting = true;
                    update(context);
                    requestResult = makePostRequest(context);
                    posting = false;
                    update(context);
                }
            }
        }

        if (requestResult != null) {
            handleSyncResult(requestResult, shouldPerformPut, context);
        }
    }

    /**
     * Results that are not SUCCESS are dropped without touching the local row.
     */
    private void handleSyncResult(RequestResult requestResult, Boolean shouldPerformPut, Context context) {
        if (requestResult.type == RequestResultType.SUCCESS) {
            // 410 from any request, or 204 from a DELETE, means the server no longer has the
            // record, so the local row is removed.
            if (requestResult.code == 410 || (requestResult.requestType == RequestType.DELETE && requestResult.code == 204)) {
                delete(context);
            }
            else if (requestResult.code < 400) {
                // Reloads the row first, since the request may have run while other code saved
                // changes, and the comparison must use the stored timestamps.
                refresh(context);
                JSONObject entityJson = JSONUtils.getJSONObjectFromStringGuarded(requestResult.responseBody);
                if (entityJson != null) {
                    // After a PUT the flag is false, so an older server copy does not trigger
                    // another PUT; after a GET or POST a newer local copy is pushed.
                    Dirtiness dirtiness = compareTimestampsAndUpdateIncludingEntityDependentsFromJSONObject(entityJson, !shouldPerformPut, context);
                    if (dirtiness != Dirtiness.UNCHANGED) {
                        update(context);
                        broadcastUpdatedEntity(context);
                    }
                    updateChildrenFromEntityJSONObject(entityJson, context);
                }
            }
        }
    }

    /**
     * POST goes to the collection endpoint because the entity has no id yet; the server's reply
     * supplies it through handleSyncResult.
     */
    protected RequestResult makePostRequest(Context context) {
        return SyncService.makeMixpaneledNetworkRequest(RequestType.POST, getCollectionEndpoint(), buildJSONObject().toString(), context);
    }

    protected RequestResult makeGetRequest(Context context) {
        return SyncService.makeMixpaneledNetworkRequest(RequestType.GET, getEntityEndpoint(), null, context);
    }

    protected static RequestResult makeGetRequestForUnknownEntity(Class<? extends MongoEntity> entityType, String entityMongoId, Context context) {
        return SyncService.makeMixpaneledNetworkRequest(RequestType.GET, getEntityEndpointStatic(entityType, entityMongoId), null, context);
    }

    protected RequestResult makePutRequest(Context context) {
        return SyncService.makeMixpaneledNetworkRequest(RequestType.PUT, getEntityEndpoint(), buildJSONObject().toString(), context);
    }

    protected RequestResult makeDeleteRequest(Context context) {
        return SyncService.makeMixpaneledNetworkRequest(RequestType.DELETE, getEntityEndpoint(), null, context);
    }

    /**
     * The subclass supplies both the endpoint and the query string for the child type, and they
     * are joined directly.
     */
    protected RequestResult makeGetDependentsRequest(Class<? extends Entity> entityType, Context context) {
        String endpoint = getEndpointForDependentType(entityType) + getParamsForDependentType(entityType);
        return SyncService.makeMixpaneledNetworkRequest(RequestType.GET, endpoint, null, context);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends MongoEntity> getTypeFromIntent(Intent intent, String typeKey) {
        return (Class<? extends MongoEntity>) intent.getExtras().get(typeKey);
    }

    @Override
    public String toPrettyString() {
        String pretty = super.toPrettyString();
        pretty += " mongoId=" + mongoId;
        pretty += " archived=" + archived;
        pretty += " deleted=" + deleted;
        pretty += " posting=" + posting;
        pretty += " createdAt=" + createdAt;
        pretty += " modifiedAt=" + modifiedAt;
        pretty += " clientModifiedAt=" + clientModifiedAt;
        pretty += " toPrune=" + toPrune;
        pretty += " lastUsedAt=" + lastUsedAt;

        return pretty;
    }


    /**
     * Subclasses return true to reconcile their dependents on every incoming JSON, not only when
     * remote fields were applied.
     */
    protected Boolean alwaysUpdateEntityDependents() {
        return false;
    }

    public static Boolean parentMatchesMongoId(MongoEntity parent, String targetMongoId) {
        return parent != null && parent.mongoIdEquals(targetMongoId);
    }

    /**
     * Looks first among the supplied candidates by exact class and id, then in the database; when
     * both fail it schedules a fetch of the parent and returns null, so callers must handle a
     * missing parent for now.
     */
    public static MongoEntity findParentMatchingMongoForeignKey(Class<? extends MongoEntity> parentClass, String targetMongoId, Context context, MongoEntity... possibleParents) {
        MongoEntity parent = null;
        for (MongoEntity possibleParent : possibleParents) {
            // getClass().equals means a subclass instance never matches; candidates need a
            // non-null mongoId for mongoIdEquals.
            if (possibleParent != null && possibleParent.getClass().equals(parentClass) && possibleParent.mongoIdEquals(targetMongoId)) {
                parent = possibleParent;
                break;
            }
        }

        if (parent == null) {
            parent = getByMongoIdGuarded(parentClass, targetMongoId, context);
        }

        if (parent == null) {
            syncUnknownEntity(parentClass, targetMongoId, context);
        }

        return parent;
    }


    /**
     * True for MongoEntity itself and every subclass.
     */
    public static Boolean isAMongoEntity(Class<?> clazz) {
        return MongoEntity.class.isAssignableFrom(clazz);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends MongoEntity> castToMongoEntity(Class<?> clazz) {
        return (Class<? extends MongoEntity>) clazz;
    }

    @SuppressWarnings("unchecked")
    public static <T extends MongoEntity> void resetPostingForAllOfType(Class<T> entityClass, Context context) {
        MongoEntityDao<T> dao = getMongoEntityDaoStatic(entityClass, context);
        dao.resetPostingForAll(context);
    }

    /**
     * Clears posting flags on the five synced tables so entities whose POST was interrupted can be
     * posted again.
     */
    public static void resetPostingForAllTables(Context context) {
        resetPostingForAllOfType(User.class, context);
        resetPostingForAllOfType(Section.class, context);
        resetPostingForAllOfType(Student.class, context);
        resetPostingForAllOfType(Poll.class, context);
        resetPostingForAllOfType(Question.class, context);
    }

    /**
     * Moves every row of the type back 1 ms in one batch, so remote copies whose clientModified
     * equals the local one become NEWER and replace the local fields on the next sync.
     */
    public static <T extends MongoEntity> void decrementClientModifiedForAllOfType(Class<T> entityClass, final Context context) {
        final MongoEntityDao<T> dao = getMongoEntityDaoStatic(entityClass, context);
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<T> entities = dao.getAllGuarded();
                    for (T entity : entities) {
                        entity.decrementClientModifiedAt();
                        entity.update(context);
                    }

                    return null;
                }
            });
        }
        catch (Exception e) {
        }
    }
}
