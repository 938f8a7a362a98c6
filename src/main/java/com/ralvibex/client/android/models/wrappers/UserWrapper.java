/*
 * Wraps a RealmUser so the generic sync code in SyncableWrapper can pull and push the user and the
 * user's children. The children are sections, questions and folders, each tied back to the user by
 * matching "userId" against "userMongoId". Two subsets are also synced: questions with no folder
 * and folders with no parent. A collection name passed to a sync call picks the relation, the
 * local Realm query, the server endpoint and the query string, so the four name switches below
 * must stay in step. JSON conversion adds first name, last name and email to the base fields.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;

import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Filter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWrapper extends SyncableWrapper implements User {
	private static final String TAG = UserWrapper.class.getSimpleName();

	public static final String TOP_LEVEL_QUESTIONS_COLLECTION = "topLevelQuestions";
	public static final String TOP_LEVEL_FOLDERS_COLLECTION = "topLevelFolders";

	/**
	 * The record every getter, JSON method and query string reads from. With the Realm constructor
	 * it is the managed copy, not the object first created.
	 */
	private RealmUser user;

	/**
	 * Keyed by collection name, filled once in the static block and shared by all instances. Each
	 * relation links a child's "userId" to the user's "userMongoId".
	 */
	static public HashMap<String, RealmRelation> childRelations = new HashMap<String, RealmRelation>();

	/**
	 * The top-level subsets reuse the child classes of the full collections but are kept out of
	 * childRelations. Only getPossiblySubsetChildRelation hands them out.
	 */
	static public HashMap<String, RealmRelation> subsetChildRelations;

	static {
		childRelations.put("sections", new RealmRelation<>("sections", "userId", "userMongoId", RealmUser.class, RealmSection.class));
		childRelations.put("questions", new RealmRelation<>("questions", "userId", "userMongoId", RealmUser.class, RealmQuestion.class));
		childRelations.put("folders", new RealmRelation<>("folders", "userId", "userMongoId", RealmUser.class, RealmFolder.class));

		subsetChildRelations = new HashMap<String, RealmRelation>();
		subsetChildRelations.put(TOP_LEVEL_QUESTIONS_COLLECTION, new RealmRelation<>(TOP_LEVEL_QUESTIONS_COLLECTION, "userId", "userMongoId", RealmUser.class, RealmQuestion.class));
		subsetChildRelations.put(TOP_LEVEL_FOLDERS_COLLECTION, new RealmRelation<>(TOP_LEVEL_FOLDERS_COLLECTION, "userId", "userMongoId", RealmUser.class, RealmFolder.class));
	}

	@Override
	protected <T extends RealmSaveable> Class<T> getEntityClass() {
		return (Class<T>) RealmUser.class;
	}

	@Override
	protected RealmSyncable getEntity() {
		return user;
	}

	/**
	 * The order matters: init() runs on the unmanaged object, then copyToRealm replaces it with
	 * the managed copy, so later setters go through the Realm. As with any copyToRealm call, the
	 * caller must already be in a write transaction.
	 */
	public UserWrapper(Realm realm) {
		user = new RealmUser();
		init();
		user = realm.copyToRealm(user);
	}

	/**
	 * Wraps an already stored record by reference rather than copying it.
	 */
	public UserWrapper(RealmUser entity) {
		user = entity;
		checkEntity();
	}

	@Override
	protected void setNewlyCreatedDefaults() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public void syncSections(Context applicationContext) {
		syncChildren("sections", applicationContext);
	}

	@Override
	public void syncQuestions(Context applicationContext) {
		syncChildren("questions", applicationContext);
	}

	@Override
	public void syncFolders(Context applicationContext) {
		syncChildren("folders", applicationContext);
	}

	@Override
	public void syncTopLevelQuestions(Context applicationContext) {
		syncChildren(TOP_LEVEL_QUESTIONS_COLLECTION, applicationContext);
	}

	@Override
	public void syncTopLevelFolders(Context applicationContext) {
		syncChildren(TOP_LEVEL_FOLDERS_COLLECTION, applicationContext);
	}

	/**
	 * Children are found by following their "user" link to its uuid, not by a list stored on the
	 * user.
	 */
	private RealmResults<RealmSection> getSections(Realm realm) {
		return realm.where(RealmSection.class).equalTo("user.uuid", getUuid()).findAll();
	}

	/**
	 * Filtering happens in memory with isNotDeletedOrArchived. Each remaining RealmSection is then
	 * wrapped through SectionWrapper.wrapSection, so the result is a plain list, not a live
	 * RealmResults.
	 */
	@Override
	public ArrayList<? extends Section> getFilteredSections(Realm realm) {
		return
				Filter.transform(
						Filter.filter(getSections(realm), isNotDeletedOrArchived),
						SectionWrapper.wrapSection);
	}

	private RealmResults<RealmQuestion> getQuestions(Realm realm) {
		return realm.where(RealmQuestion.class).equalTo("user.uuid", getUuid()).findAll();
	}

	/**
	 * A top-level question is one whose "folder" link is null, queried within this user's
	 * questions only.
	 */
	public RealmResults<RealmQuestion> getTopLevelQuestions(Realm realm) {
		return getQuestions(realm).where().isNull("folder").findAll();
	}

	@Override
	public RealmResults<RealmQuestion> getDisplayableTopLevelQuestions(Realm realm) {
		// Hides deleted and archived questions and sorts by "userCreated" in descending order,
		// because the second argument to findAllSorted means ascending.
		return getTopLevelQuestions(realm).where()
				.equalTo("deleted", false)
				.equalTo("archived", false)
				.findAllSorted("userCreated", false);
	}

	private RealmResults<RealmFolder> getFolders(Realm realm) {
		return realm.where(RealmFolder.class).equalTo("user.uuid", getUuid()).findAll();
	}

	public RealmResults<RealmFolder> getTopLevelFolders(Realm realm) {
		// A top-level folder is one whose "parent" link is null.
		return getFolders(realm).where().isNull("parent").findAll();
	}

	@Override
	public RealmResults<RealmFolder> getDisplayableTopLevelFolders(Realm realm) {
		// Same visibility rule as questions, but sorted ascending by name.
		return getTopLevelFolders(realm).where().equalTo("deleted", false).equalTo("archived", false).findAllSorted("name");
	}

	@Override
	protected HashMap<String, RealmRelation> getChildRelations() {
		return childRelations;
	}

	@Override
	protected RealmRelation getPossiblySubsetChildRelation(String collectionName) {
		// The two top-level names resolve to the subset map. Any other name is left to the base
		// implementation.
		return collectionName.equals(TOP_LEVEL_QUESTIONS_COLLECTION) ? subsetChildRelations.get(TOP_LEVEL_QUESTIONS_COLLECTION) :
				collectionName.equals(TOP_LEVEL_FOLDERS_COLLECTION) ? subsetChildRelations.get(TOP_LEVEL_FOLDERS_COLLECTION) :
						super.getPossiblySubsetChildRelation(collectionName);
	}

	@Override
	protected <T extends RealmObject & RealmSaveable> RealmResults<T> getChildCollection(Class<T> childType, String collectionName, Realm realm) {
		RealmResults collection;
		// Each known name maps to its local query, and an unknown name throws UnknownNameException
		// instead of returning null. The raw result is returned as RealmResults<T> without
		// checking childType, so callers must pass the class that matches the name.
		if (collectionName.equals("sections"))
			collection = getSections(realm);
		else if (collectionName.equals("questions"))
			collection = getQuestions(realm);
		else if (collectionName.equals("folders"))
			collection = getFolders(realm);
		else if (collectionName.equals(TOP_LEVEL_QUESTIONS_COLLECTION))
			collection = getTopLevelQuestions(realm);
		else if (collectionName.equals(TOP_LEVEL_FOLDERS_COLLECTION))
			collection = getTopLevelFolders(realm);
		else
			throw new UnknownNameException(TAG, "collection", collectionName);
		return collection;
	}

	@Override
	protected JSONObject buildJSONObject() {
		// Base fields are written first, then the user's own fields are added to the same object.
		JSONObject entityJSONObject = super.buildJSONObject();
		try {
			entityJSONObject.put("firstName", user.getFirstName());
			entityJSONObject.put("lastName", user.getLastName());
			entityJSONObject.put("email", user.getEmail());
		} catch (JSONException e) {
		}
		return entityJSONObject;
	}

	@Override
	protected void updateFieldsFromJSONObject(JSONObject entityJSONObject) {
		super.updateFieldsFromJSONObject(entityJSONObject);
		// Each field is read through the guarded JSONUtils helper rather than the JSONObject
		// getters directly.
		user.setFirstName(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "firstName"));
		user.setLastName(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "lastName"));
		user.setEmail(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "email"));
	}

	public static String getCollectionEndpointStatic() {
		return "users";
	}

	public String getCollectionEndpoint() {
		return getCollectionEndpointStatic();
	}

	/**
	 * The top-level subsets share the endpoint of their full collection and differ only in the
	 * query string from getParamsForCollection.
	 */
	public String getEndpointForCollection(String collectionName) {
		String endpoint;
		if (collectionName.equals("sections"))
			endpoint = SectionWrapper.getCollectionEndpointStatic();
		else if (collectionName.equals("questions") || collectionName.equals(TOP_LEVEL_QUESTIONS_COLLECTION))
			endpoint = QuestionWrapper.getCollectionEndpointStatic();
		else if (collectionName.equals("folders") || collectionName.equals(TOP_LEVEL_FOLDERS_COLLECTION))
			endpoint = FolderWrapper.getCollectionEndpointStatic();
		else
			throw new UnknownNameException(TAG, "endpoint for collection", collectionName);
		return endpoint;
	}

	public String getParamsForCollection(String collectionName) {
		String params;
		// Every query filters by the user's Mongo id and asks for pages of 100. Sections add
		// "populated=true" and questions add "asNeededByPolls=true". The subsets send an empty
		// "folder=" or "parent=", mirroring the local null-link queries; for example, top-level
		// folders of user id abc give "?user=abc&parent=&" followed by the pagination params.
		if (collectionName.equals("sections"))
			params = "?user=" + user.getMongoId() + "&populated=true&" + getDefaultPaginationParams(100);
		else if (collectionName.equals("questions"))
			params = "?user=" + user.getMongoId() + "&asNeededByPolls=true&" + getDefaultPaginationParams(100);
		else if (collectionName.equals("folders"))
			params = "?user=" + user.getMongoId() + "&" + getDefaultPaginationParams(100);
		else if (collectionName.equals(TOP_LEVEL_QUESTIONS_COLLECTION))
			params = "?user=" + user.getMongoId() + "&folder=&" + getDefaultPaginationParams(100);
		else if (collectionName.equals(TOP_LEVEL_FOLDERS_COLLECTION))
			params = "?user=" + user.getMongoId() + "&parent=&" + getDefaultPaginationParams(100);
		else
			throw new UnknownNameException(TAG, "endpoint for collection", collectionName);
		return params;
	}

	/**
	 * Appends the user's name and email to the base description.
	 */
	public String toPrettyString() {
		String string = super.toPrettyString();
		string += " firstName=" + user.getFirstName();
		string += " lastName=" + user.getLastName();
		string += " email=" + user.getEmail();
		return string;
	}
}
