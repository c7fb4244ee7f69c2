// Stand-in for React Native's WritableArray.
package com.facebook.react.bridge;

/**
 * Lacks pushBoolean and pushArray.
 */
public interface WritableArray extends ReadableArray {
  void pushNull();

  void pushInt(int value);

  void pushDouble(double value);

  void pushString(String value);

  void pushMap(ReadableMap map);
}
