// Stand-in for React Native's CatalystInstance: the native modules of a React context, and the
// calls into JavaScript functions (recorded by JavaScriptSide).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Collection;

public class CatalystInstance {
  private final Collection<NativeModule> nativeModules;

  CatalystInstance(Collection<NativeModule> nativeModules) {
    this.nativeModules = nativeModules;
  }

  public void callFunction(String module, String method, NativeArray arguments) {
    JavaScriptSide.record(module, method, arguments.toArrayList().toArray());
  }

  public Collection<NativeModule> getNativeModules() {
    return new ArrayList<>(nativeModules);
  }
}
