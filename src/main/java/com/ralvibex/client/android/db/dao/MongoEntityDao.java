/*
 * Adds lookups by the mongoId column or by a named column value, and a bulk reset of the posting
 * flag.
 */
package com.ralvibex.client.android.db.dao;

import android.content.Context;

import com.ralvibex.client.android.db.entities.MongoEntity;

import java.util.ArrayList;

public interface MongoEntityDao<T extends MongoEntity> extends EntityDao<T> {

	public T getByMongoIdGuarded(String mongoId);

	public ArrayList<T> getByMongoForeignKeyGuarded(String foreignKeyName, String foreignKey);

	public void resetPostingForAll(Context applicationContext);
}
