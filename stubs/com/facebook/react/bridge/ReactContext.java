// Stand-in for React Native's ReactContext: an Android context whose JavaScript modules and
// catalyst instance hand every call to JavaScriptSide.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {
  private Activity currentActivity;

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
    return (module, method, arguments) ->
        JavaScriptSide.record(module, method, arguments.toArrayList().toArray());
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }
}
