/*
 * Wraps a Realm-stored folder for the sync layer. It declares which child collections (questions,
 * subfolders) and parent links (owning user, optional parent folder) a folder has, and answers the
 * base class's per-name calls for queries, links, server ids, endpoints and request parameters.
 * Each per-name method dispatches on the same strings used as keys in childRelations or
 * parentRelations, so a new relation needs a matching branch in every one of them or an
 * UnknownNameException is thrown. It also writes the folder's name and server ids to JSON, reads
 * them back, and offers display queries that hide deleted and archived entries.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;

import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Folder;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Filter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderWrapper extends SyncableWrapper implements Folder {

	/**
	 * Keyed by collection name; these keys are the names getChildCollection,
	 * getEndpointForCollection and getParamsForCollection accept. The map is static and shared by
	 * every folder.
	 */
	public static HashMap<String, RealmRelation> childRelations = new HashMap<String, RealmRelation>();
	static {
		childRelations.put("questions", new RealmRelation<RealmFolder, RealmQuestion>(
			"questions",
			"folderId",
			"folderMongoId",
			RealmFolder.class,
			RealmQuestion.class
		));
		childRelations.put("folders", new RealmRelation<RealmFolder, RealmFolder>(
			"folders",
			"parentId",
			"parentMongoId",
			RealmFolder.class,
			RealmFolder.class
		));
	}
	
	/**
	 * Keyed by link name, the same strings the four link getters and setters below switch on; only
	 * the parentId relation is passed through makeOptional.
	 */
	public static HashMap<String, RealmRelation> parentRelations = new HashMap<String, RealmRelation>();
	static {
		parentRelations.put("userId", new RealmRelation<RealmUser, RealmFolder>(
			"folders",
			"userId",
			"userMongoId",
			RealmUser.class,
			RealmFolder.class
		));
		parentRelations.put("parentId", new RealmRelation<RealmFolder, RealmFolder>(
			"folders",
			"parentId",
			"parentMongoId",
			RealmFolder.class,
			RealmFolder.class
		).makeOptional());
	}
	
	public static Filter.Function<RealmFolder, FolderWrapper> wrapFolder = new Filter.Function<RealmFolder, FolderWrapper>() {
		public FolderWrapper apply(RealmFolder item) {
			return new FolderWrapper(item);
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override protected <T extends RealmSaveable> Class<T> getEntityClass() {
		return (Class<T>) RealmFolder.class;
	}
	
	private RealmFolder folder;
	
	@Override protected RealmSyncable getEntity() {
		return this.folder;
	}
	
	// sets up default fields
	public FolderWrapper(Realm realm) {
		folder = new RealmFolder();
		init();
		folder = realm.copyToRealm(folder);
	}
	
	public FolderWrapper(RealmFolder entity) {
		folder = entity;
		checkEntity();
	}
	
	@Override
	protected void setNewlyCreatedDefaults() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public void syncQuestions(Context applicationContext) {
		syncChildren("questions", applicationContext);
	}
	
	@Override
	public void syncFolders(Context applicationContext) {
		syncChildren("folders", applicationContext);
	}
	
	private RealmResults<RealmQuestion> getQuestions(Realm realm) {
		// Matches questions whose linked folder has this folder's uuid, following the Realm link
		// rather than the stored server id.
		return realm.where(RealmQuestion.class).equalTo("folder.uuid", this.getUuid()).findAll();
	}
	
	public RealmResults<RealmQuestion> getDisplayableQuestions(Realm realm) {
		// Narrows the linked questions to ones neither deleted nor archived; the false argument
		// sorts by userCreated in descending order.
		return getQuestions(realm).where()
				.equalTo("deleted", false)
				.equalTo("archived", false)
				.findAllSorted("userCreated", false);
	}

	private RealmResults<RealmFolder> getFolders(Realm realm) {
		return realm.where(RealmFolder.class).equalTo("parent.uuid", this.getUuid()).findAll();
	}
	
	public RealmResults<RealmFolder> getDisplayableFolders(Realm realm) {
		// Same filtering for subfolders, sorted by name in ascending order.
		return getFolders(realm).where()
				.equalTo("deleted", false)
				.equalTo("archived", false)
				.findAllSorted("name");
	}
	
	@Override
	public String getName() {
		return folder.getName();
	}
	
	@Override public HashMap<String, RealmRelation> getChildRelations() {
		return childRelations;
	};
	
	@SuppressWarnings("unchecked")
	@Override protected <T extends RealmObject & RealmSaveable> RealmResults<T> getChildCollection(Class<T> clazz, String collectionName, Realm realm) {
		// The collection is picked by collectionName alone and clazz is not consulted, so the
		// caller must pass the class that matches the name or the unchecked cast fails once
		// elements are used.
		if(collectionName.equals("questions")) {
			return (RealmResults<T>) getQuestions(realm);
		} else if(collectionName.equals("folders")) {
			return (RealmResults<T>) getFolders(realm);
		} else {
			throw new UnknownNameException("SyncableWrapper", "collection", collectionName);
		}
	};
	
	@Override protected HashMap<String, RealmRelation> getParentRelations() {
		return parentRelations;
	};
	
	@Override
	protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String linkName) {
		// Returns the linked Realm object, while getMongoForeignKey returns the server id stored
		// beside it for the same link name.
		if(linkName.equals("userId")) {
			return (T) folder.getUser();
		} else if(linkName.equals("parentId")) {
			return (T) folder.getParent();
		} else {
			throw new UnknownNameException("SyncableWrapper", "key", linkName);
		}
	}
	
	@Override
	protected void setParentMongoEntityByLinkName(String linkName, RealmSyncable entity) {
		if(linkName.equals("userId")) {
			folder.setUser((RealmUser) entity);
		} else if(linkName.equals("parentId")) {
			folder.setParent((RealmFolder) entity);
		} else {
			throw new UnknownNameException("SyncableWrapper", "key", linkName);
		}
	}
	
	@Override
	protected String getMongoForeignKey(String linkName) {
		if(linkName.equals("userId")) {
			return folder.getUserMongoId();
		} else if(linkName.equals("parentId")) {
			return folder.getParentMongoId();
		} else {
			throw new UnknownNameException("SyncableWrapper", "key", linkName);
		}
	}
	
	@Override
	protected void setMongoForeignKey(String linkName, String mongoId) {
		if(linkName.equals("userId")) {
			folder.setUserMongoId(mongoId);
		} else if(linkName.equals("parentId")) {
			folder.setParentMongoId(mongoId);
		} else {
			throw new UnknownNameException("SyncableWrapper", "key", linkName);
		}
	}
	
	@Override
	protected JSONObject buildJSONObject() {
		JSONObject entityJSONObject = super.buildJSONObject();
		try {
			entityJSONObject.put("name", folder.getName());
			entityJSONObject.put("user", folder.getUserMongoId());
			// org.json drops a key whose value is null, so a folder with a null parent id is sent
			// without a parent field.
			entityJSONObject.put("parent", folder.getParentMongoId());
		} catch (JSONException e) {
			// rescued
		}
		return entityJSONObject;
	}

	@Override
	protected void updateFieldsFromJSONObject(JSONObject entityJSONObject) {
		super.updateFieldsFromJSONObject(entityJSONObject);
		folder.setName(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "name"));
		folder.setUserMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "user"));
		// Absent user or parent fields are stored as an empty string rather than null, so a folder
		// read without a parent later sends parent as an empty string.
		folder.setParentMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "parent"));
	}
	
	public static String getCollectionEndpointStatic() {
		return "folders";
	}
	
	@Override public String getCollectionEndpoint() {
		return getCollectionEndpointStatic();
	}
	
	@Override public String getEndpointForCollection(String collectionName) {
		if(collectionName.equals("folders")) {
			return getCollectionEndpointStatic();
		} else if(collectionName.equals("questions")) {
			return QuestionWrapper.getCollectionEndpointStatic();
		} else {
			throw new UnknownNameException("SyncableWrapper", "endpoint for collection", collectionName);
		}
	}
	
	@Override public String getParamsForCollection(String collectionName) {
		if(collectionName.equals("folders")) {
			// For a folder with server id f1 the folders query becomes "?parent=f1&" followed by
			// getDefaultPaginationParams(100); the questions branch is the same with folder=
			// instead of parent=.
			return "?"
				+ "parent="
				+ folder.getMongoId()
				+ "&"
				+ getDefaultPaginationParams(100); // TODO make something sensible
		} else if(collectionName.equals("questions")) {
			return "?"
				+ "folder="
				+ folder.getMongoId()
				+ "&"
				+ getDefaultPaginationParams(100); // TODO make something sensible 
		} else {
			throw new UnknownNameException("SyncableWrapper", "params for collection", collectionName);
		}
	}

	@Override
	public String toPrettyString() {

		String string = super.toPrettyString();
		// Links print their uuid or the word null, so the output shows both the Realm link and the
		// stored server id for each parent.
		string += " user=" + (folder.getUser() == null ? "null" : folder.getUser().getUuid());
		string += " userMongoId=" + folder.getUserMongoId();
		string += " parent=" + (folder.getParent() == null ? "null" : folder.getParent().getUuid());
		string += " parentMongoId=" + folder.getParentMongoId();
		string += " name=" + folder.getName();

		return string;
	}

}
