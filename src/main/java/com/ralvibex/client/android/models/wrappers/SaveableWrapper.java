/*
 * Wraps a Realm entity that carries a uuid and gives subclasses shared life-cycle, extras,
 * broadcast and parent-relationship helpers. A subclass supplies the entity through getEntity and
 * getEntityClass. When it has parents, it also returns a map of RealmRelation objects and
 * overrides the four link and foreign-key accessors, keyed by each relation's linkName.
 * allParentsHaveMongoIds copies parents' mongo ids into foreign keys before an upload.
 * updateParentLinksToMatchMongoForeignKeys goes the other way after a download, resolving each
 * foreign key to a parent entity from the caller's wrappers, then Realm, and otherwise asking for
 * a sync of the unknown parent.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;
import android.content.Intent;

import com.ralvibex.client.android.models.realm.RealmChoice;
import com.ralvibex.client.android.models.realm.RealmResponse;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.stash.ExtrasStash;
import com.ralvibex.client.android.models.stash.SaveableExtras;
import com.ralvibex.client.android.models.ui.Saveable;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

/**
 * Every concrete wrapper must return a non-null entity from getEntity, because the helpers here
 * call it without checks.
 */
public abstract class SaveableWrapper implements Saveable {
    public final static String TAG = "SaveableWrapper";
    // life cycle

    protected Boolean removedFromRealm = false;

    /**
     * Used by wrapping constructors: it fails fast on a null entity and then loads the extras
     * once, so later getExtras calls hit the cache.
     */
    protected void checkEntity() {
        if (getEntity() == null)
            throw new RuntimeException("entity must not be null");
        getExtras();
    }

    protected abstract RealmSaveable getEntity();
    protected abstract <T extends RealmSaveable> Class<T> getEntityClass();

    // static constructors
    public static <T extends RealmObject & RealmSaveable> SaveableWrapper createEntityFromMigrationAndWrap(Class<T> entityType, Realm realm) {
        // Delegates directly to the private reflective factory, so migration code gets the same
        // wrapper class as any other creation path.
        return createEntityAndWrap(entityType, realm);
    }

    private static <T extends RealmObject & RealmSaveable> SaveableWrapper createEntityAndWrap(Class<T> entityType, Realm realm) {
        try {
            // Resolves the wrapper class for the entity type and calls its public constructor
            // taking a Realm. Any reflection failure is rethrown as a RuntimeException whose
            // message names the entity type and the resolved wrapper class.
            return getWrapperClassForSaveableEntityType(entityType).getConstructor(Realm.class).newInstance(realm);
        } catch (Exception e) {
            throw new RuntimeException("7 years of bad luck! entityType=" + entityType.toString() + " wrapperClassForEntityType=" + getWrapperClassForSaveableEntityType(entityType));
        }
    }

    // Saveable implementation
    public String getUuid() {
        return getEntity().getUuid();
    }

        // construction helpers

    protected void init() {
        // Gives a fresh entity a random UUID string and caches its extras; the Realm constructors
        // call this before copyToRealm, so the managed copy already carries the uuid.
        getEntity().setUuid(UUID.randomUUID().toString());
        getExtras();
    }
        // delete helpers

    protected void removeEntityFromRealm() {
        // The flag is set before the removal so buildBroadcastIntent stops reading the uuid from
        // the removed entity.
        removedFromRealm = true;
        getEntity().removeFromRealm();
    }

        // extras helpers

    private SaveableExtras extras = null;
    /**
     * One shared factory for all wrappers that builds plain SaveableExtras when the stash has none
     * for an entity.
     */
    private static ExtrasStash.ExtrasFactory extrasFactory = new ExtrasStash.ExtrasFactory() {
        @Override
        public ExtrasStash.Extras build() {
            return new SaveableExtras();
        }
    };
    protected SaveableExtras getExtras(ExtrasStash.ExtrasFactory extrasFactory) {
        // Lazily cached per wrapper: only the first call reaches the stash, so a factory passed on
        // a later call is ignored. The cast requires the stash to hold a SaveableExtras for this
        // entity.
        if (extras == null)
            extras = (SaveableExtras)ExtrasStash.getExtrasForEntity(getEntity(), extrasFactory);
        return extras;
    }
    protected SaveableExtras getExtras() {
        return getExtras(extrasFactory);
    }

        // broadcast helpers

