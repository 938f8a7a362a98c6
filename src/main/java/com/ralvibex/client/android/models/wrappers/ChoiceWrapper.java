/*
 * Wraps a Realm-stored choice so it can be shown through the Choice interface and moved to and
 * from JSON. New choices come from create or buildFromJSONObject, which place a fresh entity in
 * the Realm and then set its ordinal and fields. wrapChoice adapts existing entities for Filter
 * mapping.
 */
package com.ralvibex.client.android.models.wrappers;

import com.ralvibex.client.android.models.realm.RealmChoice;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.ui.Choice;
import com.ralvibex.client.android.models.ui.SimpleChoice;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Filter;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceWrapper extends SaveableWrapper implements Choice {
	
	public static Filter.Function<RealmChoice, ChoiceWrapper> wrapChoice = new Filter.Function<RealmChoice, ChoiceWrapper>() {
		public ChoiceWrapper apply(RealmChoice item) {
			return new ChoiceWrapper(item);
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override protected <T extends RealmSaveable> Class<T> getEntityClass() {
		return (Class<T>) RealmChoice.class;
	}
	
	private RealmChoice choice;
	
	@Override protected RealmChoice getEntity() {
		return this.choice;
	}
	
	// sets up default fields
	public ChoiceWrapper(Realm realm) {
		choice = new RealmChoice();
		init();
		// copyToRealm returns the managed copy, so the field is reassigned to it. init runs first
		// so its defaults are what gets stored, and later setters write through to the Realm,
		// which needs an open write transaction.
		choice = realm.copyToRealm(choice);
	}

	public ChoiceWrapper(RealmChoice entity) {
		choice = entity;
		checkEntity();
	}
	
	public static ChoiceWrapper create(int ordinal, Realm realm) {
		ChoiceWrapper newChoice = new ChoiceWrapper(realm);
		newChoice.getEntity().setOrdinal(ordinal);
		return newChoice;
	}
	
	protected static ChoiceWrapper buildFromJSONObject(JSONObject choiceJSONObject, int ordinal, Realm realm) {
		ChoiceWrapper newChoice = create(ordinal, realm);
		newChoice.updateFromJSONObject(choiceJSONObject);
		return newChoice;
	}

	protected void updateFromChoice(SimpleChoice that) {
		choice.setBody(that.getBody());
		choice.setCorrect(that.getCorrect());
	}

	@Override public String getAnswer() {
		// The ordinal indexes Choice.ANSWERS directly, so ordinal 1 gives ANSWERS[1] and an
		// ordinal outside the array throws.
		return Choice.ANSWERS[choice.getOrdinal()];
	}

	@Override public String getBody() {
		return choice.getBody();
	}

	@Override public Boolean isCorrect() {
		return choice.isCorrect();
	}

	protected JSONObject buildJSONObject() {
		JSONObject choiceJSONObject = new JSONObject();
		try {
			choiceJSONObject.put("body", choice.getBody());
			choiceJSONObject.put("correct", choice.isCorrect());
		} catch (JSONException e) {
			// A failed put makes the whole result null rather than a partial object.
			choiceJSONObject = null;
		}
		return choiceJSONObject;
	}
	
	public void updateFromJSONObject(JSONObject choiceJSONObject) {
		choice.setBody(JSONUtils.getStringFromJSONGuardedEmptyIfNull(choiceJSONObject, "body"));
		// Absent fields become an empty body and correct=false, never null.
		choice.setCorrect(JSONUtils.getBooleanFromJSONGuarded(choiceJSONObject, "correct", false));
	}
	
	@Override
	public String toPrettyString() {

		String string = "";
		string += " body=" + choice.getBody();
		string += " correct=" + choice.isCorrect();
		string += " ordinal=" + choice.getOrdinal();

		return string;
	}
}
