/*
 * React Native module, found by JavaScript as "SharedStorage", that stores one string per named
 * preferences file. After each write it broadcasts an update request to every placed
 * RadioplayerAppWidget instance.
 */
package com.eldavan.mobile;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedStorage extends ReactContextBaseJavaModule {
    ReactApplicationContext context;

    public SharedStorage(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @ReactMethod
    public void set(String name, String value) {
        // name selects the preferences file, not the key. Every value goes under "appData", so a
        // second set with the same name replaces the first.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString("appData", value);
        // commit completes the write before the broadcast below is sent.
        editor.commit();

        // The application context serves with or without a current activity, so the widget is
        // refreshed while the app is in the background too.
        try {
            Intent updateIntent = new Intent(context.getApplicationContext(), RadioplayerAppWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The IDs cover every placed instance of the widget; with none placed the array is
            // empty. Any failure is swallowed, because the value has already been stored.
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context.getApplicationContext())
                    .getAppWidgetIds(new ComponentName(context.getApplicationContext(), RadioplayerAppWidget.class)));
            context.getApplicationContext().sendBroadcast(updateIntent);
        } catch (Exception ex) {
        }
    }

    @Override
    public String getName() {
        return "SharedStorage";
    }
}
