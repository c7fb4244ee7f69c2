// Stand-in for React Native (the JavaScript runtime cannot run here): the activity that shows the JavaScript app, a plain activity here.
// Back goes to JavaScript first (hardwareBackPress); the app's JavaScript does not take it, so it
// comes back as invokeDefaultOnBackPressed, as React Native does.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.JavaScriptSide;

public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate delegate;

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
    delegate.onCreate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onPause() {
    delegate.onPause();
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    JavaScriptSide.record("RCTDeviceEventEmitter", "emit", "hardwareBackPress", null);
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
