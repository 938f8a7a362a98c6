/*
 * Declares the entry points for the seven DAOs of the local ORMLite database: polls, questions,
 * choices, responses, users, sections and students. Each getter may throw SQLException; the DAOs
 * it returns offer guarded calls that catch that exception instead.
 */
package com.ralvibex.client.android.db;

import com.ralvibex.client.android.db.dao.ChoiceDao;
import com.ralvibex.client.android.db.dao.PollDao;
import com.ralvibex.client.android.db.dao.QuestionDao;
import com.ralvibex.client.android.db.dao.ResponseDao;
import com.ralvibex.client.android.db.dao.SectionDao;
import com.ralvibex.client.android.db.dao.StudentDao;
import com.ralvibex.client.android.db.dao.UserDao;

import java.sql.SQLException;

public interface DatabaseHelper { 

    public PollDao getPollDao() throws SQLException; 

    public QuestionDao getQuestionDao() throws SQLException; 

    public ChoiceDao getChoiceDao() throws SQLException; 

    public ResponseDao getResponseDao() throws SQLException; 

    public UserDao getUserDao() throws SQLException; 

    public SectionDao getSectionDao() throws SQLException; 

    public StudentDao getStudentDao() throws SQLException; 
}
