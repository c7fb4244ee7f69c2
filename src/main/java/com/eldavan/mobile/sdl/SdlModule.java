/*
 * Bridges JavaScript to the native SDL code. JavaScript calls these methods to fill or replace the
 * lists in DataModel, to update the home screen's current track, and to start the SDL service.
 * startSdlService relies on SdlReceiver having already stored its context and intent in
 * onSdlEnabled.
 */
package com.eldavan.mobile.sdl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.eldavan.mobile.sdl.events.EventDispatcher;
import com.eldavan.mobile.sdl.model.DataModel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

public class SdlModule extends ReactContextBaseJavaModule {

  /**
   * Static so classes without a module instance can reach it. It is null until the first
   * construction and is replaced by each later one.
   */
  public static EventDispatcher eventDispatcher;

  /**
   * Switches toast logging on or off in this class and in SdlReceiver. While it is false, logger
   * calls do nothing.
   */
  public static final Boolean debugWithToast = false;

  SdlModule(ReactApplicationContext context) {
    super(context);
    eventDispatcher = new EventDispatcher(context);
  }

  @Override
  public String getName() {
    return "SdlModule";
  }

  @ReactMethod
  public void startSdlService(ReadableMap data) {
    // All lists and settings are loaded first. initData catches its own exceptions, so a bad
    // payload is only printed and the service still starts.
    DataModel.initData(
      data.getArray("recommended"),
      data.getArray("favourites"),
      data.getArray("recentlyPlayed"),
      data.getArray("localRadios"),
      data.getMap("labelMap"),
      data.getBoolean("autoPlayWhenStart"),
      data.getInt("onBoardingCount")
    );
    this.logger("2) startSdlService");
    SdlReceiver.startSdlService();
  }

  @ReactMethod
  public void updateRecentlyPlayed(ReadableMap data) {
    DataModel.updateRecentlyPlayed(Objects.requireNonNull(data.getArray("recentlyPlayed")));
    this.logger("update recently played DONE");
  }

  @ReactMethod
  public void updateFavourites(ReadableMap data) {
    DataModel.updateFavourites(Objects.requireNonNull(data.getArray("favourites")));
    this.logger("update favourites DONE");
  }

  @ReactMethod
  public void updateRecommended(ReadableMap data) {
    DataModel.updateRecommended(Objects.requireNonNull(data.getArray("recommended")));
    this.logger("update recommended DONE");
  }

  @ReactMethod
  public void updateCurrentTrack(ReadableMap data) {

    // Objects.equals tolerates missing strings, so the default view is chosen only when all three
    // fields are exactly "default". Any other mix goes to the else branch.
    if (
      Objects.equals(data.getString("name"), "default") &&
        Objects.equals(data.getString("description"), "default") &&
        Objects.equals(data.getString("cover"), "default")
    ) {
      SdlService.homeSdlScreen.showDefaultData();
    } else {
      // The cover arrives as a Base64 string and is decoded to bytes. A null cover throws from
      // requireNonNull, and malformed Base64 throws IllegalArgumentException.
      SdlService.homeSdlScreen.showSelectedServiceData(
        data.getString("name"),
        data.getString("description"),

        Base64.getDecoder().decode(Objects.requireNonNull(data.getString("cover")).getBytes(StandardCharsets.UTF_8))
      );
    }

  }

  @ReactMethod
  public void updateLocalRadios(ReadableMap data) {
    DataModel.updateLocalRadios(Objects.requireNonNull(data.getArray("localRadios")));
  }

  @ReactMethod
  public void updateNetworkState(ReadableMap data) {
    DataModel.setIsInternetReachable(data.getBoolean("isInternetReachable"));
  }

  private void logger(String log) {
    if(debugWithToast) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      Runnable myRunnable = () -> {
        Context context = getReactApplicationContext();
        Toast.makeText(context, log, Toast.LENGTH_SHORT).show();
      };
      mainHandler.post(myRunnable);
    }
  }

}
