// Stand-in for React Native (the JavaScript runtime cannot run here): creates the React context with the packages' native modules, as the JavaScript bundle starts.
// A module name may be registered once only, as in React Native.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  /** Null until the React context has been created. */
  public synchronized ReactContext getCurrentReactContext() {
    return currentContext;
  }

  public synchronized void createReactContextInBackground() {
    if (currentContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(application);
    Map<String, NativeModule> modules = new LinkedHashMap<>();
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (modules.put(module.getName(), module) != null) {
          throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
        }
      }
    }
    context.initializeWithModules(modules);
    for (NativeModule module : modules.values()) {
      module.initialize();
    }
    JavaScriptSide.record("AppRegistry", "bundleLoaded", modules.keySet().toArray());
    currentContext = context;
  }
}
