/*
 * Binds MongoEntityDaoImpl to Poll.class for the given connection source, inheriting the guarded
 * and mongoId operations unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.PollDao;
import com.ralvibex.client.android.db.entities.Poll;

import java.sql.SQLException;

public class PollDaoImpl extends MongoEntityDaoImpl<Poll> implements PollDao {

	public PollDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Poll.class);
	}
}
