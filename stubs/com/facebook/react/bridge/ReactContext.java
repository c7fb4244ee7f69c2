// Stand-in for React Native's ReactContext: an Android context whose JavaScript modules and
// catalyst instance hand every call to JavaScriptSide.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private Activity currentActivity;
  private CatalystInstance catalystInstance = new CatalystInstance(Collections.emptyList());

  public ReactContext(Context base) {
    super(base);
  }

  /** A JavaScript module: each method call on it is recorded as a call into JavaScript. */
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> module) {
    return (T) Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[] {module},
        (proxy, method, args) -> {
          JavaScriptSide.record(module.getSimpleName(), method.getName(), args);
          return null;
        });
  }

  public CatalystInstance getCatalystInstance() {
    return catalystInstance;
  }

  /** Called once the packages' modules exist (by the ReactInstanceManager). */
  public void initializeWithModules(Map<String, NativeModule> modules) {
    catalystInstance = new CatalystInstance(modules.values());
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }
}
