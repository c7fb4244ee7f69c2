/*
 * Sends named events from native code to JavaScript. Each method builds a WritableMap and emits it
 * through the RCTDeviceEventEmitter of the stored React context. Most events carry an empty map.
 * onBoardingExecuted sends a count, and onNewPlayRequest and onToggleFavourites send a service map
 * converted from a HashMap.
 */
package com.eldavan.mobile.sdl.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;

public class EventDispatcher {
  /**
   * Static, so every instance emits through the context given to the most recently constructed
   * one. One instance must exist before any method runs, or the emit calls hit a null context.
   */
  private static ReactContext context;

  public EventDispatcher(ReactContext currentContext) {
    context = currentContext;
  }

  public void onSdlEnabled() {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onSdlEnabled", params);
  }

  public void onCreate()
  {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onCreate", params);
  }

  public void onTemplateReady()
  {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onTemplateReady", params);
  }

  public void onBoardingExecuted(Integer onBoardingExecuteCount)
  {
    WritableMap params = Arguments.createMap();
    // putInt unboxes the Integer, so a null count throws NullPointerException.
    params.putInt("onBoardingCount", onBoardingExecuteCount);
    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onBoardingExecuted", params);
  }

  public void onSdlDestroyed()
  {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onSdlDestroyed", params);
  }

  public void onNewPlayRequest(HashMap<String, Object> map, WritableMap analytics)
  {
    WritableMap params = Arguments.createMap();
    // makeNativeMap turns the plain HashMap, such as the one ServiceModel.getOriginalData returns,
    // into a map the bridge can send.
    params.putMap("service",Arguments.makeNativeMap(map));

    // Analytics is optional. When it is null, the event has only the "service" key.
    if(analytics != null){
      params.putMap("analytics",analytics);
    }

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onNewPlayRequest", params);
  }

  public void onPlayRequest()
  {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onPlayRequest", params);
  }

  public void onPauseRequest()
  {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onPauseRequest", params);
  }

  public void onTogglePlayRequest()
  {
    WritableMap params = Arguments.createMap();

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onTogglePlayRequest", params);
  }

  public void onToggleFavourites(HashMap<String, Object> map)
  {
    WritableMap params = Arguments.createMap();
    // Same conversion as in onNewPlayRequest, with no analytics entry.
    params.putMap("service",Arguments.makeNativeMap(map));

    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onToggleFavourites", params);
  }

}
