/*
 * Models one multiple-choice option stored by OrmLite, with a foreign column to its parent
 * Question that OrmLite creates and refreshes along with the option. createNew builds an option
 * for a position and fills in defaults. updateFieldsFromJSONObject and updateFromChoice copy the
 * body and correctness in, and buildJSONObject writes them back out. The ordinal selects the
 * answer letter.
 */
package com.ralvibex.client.android.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.impl.ChoiceDaoImpl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = ChoiceDaoImpl.class)
public class Choice extends Entity implements Choiceable {
	public static final String ORDINAL_COLUMN_NAME = "ordinal";
	/**
	 * getAnswer indexes these letters by ordinal, so only ordinals 0 to 3 have a letter.
	 */
	public static final String[] ANSWERS = { "A", "B", "C", "D" };

	@DatabaseField
	public String body;
	@DatabaseField
	public Boolean correct;
	@DatabaseField
	public int ordinal;
	@DatabaseField(columnName = QUESTION_KEY, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Question question;
	public final static String QUESTION_KEY = "questionId";

	public Choice() { // for ormlite
	}

	public Choice(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getAnswer() {
		// An ordinal outside 0..3 throws ArrayIndexOutOfBoundsException; for example, ordinal 2
		// gives "C".
		return ANSWERS[ordinal];
	}

	@Override
	public String getBody() {
		return body;
	}

	@Override
	public Boolean isCorrect() {
		return correct;
	}

	@Override
	protected HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections() {
		// Returning null makes assignEmptyForeignCollections and refreshDependents in Entity do
		// nothing for a choice.
		return null;
	}

	@Override
	protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
		// Returning null makes updateLocalForeignKeysToMatchMongoForeignKeys return false without
		// touching the question link.
		return null;
	}

	@Override
	public JSONObject buildJSONObject() {
		JSONObject choiceJSONObject = super.buildJSONObject();
		try {
			choiceJSONObject.put("body", body);
			choiceJSONObject.put("correct", correct);
		} catch (JSONException e) {
			// If either put fails, the caller gets null instead of a partly filled object.
			choiceJSONObject = null;
		}
		return choiceJSONObject;
	}

	public void updateFieldsFromJSONObject(JSONObject choiceJSONObject) {
		// A missing key leaves the field null rather than the value set by setDefaults.
		body = JSONUtils.getStringFromJSONGuarded(choiceJSONObject, "body");
		correct = JSONUtils.getBooleanFromJSONGuarded(choiceJSONObject, "correct");
	}

	@Override
	protected void setDefaults() {
		super.setDefaults();
		body = "";
		correct = false;
	}

	@Override
	public String toPrettyString() {
		String string = super.toPrettyString();
		string += " question=" + (question == null ? "null" : question.getId());
		string += " body=" + body;
		string += " correct=" + correct;
		string += " ordinal=" + ordinal;
		return string;
	}

	public void updateFromChoice(Choice that) {
		// Copies only body and correctness; ordinal, question and id keep their current values.
		body = that.body;
		correct = that.correct;
	}

	public static Choice createNew(int ordinal) {
		Choice choice = new Choice(ordinal);
		choice.setDefaults();
		return choice;
	}
}
