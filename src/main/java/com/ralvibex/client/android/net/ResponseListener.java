/*
 * Receives a request's error and result, and says whether it still accepts events.
 */
package com.ralvibex.client.android.net;

import com.ralvibex.client.android.utils.Ralvibex;

public interface ResponseListener {
    void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result);
    Boolean canReceiveEvents();
}
