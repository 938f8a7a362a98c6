/*
 * Binds the generic EntityDaoImpl to Response.class for the given connection source; every guarded
 * operation is inherited unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.ResponseDao;
import com.ralvibex.client.android.db.entities.Response;

import java.sql.SQLException;

public class ResponseDaoImpl extends EntityDaoImpl<Response> implements ResponseDao {

	public ResponseDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Response.class);
	}
}
