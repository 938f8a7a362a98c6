/*
 * Binds MongoEntityDaoImpl to Student.class for the given connection source, inheriting the
 * guarded and mongoId operations unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.StudentDao;
import com.ralvibex.client.android.db.entities.Student;

import java.sql.SQLException;

public class StudentDaoImpl extends MongoEntityDaoImpl<Student> implements StudentDao {

	public StudentDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Student.class);
	}
}
