/*
 * Student DAO type with EntityDao operations plus mongoId lookups and posting reset.
 */
package com.ralvibex.client.android.db.dao;

import com.ralvibex.client.android.db.entities.Student;

public interface StudentDao extends MongoEntityDao<Student> {

}
