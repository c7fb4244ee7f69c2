/*
 * Tracks whether the device has a connected network and, when connectivity returns while the push
 * registrar is not registered, starts a ReconnectRunnable on a new thread. register must be called
 * before any connectivity broadcasts arrive, and unregister tolerates being called when the
 * receiver is not registered.
 */
package com.bosch.wdw.push;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bosch.wdw.logging.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String logTag = ConnectivityReceiver.class.getSimpleName();
    private static final Logger logger = Logger.getInstance();
    /**
     * Holds the last observed state, so a reconnect is started only on a change from disconnected
     * to connected, not on every broadcast while already online.
     */
    private boolean connected = false;
    private final Context context;
    final PushRegistrar registrar;

    public ConnectivityReceiver(final PushRegistrar registrar, final Context context) {
        this.context = context;
        this.registrar = registrar;
    }

    void unregister() {
        try {
            // unregisterReceiver throws if this receiver is not currently registered; that case is
            // only logged.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            logger.warn(logTag, "Receiver is already unregistered: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts without extras are ignored and leave the connected flag unchanged.
        if (intent != null && intent.getExtras() != null) {
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = null;
            // Without ACCESS_NETWORK_STATE, activeNetwork stays null, which is handled the same as
            // having no connection.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                activeNetwork = cm.getActiveNetworkInfo();
            }

            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (!connected && !registrar.isRegistered()) {
                    new Thread(new ReconnectRunnable(this)).start();
                }
                connected = true;
            } else {
                connected = false;
            }
        }
    }

    void register() {
        final IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, f);
    }

}
