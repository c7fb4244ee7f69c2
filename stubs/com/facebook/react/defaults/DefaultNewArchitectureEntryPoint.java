// Stand-in for React Native (the JavaScript runtime cannot run here): whether the new architecture (Fabric) is on; this build has the old architecture.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  public static boolean getFabricEnabled() {
    return false;
  }
}
