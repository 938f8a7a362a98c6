/*
 * Minimal saved response that exposes the card number and the answer given for it.
 */
package com.ralvibex.client.android.models.ui;

public interface Response extends Saveable {

    int getCardNumber();

    String getAnswer();

}
