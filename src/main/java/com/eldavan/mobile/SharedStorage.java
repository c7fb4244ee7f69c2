package com.eldavan.mobile;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Bridge module that saves a string under the key "appData" in a named preferences file and then
 * asks the home-screen widget to refresh.
 */
public class SharedStorage extends ReactContextBaseJavaModule {
    ReactApplicationContext context;

    public SharedStorage(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @ReactMethod
    public void set(String name, String value) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
        editor.putString("appData", value);
        // commit writes synchronously, so the value is stored before the widget update is
        // broadcast.
        editor.commit();

        // With no current activity, getCurrentActivity() returns null. The value is then saved,
        // but the widget refresh is silently skipped.
        try {
            Intent updateIntent = new Intent(getCurrentActivity().getApplicationContext(), RadioplayerAppWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getCurrentActivity().getApplicationContext())
                    .getAppWidgetIds(new ComponentName(getCurrentActivity().getApplicationContext(), RadioplayerAppWidget.class)));
            getCurrentActivity().getApplicationContext().sendBroadcast(updateIntent);
        } catch (Exception ex) {
        }
    }

    @Override
    public String getName() {
        return "SharedStorage";
    }
}
