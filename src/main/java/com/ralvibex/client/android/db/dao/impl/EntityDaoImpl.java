/*
 * Implements the guarded DAO calls on top of ORMLite's BaseDaoImpl by catching each SQLException
 * and turning it into a neutral result, and adds a base AsyncTask for background work.
 */
package com.ralvibex.client.android.db.dao.impl;

import android.os.AsyncTask;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.EntityDao;
import com.ralvibex.client.android.db.entities.Entity;

import java.sql.SQLException;
import java.util.List;

public abstract class EntityDaoImpl<T extends Entity> extends BaseDaoImpl<T, Integer> implements EntityDao<T> {

	private static final String TAG = "EntityDaoImpl";

	public static int transactionDepth = 0;

	public EntityDaoImpl(ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
		super(connectionSource, clazz);
	}

	@Override
	public T getByIdGuarded(int id) {
		// Null here means either no row with that id or a failed query; callers cannot tell which.
		T entity = null;
		try {
			entity = queryForId(id);
		} catch (SQLException e) {}
		return entity;
	}

	@Override
	public Boolean createGuarded(T entity) {
		boolean success = false;
		try {
			create(entity);
			success = true;
		} catch (SQLException e) {}
		return success;
	}

	@Override
	public void refreshGuarded(T entity) {
		try {
			refresh(entity);
		} catch (SQLException e) {}
	}

	@Override
	public void updateGuarded(T entity) {
		try {
			update(entity);
		} catch (SQLException e) {}
	}

	@Override
	public void deleteGuarded(T entity) {
		try {
			delete(entity);
		} catch (SQLException e) {}
	}

	@Override
	public void updateOrCreateGuarded(T entity) {
		// An entity with an id is updated, otherwise inserted; the Boolean from createGuarded is
		// not passed on to the caller.
		if (entity.hasId()) {
			updateGuarded(entity);
		} else {
			createGuarded(entity);
		}
	}

	@Override
	public <U> void refreshCollectionGuarded(ForeignCollection<U> collection) {
		try {
			collection.refreshCollection();
		} catch (SQLException e) {}
	}

	@Override
	public void assignEmptyForeignCollectionGuarded(T entity, String fieldName) {
		try {
			assignEmptyForeignCollection(entity, fieldName);
		} catch (SQLException e) {}
	}

	@Override
	public List<T> getAllGuarded() {
		// Null signals a failed query, whereas a table with no rows yields an empty list.
		List<T> results = null;
		try {
			results = queryForAll();
		} catch (SQLException e) {}
		return results;
	}



	/**
	 * Used to perform asynchronous work: background() runs on a background thread,
	 * which is named after the task class and the optional note.
	 */
	public static abstract class DoEventuallyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... notes)
		{
			// With the note "sync" the name holds the getClass() text, which starts with "class ",
			// followed by " (sync)"; with no notes the suffix is left out, and only the first note
			// is ever used.
			Thread.currentThread().setName("EntityDaoImpl DoEventuallyTask " + this.getClass() + (notes.length > 0 ? (" (" + notes[0] + ")") : ""));
			background();
			return null;
		}

		protected abstract void background();
	}


}
