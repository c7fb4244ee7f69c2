// Stand-in for React Native (the JavaScript runtime cannot run here): the autolinked packages. None are autolinked here; the list is the app's to add to.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public List<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
