/*
 * Broadcast receiver that, on each broadcast it gets, checks connectivity and, only if the device
 * is online, asks the remote configuration to fetch its latest values.
 */
package com.ralvibex.client.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvibex.client.android.configuration.RemoteConfiguration;
import com.ralvibex.client.android.net.NetUtils;

public class NetworkToggledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // if we connect to the network, fetch config
        if (NetUtils.isNetworkOnline(context)) {
            // Each broadcast that arrives while online starts another fetch; offline broadcasts
            // are ignored.
            RemoteConfiguration.getInstance(context).fetchLatest();
        }
    }
}
