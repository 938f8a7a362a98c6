/*
 * Read-only view of an answer option: its letter, text, correctness and debug string.
 */
package com.ralvibex.client.android.db.entities;

public interface Choiceable {
	public abstract String getAnswer();

	public abstract String getBody();

	public abstract Boolean isCorrect();

	public abstract String toPrettyString();
}
