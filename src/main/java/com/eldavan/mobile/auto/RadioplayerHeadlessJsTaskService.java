/*
 * Runs a React Native headless JS task for the "RadioplayerHeadlessJsTaskService" task, passing
 * the start intent's "functionName" and "params" string extras to JS as a map. The service stops
 * itself when the app is removed from recents.
 */
package com.eldavan.mobile.auto;

import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class RadioplayerHeadlessJsTaskService extends HeadlessJsTaskService {

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // getStringExtra returns null for an extra that was not put on the intent.
        String functionName = intent.getStringExtra("functionName");
        String params = intent.getStringExtra("params");

        WritableMap paramsObj = Arguments.createMap();
        paramsObj.putString("functionName", functionName);
        paramsObj.putString("params", params);

        // The key must match the name the JS side registers its task under. 5000 is the task
        // timeout in milliseconds, and true lets the task run while the app is in the foreground.
        return new HeadlessJsTaskConfig("RadioplayerHeadlessJsTaskService",
                paramsObj,
                5000,
                true);
    }

    /**
     * Function that is used to stop the RadioplayerHeadlessJsTaskService when app is removed from recents
     *
     * @param rootIntent - Intent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
