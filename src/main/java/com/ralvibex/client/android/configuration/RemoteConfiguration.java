/*
 * Serves server-driven feature flags to the app through one shared instance backed by
 * RemoteConfigurationStorage. fetchLatest first tells the listener to read the values already
 * held, then asks NetUtils for a fresh configuration only when storage reports the last sync as
 * stale, passing this object as the response listener. onRequestCompletion copies each known
 * definition from the response into storage, stamps the sync time and tells the listener again, so
 * a listener can be told twice during one fetch.
 */
package com.ralvibex.client.android.configuration;

import android.content.Context;

import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.utils.Ralvibex;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfiguration implements ResponseListener {

    public interface OnRemoteConfigurationActivatedListener {

        void onRemoteConfigurationActivated();

    }

    private static RemoteConfiguration instance = null;

    private RemoteConfigurationStorage storage;

    private NetUtils netUtils;

    private OnRemoteConfigurationActivatedListener remoteConfigurationActivatedListener;

    /**
     * Created on the first call and reused afterwards; later calls ignore their argument, so the
     * first context given decides which storage and network helpers are used.
     */
    public static RemoteConfiguration getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new RemoteConfiguration(applicationContext);
        }

        return instance;
    }

    private RemoteConfiguration() {
    }

    private RemoteConfiguration(Context applicationContext) {
        this.storage = RemoteConfigurationStorage.getInstance(applicationContext);
        this.netUtils = NetUtils.sharedInstance(applicationContext.getApplicationContext());
    }

    public void setRemoteConfigurationActivatedListener(OnRemoteConfigurationActivatedListener listener) {
        this.remoteConfigurationActivatedListener = listener;
    }

    /**
     * Notifies the listener with the current values and fetches new ones
     * from the server if the stored values are stale.
     */
    public void fetchLatest() {

        if (remoteConfigurationActivatedListener != null) {
            remoteConfigurationActivatedListener.onRemoteConfigurationActivated();
        }

        // A recent sync skips the network; after a failed request no timestamp is written, so the
        // next call asks again.
        if (this.storage.isStale()) {
            this.netUtils.getConfiguration(this);
        }
    }

    @Override
    public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {

        if (error == null) {
            for (Parameter.Definition definition : Parameter.Definition.values()) {
                updateParameter(result.responseObject, definition);
            }

            this.storage.setLastSyncTimestamp(Calendar.getInstance().getTimeInMillis());
        }

        // The listener is told even on error, so it reads the stored or default values in that
        // case.
        if (remoteConfigurationActivatedListener != null) {
            remoteConfigurationActivatedListener.onRemoteConfigurationActivated();
        }
    }

    private void updateParameter(JSONObject configuration, Parameter.Definition definition){
        try {
            // A key missing from the response throws JSONException, which leaves that parameter's
            // previous value in place.
            Object value = configuration.get(definition.getKey());
            this.storage.updateParameter(definition, value);
        } catch (JSONException ignore) {}
    }

    @Override
    public Boolean canReceiveEvents() {
        return true;
    }

    public boolean shouldShowGoogleSignIn() {
        return (Boolean) this.storage.getValueForDefinition(Parameter.Definition.SHOW_GOOGLE_SIGN_IN);
    }
}
