/*
 * Binds MongoEntityDaoImpl to Section.class for the given connection source, inheriting the
 * guarded and mongoId operations unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.SectionDao;
import com.ralvibex.client.android.db.entities.Section;

import java.sql.SQLException;

public class SectionDaoImpl extends MongoEntityDaoImpl<Section> implements SectionDao {

	public SectionDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Section.class);
	}
}
