/*
 * Base for OrmLite-backed records: it holds the generated row id and sends create, refresh, update
 * and delete to the DAO that DatabaseUtils registers for the object's runtime class. Subclasses
 * describe their child collections and parent links through getForeignCollections and
 * getMongoForeignKeyNames. The base walks these maps to give out empty collections, refresh
 * children to a chosen depth and relink parents by Mongo id, through hooks that throw unless a
 * subclass overrides them. JSON helpers turn parse failures into null, defaults or empty arrays,
 * and local broadcasts tell listeners which entity or child type changed.
 */
package com.ralvibex.client.android.db.entities;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.ralvibex.client.android.db.dao.EntityDao;
import com.ralvibex.client.android.utils.DatabaseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Entity {
	public final static String TAG = "Entity";

	/**
	 * Holds 0 until the row is inserted; hasId treats any value above zero as saved.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	public int getId() {
		return _id;
	}

	public Boolean hasId() {
		return _id > 0;
	}

	public Boolean create(Context applicationContext) {
		// The DAO is looked up again on every call, using the object's runtime class, and the
		// result is whatever createGuarded reports.
		return getEntityDao(applicationContext).createGuarded(this);
	}

	public void refresh(Context applicationContext) {
		getEntityDao(applicationContext).refreshGuarded(this);
	}

	public void update(Context applicationContext) {
		getEntityDao(applicationContext).updateGuarded(this);
	}

	public void delete(Context applicationContext) {
		getEntityDao(applicationContext).deleteGuarded(this);
	}

	public void updateOrCreate(Context applicationContext) {
		getEntityDao(applicationContext).updateOrCreateGuarded(this);
	}

	public static EntityDao<? extends Entity> getEntityDaoStatic(Class<? extends Entity> type,
			Context applicationContext) {
		// Returns null when no DAO is registered for type, and the instance methods above then
		// throw NullPointerException.
		return DatabaseUtils.sharedInstance(applicationContext).daos.get(type);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Entity> EntityDao<T> getEntityDao(Context applicationContext) {
		// The cast is unchecked: the caller chooses T, and nothing compares it with the DAO that
		// was found.
		return (EntityDao<T>) getEntityDaoStatic(getClass(), applicationContext);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Entity> Entity getByIdGuarded(Class<? extends Entity> entityType, int id,
			Context applicationContext) {
		// The entity type and the DAO both come from entityType, so a wrong class looks up the
		// wrong table.
		return getEntityDaoStatic(entityType, applicationContext).getByIdGuarded(id);
	}

	/**
	 * Every helper swallows JSONException. Readers return null, except getIntFromJSONGuarded,
	 * which returns the given default, and getJSONArrayFromJSONObjectGuarded, which returns a new
	 * empty array.
	 */
	public static final class JSONUtils {
		public static String getStringFromJSONGuarded(JSONObject entityJSONObject, String key) {
			String value = null;
			try {
				value = entityJSONObject.getString(key);
			} catch (JSONException e) {
			}
			return value;
		}

		public static Boolean getBooleanFromJSONGuarded(JSONObject entityJSONObject, String key) {
			Boolean value = null;
			try {
				value = entityJSONObject.getBoolean(key);
			} catch (JSONException e) {
			}
			return value;
		}

		public static int getIntFromJSONGuarded(JSONObject entityJSONObject, String key, int defaultValue) {
			int value = defaultValue;
			try {
				value = entityJSONObject.getInt(key);
			} catch (JSONException e) {
			}
			return value;
		}		

		public static JSONArray getJSONArrayFromJSONObjectGuarded(JSONObject entityJSONObject, String key) {
			JSONArray value = null;
			try {
				value = entityJSONObject.getJSONArray(key);
			} catch (JSONException e) {
				// An empty array here lets callers loop over the result without a null check.
				value = new JSONArray();
			}
			return value;
		}
		
		public static JSONObject getJSONObjectFromJSONArrayGuarded(JSONArray entitiesJSONArray, int index) {
			JSONObject value = null;
			try {
				value = entitiesJSONArray.getJSONObject(index);
			} catch (JSONException e) {
			}
			return value;		
		}

		public static JSONObject getJSONObjectFromStringGuarded(String string) {
			JSONObject value = null;
			try {
				value = new JSONObject(string);
			} catch (JSONException e) {
			}
			return value;		
		}
		
		public static JSONArray getJSONArrayFromStringGuarded(String string) {
			JSONArray value = null;
			try {
				value = new JSONArray(string);
			} catch (JSONException e) {
			}
			return value;		
		}
		
		public static void putInJSONObjectGuarded(JSONObject entityJSONObject, String key,
				JSONArray childrenJSONArray) {
			try {
				// If the put fails, the key is left as it was, and the caller is not told.
				entityJSONObject.put(key, childrenJSONArray);
			} catch (JSONException e) {
			}
		}

		public static void putInJSONObjectGuarded(JSONObject entityJSONObject, String key,
				Object object) {
			try {
				entityJSONObject.put(key, object);
			} catch (JSONException e) {
			}
		}
		
		public static Boolean itemsInJSONArrayAreJSONObjects(JSONArray dependentsJSONArray) {
			// Only the first item is checked: [{"a":1}, 5] counts as objects, while an empty array
			// does not.
			return (dependentsJSONArray.length() > 0 && JSONUtils.getJSONObjectFromJSONArrayGuarded(dependentsJSONArray, 0) != null);
		}
	}

	public static <T extends Entity> JSONArray buildForeignCollectionJSONArray(ForeignCollection<T> children) {
		JSONArray childrenJSONArray = new JSONArray();
		// A null collection gives an empty array. Each child adds whatever its own buildJSONObject
		// returns, which for a Choice can be null.
		if (children != null) {
			for (T child : children) {
				childrenJSONArray.put(child.buildJSONObject());
			}
		}
		return childrenJSONArray;
	}

	public JSONObject buildJSONObject() {
		// Subclasses call this first and then add their own fields to the empty object.
		return new JSONObject();
	}

	public abstract void updateFieldsFromJSONObject(JSONObject entityJSONObject);

	protected void setDefaults() {
	}

	protected abstract HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections();

	protected abstract HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames();

	public ForeignCollection<? extends Entity> getForeignCollection(String collectionName) {
		// This and the four hooks below throw unless the subclass overrides them. They are reached
		// only when its getForeignCollections or getMongoForeignKeyNames map is non-null.
		throw new RuntimeException("subclass must implement");
	}

	public MongoEntity getParentMongoEntityByForeignKeyName(String foreignKeyName) {
		throw new RuntimeException("Subclass must implement");
	}

	public void setParentMongoEntityByForeignKeyName(String foreignKeyName, MongoEntity parent) {
		throw new RuntimeException("Subclass must implement");
	}	
	
	public String getMongoForeignKey(String foreignKeyName) {
		throw new RuntimeException("Subclass must implement");
	}	

	public void setMongoForeignKey(String foreignKeyName, String mongoId) {
		throw new RuntimeException("Subclass must implement");
	}		

	public static class UnknownNameException extends RuntimeException {

		private static final long serialVersionUID = -5286368598457084780L;

		public UnknownNameException(String tag, String type, String name) {
			// For example, ("Entity", "collection", "x") gives the message "Entity unknown foreign
			// collection name x".
			super(tag + " unknown foreign " + type + " name " + name);
		}
	}

	protected void assignEmptyForeignCollections(Context applicationContext) {
		String collectionName;
		HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections = getForeignCollections();
		if (foreignCollections != null) {
			Set<Class<? extends Entity>> types = foreignCollections.keySet();
			for (Class<? extends Entity> type : types) {
				collectionName = foreignCollections.get(type).collectionName;
				// Only collections that are still null get an empty one, so collections already
				// loaded are kept.
				if (getForeignCollection(collectionName) == null) {
					getEntityDao(applicationContext).assignEmptyForeignCollectionGuarded(this, collectionName);
				}
			}
		}
	}

	protected <T extends Entity> void refreshForeignCollection(ForeignCollection<T> collection,
			Context applicationContext) {
		getEntityDao(applicationContext).refreshCollectionGuarded(collection);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Entity> void refreshForeignCollectionRecursively(String columnName,
			Context applicationContext, int recursionsRemaining) {
		// The unchecked cast assumes columnName names a collection of T.
		ForeignCollection<T> collection = (ForeignCollection<T>) getForeignCollection(columnName);
		refreshForeignCollection(collection, applicationContext);

		// Depth rule: 0 refreshes only this collection, and 1 also refreshes the children's own
		// collections. A negative count never reaches 0, so the recursion stops only at entities
		// whose getForeignCollections returns null.
		if (recursionsRemaining != 0) {
			for (T entity : collection) {
				// Passing null asks each child to refresh all of its own collections.
				entity.refreshDependents(null, applicationContext, recursionsRemaining - 1);
			}
		}
	}

	public void refreshDependents(Class<? extends Entity> dependentsType, Context applicationContext,
			int recursionsRemaining) {
		HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections = getForeignCollections();
		if (foreignCollections != null) {
			if (dependentsType == null) {
				Set<Class<? extends Entity>> types = foreignCollections.keySet();
				for (Class<? extends Entity> type : types) {
					refreshForeignCollectionRecursively(foreignCollections.get(type).collectionName,
							applicationContext, recursionsRemaining);
				}
			} else {
				// dependentsType must be a key of the map; otherwise get returns null and the
				// field access throws NullPointerException.
				refreshForeignCollectionRecursively(foreignCollections.get(dependentsType).collectionName,
						applicationContext, recursionsRemaining);
			}
		}
	}

	private Intent buildBroadcastIntent(String filter) {
		Intent intent = new Intent(filter);
		// Receivers read these extras. The class goes in as a Serializable extra, and
		// getTypeFromIntent reads it back out.
		intent.putExtra("entity_type_key", this.getClass());
		intent.putExtra("entity_id_key", this.getId());

		return intent;
	}

	private void broadcastUpdate(Intent intent, Context context) {
		// LocalBroadcastManager delivers the intent only to receivers registered with it in this
		// app process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void broadcastUpdatedEntity(Context context) {
		Intent intent = buildBroadcastIntent("updated_entity_broadcast_filter");
		broadcastUpdate(intent, context);
	}

	public void broadcastUpdatedDependents(Class<? extends Entity> dependentsType, Context context) {
		Intent intent = buildBroadcastIntent("updated_children_broadcast_filter");
		// Receivers pass this key to getTypeFromIntent to learn which child type changed.
		intent.putExtra("Ralvibex.CHILDREN_TYPE_KEY", dependentsType);
		broadcastUpdate(intent, context);
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Entity> getTypeFromIntent(Intent intent, String typeKey) {
		// Throws NullPointerException if the intent has no extras, and returns null if the key is
		// missing.
		return (Class<? extends Entity>) intent.getExtras().get(typeKey);
	}

	public String toPrettyString() {
		// For a Choice with id 5, the result starts "class
		// com.ralvibex.client.android.db.entities.Choice id=5".
		String string = getClass().toString();
		string += " id=" + _id;
		return string;
	}

	/**
	 * For each parent type, reads the stored Mongo foreign key. When the key is set and the linked
	 * parent does not match it, the link is replaced with what
	 * MongoEntity.findParentMatchingMongoForeignKey returns for the given parents. The method
	 * returns true if any link was replaced.
	 */
	protected Boolean updateLocalForeignKeysToMatchMongoForeignKeys(Context applicationContext, MongoEntity... parents) {
		Boolean updated = false;
		String foreignMongoId, foreignKeyName;
		HashMap<Class<? extends MongoEntity>, String> mongoForeignKeyNames = getMongoForeignKeyNames();
		if (mongoForeignKeyNames != null) {
			Set<Class<? extends MongoEntity>> types = mongoForeignKeyNames.keySet();
			for (Class<? extends MongoEntity> type : types) {
				foreignKeyName = mongoForeignKeyNames.get(type);
				foreignMongoId = getMongoForeignKey(foreignKeyName);
				// A null key means no parent is referenced, so the current link is left as it is.
				if (foreignMongoId != null) {					
					if(!MongoEntity.parentMatchesMongoId(getParentMongoEntityByForeignKeyName(foreignKeyName), foreignMongoId)) {
						setParentMongoEntityByForeignKeyName(foreignKeyName, MongoEntity.findParentMatchingMongoForeignKey(type, foreignMongoId, applicationContext, parents));
						updated = true;
					}
				}
			}
		}
		return updated;
	}

	public static <T extends Entity> List<T> getAllOfType(Class<? extends Entity> type, Context applicationContext) {
		@SuppressWarnings("unchecked")
		EntityDao<T> dao = (EntityDao<T>) getEntityDaoStatic(type, applicationContext);
		return dao.getAllGuarded();
	}

	public static class ForeignCollectionNames {
		/**
		 * Names a child collection field and its foreign keys; only collectionName is read in this
		 * class.
		 */
		public String collectionName, foreignKeyName, foreignKeyMongoName;

		public ForeignCollectionNames(String collectionName, String foreignKeyName,
				String foreignKeyMongoName) {
			this.collectionName = collectionName;
			this.foreignKeyName = foreignKeyName;
			this.foreignKeyMongoName = foreignKeyMongoName;
		}
	}

	/**
	 * Both logging methods have empty bodies, so calling them has no effect.
	 */
	public static <T extends Entity> void logTableWithPrettyStrings(Class<? extends Entity> type,
			Context applicationContext) {
	}

	public static void logAllTables(Context applicationContext) {
	}
}
