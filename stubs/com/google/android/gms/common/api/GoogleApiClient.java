// Stand-in for Google Play services base (com.google.android.gms.common.api.GoogleApiClient). An
// auto-managed client is connected while its activity is started, as the library's is; the stand-in
// connection cannot fail.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    private final Context context;
    private final Map<Api<?>, Object> apiOptions;
    private boolean connected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apiOptions) {
        this.context = context;
        this.apiOptions = apiOptions;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apiOptions.get(api);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> apiOptions = new HashMap<Api<?>, Object>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This stub ignores the listener, whereas the library calls it with the ConnectionResult
         * when an auto-managed connection fails and cannot be resolved.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apiOptions.put(api, options);
            return this;
        }

        /**
         * This stub builds a client even when no API was added, whereas the library's build throws
         * IllegalArgumentException in that case.
         */
        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(context, apiOptions);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connected = true;
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.connected = false;
                        }
                    }
                });
            }
            return client;
        }
    }
}
