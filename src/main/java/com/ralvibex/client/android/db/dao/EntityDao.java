/*
 * Extends the ORMLite Dao keyed by Integer with Guarded variants of common calls. In EntityDaoImpl
 * these catch SQLException and report failure as null, false or no effect, so callers of them need
 * not handle it.
 */
package com.ralvibex.client.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.ralvibex.client.android.db.entities.Entity;

import java.util.List;

public interface EntityDao<T extends Entity> extends Dao<T, Integer> {

	public T getByIdGuarded(int id);

	public List<T> getAllGuarded();

	public Boolean createGuarded(T entity);

	public void updateGuarded(T entity);

	public void refreshGuarded(T entity);

	public void updateOrCreateGuarded(T entity);

	public void deleteGuarded(T entity);

	public <U> void refreshCollectionGuarded(ForeignCollection<U> collection);

	public void assignEmptyForeignCollectionGuarded(T entity, String fieldName);
}
