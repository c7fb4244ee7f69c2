// Stand-in for React Native's CatalystInstance: calls a JavaScript function (see JavaScriptSide).
package com.facebook.react.bridge;

public interface CatalystInstance {
  void callFunction(String module, String method, NativeArray arguments);
}
