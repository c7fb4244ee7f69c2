/*
 * Runs a foreground service that builds a WDW client from the start intent's push settings, shows
 * an ongoing notification, and forwards the client's data and warning callbacks to JS through
 * BoschManager.emitter. Each onStartCommand stops the client held in the static wdwClient and
 * builds a new one. Monitoring starts right away only when enableService is true. The static
 * startMonitoring and stopMonitoring methods act on whichever client was built last and do nothing
 * before the first start.
 */
package com.eldavan.mobile.bosch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bosch.wdw.PushConfig;
import com.bosch.wdw.WDWBuilder;
import com.bosch.wdw.WDWClient;
import com.bosch.wdw.WDWClientCallback;
import com.bosch.wdw.WarningEvent;
import com.eldavan.mobile.R;

import java.net.URI;

public class BoschForegroundService extends Service {

    /**
     * Null until the first onStartCommand, then shared by the callbacks' service instance and the
     * static toggles.
     */
    public static WDWClient wdwClient;
    private static Context appContext;

    /**
     * Callback to manage the receiving of data
     */
    private final WDWClientCallback wdwClientCallback = new WDWClientCallback() {

        /**
         * @param dataReceived data received from the library, forwarded to JS as is
         */
        @Override
        public void onDataCollected(String dataReceived) {
            // The payload reaches JS unchanged under the event name "receivedNewData".
            BoschManager.emitter.sendEvent("receivedNewData", dataReceived);
        }

        /**
         * @param warningEvent contains the current warning type, forwarded to JS as an event
         */
        @Override
        public void onWarningReceived(WarningEvent warningEvent) {
            // Each of the three known warning types maps to its own JS event with an empty
            // payload, and any other type sends nothing.
            switch (warningEvent.getCurrentWarningType()) {
                case IAmWWD:
                    BoschManager.emitter.sendEvent("iAmWDW", "");
                    break;
                case WWDInFront:
                    BoschManager.emitter.sendEvent("thereIsWDW", "");
                    break;
                case NoWWD:
                    BoschManager.emitter.sendEvent("noWDW", "");
                    break;
                default:
                    break;
            }
        }

        // The geofencing and error callbacks are empty, so these events never reach JS.
        @Override
        public void onAreaEntered(String geoFencingArea) {
        }

        @Override
        public void onAreaLeft(String geoFencingArea) {
        }

        @Override
        public void onErrorOccured(com.bosch.wdw.Error error) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = this.getApplicationContext();

        // All values come from the extras put by BoschModule.startBoschService. getBoolean yields
        // false when enableService is absent or null.
        Bundle params = intent.getExtras();
        String pushServerUrl = params.getString("pushServerUrl");
        String variantID = params.getString("variantID");
        String variantSecret = params.getString("variantSecret");
        boolean enableService = params.getBoolean("enableService");
        String notificationChannelName = params.getString("notificationChannelName");
        String notificationSubText = params.getString("notificationSubText");
        String notificationContentTitle = params.getString("notificationContentTitle");
        String notificationContentText = params.getString("notificationContentText");

        // The channel id must match the one given to the notification builder below, or the
        // notification has no channel to post to.
        NotificationChannel chan = new NotificationChannel("com.eldavan.mobile", notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(getColor(R.color.bootsplash_background));
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), "com.eldavan.mobile")
                .setOngoing(true)
                .setColorized(true)
                .setColor(getColor(R.color.bootsplash_background))
                .setSmallIcon(R.drawable.new_app_icon_red)
                .setSubText(notificationSubText)
                .setContentTitle(notificationContentTitle)
                .setContentText(notificationContentText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory("location_sharing")
                .build();

        // Called before the client is built so that the service enters the foreground soon after
        // startForegroundService. The id 150 identifies this notification.
        startForeground(150, notification);

        // URI.create throws on a null or malformed pushServerUrl before the old client is stopped.
        PushConfig pushConfig = new PushConfig(URI.create(pushServerUrl), variantID, variantSecret);

        // Each start stops the client held in wdwClient, if any, and replaces it.
        stopMonitoring();
        wdwClient = new WDWBuilder(this.getApplicationContext(), wdwClientCallback, "RadioP_FleetID")
                .setPushConfiguration(pushConfig)
                .build();

        // When false, the client is built but stays idle until startMonitoring is called.
        if (enableService) {
            wdwClient.startMonitoring();
        }

        // With START_NOT_STICKY the service is not recreated if it gets killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) also removes the ongoing notification.
        stopMonitoring();
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and can only be started.
        return null;
    }

    public static void startMonitoring() {
        // The null check makes calls from JS before any service start a no-op.
        if (wdwClient != null) {
            wdwClient.startMonitoring();
        }
    }

    public static void stopMonitoring() {
        if (wdwClient != null) {
            wdwClient.stopMonitoring();
        }
    }
}
