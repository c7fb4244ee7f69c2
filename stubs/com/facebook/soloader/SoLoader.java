// Stand-in for React Native's native library loader: the served one throws on Robolectric's device
// (its application has no native library folder), and there is nothing native to load here.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  private SoLoader() {}

  public static void init(Context context, boolean nativeExopackage) {}
}
