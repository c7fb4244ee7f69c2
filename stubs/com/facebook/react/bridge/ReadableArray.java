// Stand-in for React Native's ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Lacks React Native's getBoolean, getDouble and getArray.
 */
public interface ReadableArray {
  int size();

  boolean isNull(int index);

  int getInt(int index);

  String getString(int index);

  ReadableMap getMap(int index);

  ArrayList<Object> toArrayList();
}
