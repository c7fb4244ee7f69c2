// Stand-in for React Native (the JavaScript runtime cannot run here): starts the app's JavaScript for an activity.
// On create the host's React context is created (the bundle loads) and the main component runs;
// the activity becomes the context's current activity while resumed.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.JavaScriptSide;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  private ReactInstanceManager manager() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  public void onCreate() {
    manager().createReactContextInBackground();
    JavaScriptSide.record("AppRegistry", "runApplication", mainComponentName);
  }

  public void onResume() {
    manager().getCurrentReactContext().onHostResume(activity);
  }

  public void onPause() {
    manager().getCurrentReactContext().onHostResume(null);
  }
}
