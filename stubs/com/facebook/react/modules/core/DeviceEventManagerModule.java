// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter is the JavaScript
// module that device events are emitted to (recorded by JavaScriptSide).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
