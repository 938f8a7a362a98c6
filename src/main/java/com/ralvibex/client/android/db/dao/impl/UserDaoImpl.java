/*
 * Binds MongoEntityDaoImpl to User.class for the given connection source, inheriting the guarded
 * and mongoId operations unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.UserDao;
import com.ralvibex.client.android.db.entities.User;

import java.sql.SQLException;

public class UserDaoImpl extends MongoEntityDaoImpl<User> implements UserDao {

	public UserDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, User.class);
	}
}
