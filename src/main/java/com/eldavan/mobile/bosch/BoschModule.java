/*
 * Exposes the WDW foreground service to JS as the native module "BoschModule". It starts and stops
 * BoschForegroundService through intents and toggles monitoring on the client that the service
 * holds. It also hands push messages and token updates to WDWPushHelper. Any exception raised
 * while starting or stopping the service is swallowed, so JS gets no error.
 */
package com.eldavan.mobile.bosch;

import android.content.Intent;
import android.os.Bundle;

import com.bosch.wdw.WDWPushHelper;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.messaging.RemoteMessage;

public class BoschModule extends ReactContextBaseJavaModule {

    private static final Boolean debugWithToast = false;
    /**
     * Static and overwritten by each new module instance, so every method uses the context of the
     * latest one.
     */
    private static ReactApplicationContext reactApplicationContext;

    BoschModule(ReactApplicationContext context) {
        super(context);
        reactApplicationContext = context;
    }

    @ReactMethod
    public void startBoschService(String pushServerUrl, String variantID, String variantSecret,
                                  Boolean enableService, String notificationChannelName,
                                  String notificationSubText, String notificationContentTitle,
                                  String notificationContentText) {
        try {

            // The extra keys must match those read in onStartCommand.
            Intent intent = new Intent(reactApplicationContext, BoschForegroundService.class);
            intent.putExtra("pushServerUrl", pushServerUrl);
            intent.putExtra("variantID", variantID);
            intent.putExtra("variantSecret", variantSecret);
            // A null enableService reads back as false in the service.
            intent.putExtra("enableService", enableService);
            intent.putExtra("notificationChannelName", notificationChannelName);
            intent.putExtra("notificationSubText", notificationSubText);
            intent.putExtra("notificationContentTitle", notificationContentTitle);
            intent.putExtra("notificationContentText", notificationContentText);

            // This requires the service to call startForeground promptly, which its onStartCommand
            // does before building the client.
            reactApplicationContext.startForegroundService(intent);
        } catch (Exception ignored) {
        }
    }

    @ReactMethod
    public void stopBoschService() {
        try {
            // The service's onDestroy stops monitoring and removes the notification. The intent
            // names the service alone, so a module made after a reload stops it too.
            reactApplicationContext.stopService(new Intent(reactApplicationContext, BoschForegroundService.class));
        } catch (Exception ignored) {
        }
    }

    @ReactMethod
    public void forwardMessage(String message) {
        // The string becomes the only entry, keyed "message", of a nested "data" bundle, from
        // which a RemoteMessage is built for the push helper.
        Bundle fullBundle = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        fullBundle.putBundle("data", bundle);
        WDWPushHelper.forwardMessage(new RemoteMessage(fullBundle), reactApplicationContext);
    }

    @ReactMethod
    public void notifyToken() {
        WDWPushHelper.notifyToken(reactApplicationContext);
    }

    @ReactMethod
    public void startMonitoring() {
        // This acts on the last client the service built and does nothing if the service was never
        // started.
        BoschForegroundService.startMonitoring();
    }

    @ReactMethod
    public void stopMonitoring() {
        BoschForegroundService.stopMonitoring();
    }

    @Override
    public String getName() {
        // JS looks the module up under this exact name.
        return "BoschModule";
    }
}
