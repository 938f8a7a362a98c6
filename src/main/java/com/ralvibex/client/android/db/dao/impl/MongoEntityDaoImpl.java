/*
 * Adds lookups by the mongoId column and posting-flag resets to the guarded DAO base, building
 * each query with ORMLite's QueryBuilder and, like the base class, catching SQLException.
 */
package com.ralvibex.client.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.MongoEntityDao;
import com.ralvibex.client.android.db.entities.MongoEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class MongoEntityDaoImpl<T extends MongoEntity> extends EntityDaoImpl<T> implements MongoEntityDao<T> {

	@SuppressWarnings("unused")
	private static final String TAG = "MongoEntityDaoImpl";

	public MongoEntityDaoImpl(ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
		super(connectionSource, clazz);
	}

	@Override
	public T getByMongoIdGuarded(String mongoId) {
		T entity = null;
		try {
			ArrayList<T> list = (ArrayList<T>) query(queryBuilder().where().eq("mongoId", mongoId).prepare());
			// Only the first match is returned; null means no match or a failed query.
			if (list.size() > 0) {
				entity = list.get(0);
			}
		} catch (SQLException e) {}
		return entity;
	}

	@Override
	public ArrayList<T> getByMongoForeignKeyGuarded(String foreignKeyName, String foreignKey) {
		ArrayList<T> list = null;
		try {
			// foreignKeyName is used directly as the column name; a failed query returns null, no
			// match an empty list.
			list = (ArrayList<T>)query(queryBuilder().where().eq(foreignKeyName, foreignKey).prepare());
		} catch (SQLException e) {}
		return list;
	}

	@Override
	public List<T> getAllGuarded() {
		List<T> results = null;
		try {
			results = queryForAll();
		} catch (SQLException e) {}
		return results;
	}

	@Override
	public void resetPostingForAll(Context applicationContext) {
		try {
			// Each row with posting true is cleared and saved through its own update call; an
			// SQLException from the query leaves every row unchanged.
			ArrayList<T> entities = (ArrayList<T>)query(queryBuilder().where().eq("posting", true).prepare());
			for (T entity : entities) {
				entity.posting = false;
				entity.update(applicationContext);
			}
		} catch (SQLException e) {}
	}
}