    protected Intent buildBroadcastIntent(String action) {
        Intent intent = new Intent(action);
        // A live entity puts its uuid under "entity_id_key"; after removeEntityFromRealm the
        // intent only carries "entity_deleted_key" = true.
        if (!removedFromRealm)
            intent.putExtra("entity_id_key", getEntity().getUuid());
        else
            intent.putExtra("entity_deleted_key", true);
        return intent;
    }

    // helpers

    protected static <T extends RealmObject & RealmSaveable> T getByIdGuarded(Class<T> entityType, String entityID, Realm realm) {
        // Looks up by the "uuid" field and returns the first match, or null when no entity of that
        // type has this uuid.
        return realm.where(entityType).equalTo("uuid", entityID).findFirst();
    }

    // relationship helpers

    protected static class UnknownNameException extends RuntimeException {
        private static final long serialVersionUID = -5286368598457084780L;

        public UnknownNameException(String tag, String keyOrCollection, String name) {
            // For example, tag "SyncableWrapper", "key" and name "x" give the message
            // "SyncableWrapper unknown foreign key name x".
            super(tag + " unknown foreign " + keyOrCollection + " name " + name);
        }
    }

    /**
     * Describes one parent/child link. linkName selects the subclass accessors for the Realm link
     * and the mongo foreign key, and the types pick the classes to search and wrap. optional lets
     * a missing parent count as satisfied and lets an invalid foreign key clear the link.
     */
    protected static class RealmRelation<T extends RealmObject & RealmSyncable, U extends RealmObject & RealmSaveable> {
        public boolean optional = false;
        public String collectionName;
        public String linkName;
        public String mongoForeignKeyName;
        public Class<T> parentType;
        public Class<U> childType;

        public RealmRelation(String collectionName, String linkName, String mongoForeignKeyName, Class<T> parentType, Class<U> childType) {
            this.collectionName = collectionName;
            this.linkName = linkName;
            this.mongoForeignKeyName = mongoForeignKeyName;
            this.parentType = parentType;
            this.childType = childType;
        }
        public RealmRelation makeOptional() {
            // Returns this so a relation can be built and marked optional in one expression.
            this.optional = true;
            return this;
        }
    }

    // copies the parent's mongo id into the foreign key; false if the parent has no mongo id yet
    protected Boolean updateMongoForeignKeyToParent(RealmRelation relation) {
        // With no linked parent, a valid stored foreign key still counts as satisfied; otherwise
        // the result is the relation's optional flag.
        RealmSyncable parent = getParentMongoEntityByLinkName(relation.linkName);
        String mongoForeignKey = getMongoForeignKey(relation.linkName);
        if (parent == null)
            return SyncableWrapper.isMongoIdValid(mongoForeignKey) ? true : relation.optional;
        // A linked parent that has no mongo id yet returns false and leaves the foreign key
        // unchanged.
        if (SyncableWrapper.hasMongoId(parent)) {
            setMongoForeignKey(relation.linkName, parent.getMongoId());
            return true;
        }
        return false;
    }

    protected Boolean allParentsHaveMongoIds() {
        HashMap<String, RealmRelation> parentRelations = getParentRelations();
        if (parentRelations == null)
            return true;

        // Every relation is updated even after one fails, so all foreign keys that can be filled
        // are filled; the result is false if any single relation returned false. With no relations
        // the result is true.
        Boolean result = true;
        Collection<RealmRelation> relations = parentRelations.values();
        for (RealmRelation relation : relations)
            if (!updateMongoForeignKeyToParent(relation))
                result = false;
        return result;
    }

    protected boolean updateParentLinksToMatchMongoForeignKeys(Context applicationContext, Realm realm, SyncableWrapper... parents) {
        HashMap<String, RealmRelation> parentRelations = getParentRelations();
        if (parentRelations == null)
            return false;

        Boolean changed = false;
        Collection<RealmRelation> relations = parentRelations.values();
        for (RealmRelation relation : relations) {
            String foreignMongoId = getMongoForeignKey(relation.linkName);
            // An invalid foreign key clears the link only for optional relations; a required
            // relation keeps its current link.
            if (!SyncableWrapper.isMongoIdValid(foreignMongoId)) {
                if (relation.optional)
                    removeLinkToParent(relation.linkName);
                continue;
            }
            // The link is replaced only when it is null or points at a parent with another mongo
            // id. The lookup can return null, which clears the link, and changed is still reported
            // as true.
            if (!parentMatchesMongoId(getParentMongoEntityByLinkName(relation.linkName), foreignMongoId)) {
                setParentMongoEntityByLinkName(relation.linkName, findParentMatchingMongoForeignKey(relation.parentType, foreignMongoId, applicationContext, realm, parents));
                changed = true;
            }
        }
        return changed;
    }

