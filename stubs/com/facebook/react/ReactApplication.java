// Stand-in for React Native (the JavaScript runtime cannot run here): an application that owns a React Native host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
