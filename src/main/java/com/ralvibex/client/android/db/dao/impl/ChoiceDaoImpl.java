/*
 * Binds the generic EntityDaoImpl to Choice.class for the given ORMLite connection source; every
 * guarded operation is inherited unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.ChoiceDao;
import com.ralvibex.client.android.db.entities.Choice;

import java.sql.SQLException;

public class ChoiceDaoImpl extends EntityDaoImpl<Choice> implements ChoiceDao {

	public ChoiceDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Choice.class);
	}
}