    private static Boolean parentMatchesMongoId(RealmSyncable parent, String targetMongoId) {
        return parent != null && SyncableWrapper.mongoIdEquals(parent, targetMongoId);
    }

    // looks in the given parents first, then in realm; unknown parents are requested from the server
    private <T extends RealmObject & RealmSyncable> RealmSyncable findParentMatchingMongoForeignKey(Class<T> parentType, String targetMongoId, Context applicationContext, Realm realm, SyncableWrapper... parents) {
        RealmSyncable parentEntity = null;
        // The caller's wrappers are checked first, skipping null entries, and must match both the
        // parent entity class and the mongo id; the first match wins.
        for (SyncableWrapper possibleParent : parents) {
            if (possibleParent != null && possibleParent.getEntityClass().equals(parentType) && SyncableWrapper.mongoIdEquals(possibleParent.getEntity(), targetMongoId)) {
                parentEntity = possibleParent.getEntity();
                break;
            }
        }
        // When no passed wrapper matches, the parent is looked up in Realm by mongo id.
        if (parentEntity == null)
            parentEntity = SyncableWrapper.getByMongoIdGuarded(parentType, targetMongoId, realm);
        // A parent found nowhere triggers a request for that entity, and null is returned, so the
        // link stays empty until a later pass finds the parent.
        if (parentEntity == null)
            SyncableWrapper.syncUnknownEntity(parentType, targetMongoId, applicationContext);
        return parentEntity;
    }

    private void removeLinkToParent(String linkName) {
        setParentMongoEntityByLinkName(linkName, null);
    }

    protected void syncParents(Context applicationContext) {
        HashMap<String, RealmRelation> parentRelations = getParentRelations();
        if (parentRelations != null) {
            // Each parent relation's linked entity is wrapped as its parent type and synced one
            // after another in map order.
            Collection<RealmRelation> relations = parentRelations.values();
            for (RealmRelation relation : relations)
                SyncableWrapper.wrapEntity(relation.parentType, getParentMongoEntityByLinkName(relation.linkName)).sync(applicationContext);
        }
    }

        // parents helpers

    protected HashMap<String, RealmRelation> getParentRelations() { return null; } // optional function to be overriden by subclass
    /**
     * The base versions throw, so any subclass that returns parent relations must override all
     * four, answering for every linkName in its map.
     */
    protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String mongoIdKey) { throw new RuntimeException("Stub!"); }
    protected void setParentMongoEntityByLinkName(String mongoIdKey, RealmSyncable parent) { throw new RuntimeException("Stub!"); }
    protected String getMongoForeignKey(String key) { throw new RuntimeException("Stub!"); }
    protected void setMongoForeignKey(String key, String mongoId) { throw new RuntimeException("Stub!"); }


        // misc...

    protected static <T extends RealmObject & RealmSaveable, U extends RealmObject & RealmSyncable> Class<? extends SaveableWrapper> getWrapperClassForSaveableEntityType(Class<T> entityType) {
        // Responses and choices map to their own wrappers; any other type is handed to
        // SyncableWrapper's mapping with an unchecked cast.
        return entityType.equals(RealmResponse.class) ? ResponseWrapper.class :
                       entityType.equals(RealmChoice.class) ?   ChoiceWrapper.class :
                               SyncableWrapper.getWrapperClassForEntityType((Class<U>) entityType);
    }

    public String toPrettyString() {
        String string = "";
        // Class.toString gives "class " plus the qualified name, so a section prints as "class
        // ...RealmSection uuid=<uuid>".
        string += getEntityClass().toString();
        string += (" uuid=" + getEntity().getUuid());
        return string;
    }

    // getters & setters

    public static <T extends RealmObject & RealmSaveable> RealmResults<T> getAllOfType(Class<T> type, Realm realm) {
        // Returns every stored object of the type, with no filtering for deleted or archived
        // state.
        return realm.allObjects(type);
    }


}
