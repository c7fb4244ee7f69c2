// Stand-in for React Native's NativeArray: an array over a Java ArrayList. Numbers are kept as
// doubles, as JavaScript has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @Override public int size() { return values.size(); }
  @Override public boolean isNull(int index) { return values.get(index) == null; }
  @Override public int getInt(int index) { return ((Number) values.get(index)).intValue(); }
  @Override public String getString(int index) { return (String) values.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }

  @Override public void pushNull() { values.add(null); }
  @Override public void pushInt(int value) { values.add((double) value); }
  @Override public void pushDouble(double value) { values.add(value); }
  @Override public void pushString(String value) { values.add(value); }
  /**
   * No type check here; React Native asserts the map is a native one.
   */
  @Override public void pushMap(ReadableMap map) { values.add(map); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      list.add(WritableNativeMap.toJava(value));
    }
    return list;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
