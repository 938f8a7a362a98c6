/*
 * Binds MongoEntityDaoImpl to Question.class for the given connection source, inheriting the
 * guarded and mongoId operations unchanged.
 */
package com.ralvibex.client.android.db.dao.impl;

import com.j256.ormlite.support.ConnectionSource;
import com.ralvibex.client.android.db.dao.QuestionDao;
import com.ralvibex.client.android.db.entities.Question;

import java.sql.SQLException;

public class QuestionDaoImpl extends MongoEntityDaoImpl<Question> implements QuestionDao {

	public QuestionDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Question.class);
	}
}
