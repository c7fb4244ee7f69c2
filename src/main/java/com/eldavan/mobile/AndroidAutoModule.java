/*
 * Forwards calls from JavaScript to the static musicService held by AndroidAutoBinderService. Each
 * exposed method first checks that the service exists, parses the JSON string into a JSONObject
 * where the target takes one, and passes the data on. While musicService is null every call is
 * dropped without error, so JavaScript can call these methods before the service is bound or after
 * it is gone. The media browser field is only read during teardown, where it is disconnected if it
 * was ever set.
 */
package com.eldavan.mobile;

import android.app.Activity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.eldavan.mobile.auto.AndroidAutoBinderService;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAutoModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RadioPlayerAndroidAuto";
    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mMediaControllerCompat;
    private Activity mActivity;

    public AndroidAutoModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Any exception from disconnect is swallowed, so teardown of the React instance carries
        // on.
        try {
            if (mMediaBrowserCompat != null)
                mMediaBrowserCompat.disconnect();
        } catch (Exception e) {
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, not by TAG.
        return "RadioplayerAndroidAutoModule";
    }

    @ReactMethod
    public void init() {
    }

    @ReactMethod
    public void notifyChanged() {

        if (AndroidAutoBinderService.musicService != null) {
            AndroidAutoBinderService.musicService.notifyChanged();
        }
    }


    @ReactMethod
    public void onUpdateSession(String track) throws JSONException {

        if (AndroidAutoBinderService.musicService != null) {
            JSONObject json = new JSONObject(track);
            AndroidAutoBinderService.musicService.onUpdateSession(json);
        }
    }

    @ReactMethod
    public void onUpdateMediaPlaybackState(String state) {

        if (AndroidAutoBinderService.musicService != null) {
            AndroidAutoBinderService.musicService.onUpdateMediaPlaybackState(state);
        }
    }

    @ReactMethod
    public void onUpdateQueque(ReadableArray queue, String title) {

        if (AndroidAutoBinderService.musicService != null) {
            AndroidAutoBinderService.musicService.onUpdateQueque(queue,title);
        }

    }

    @ReactMethod
    public void onUpdateFavourite(String track) throws JSONException {

        if (AndroidAutoBinderService.musicService != null) {
            JSONObject json = new JSONObject(track);
            AndroidAutoBinderService.musicService.onUpdateFavourite(json);
        }

    }

    @ReactMethod
    public void onUpdateMediaPlaybackProgress(String track) throws JSONException {

        if (AndroidAutoBinderService.musicService != null) {
            JSONObject json = new JSONObject(track);
            AndroidAutoBinderService.musicService.onUpdateMediaPlaybackProgress(json);
        }

    }

    @ReactMethod
    public void onUpdateMetadata(String track) throws JSONException {

        if (AndroidAutoBinderService.musicService != null) {
            JSONObject json = new JSONObject(track);
            AndroidAutoBinderService.musicService.onUpdateMetadata(json);
        }

    }


    @Override
    public void initialize() {
    }
}
