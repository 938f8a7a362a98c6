/*
 * Choice DAO type offering only the generic EntityDao operations.
 */
package com.ralvibex.client.android.db.dao;

import com.ralvibex.client.android.db.entities.Choice;

public interface ChoiceDao extends EntityDao<Choice> {

}
