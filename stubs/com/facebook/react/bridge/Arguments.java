// Stand-in for React Native's Arguments: builds maps and arrays from Java values.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/**
 * Any type not handled below becomes its toString here; React Native throws
 * IllegalArgumentException instead.
 */
public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
    WritableNativeMap result = new WritableNativeMap();
    if (map != null) {
      for (Map.Entry<String, Object> e : map.entrySet()) {
        Object value = e.getValue();
        if (value == null) {
          result.putNull(e.getKey());
        } else if (value instanceof Boolean) {
          result.putBoolean(e.getKey(), (Boolean) value);
        } else if (value instanceof Number) {
          result.putDouble(e.getKey(), ((Number) value).doubleValue());
        } else if (value instanceof Map) {
          result.putMap(e.getKey(), makeNativeMap((Map<String, Object>) value));
        } else if (value instanceof List) {
          result.putArray(e.getKey(), makeNativeArray((List<?>) value));
        } else {
          result.putString(e.getKey(), value.toString());
        }
      }
    }
    return result;
  }

  public static WritableNativeArray makeNativeArray(List<?> list) {
    WritableNativeArray result = new WritableNativeArray();
    for (Object value : list) {
      if (value == null) {
        result.pushNull();
      } else if (value instanceof Number) {
        result.pushDouble(((Number) value).doubleValue());
      } else if (value instanceof Map) {
        result.pushMap(makeNativeMap((Map<String, Object>) value));
      } else {
        // Booleans become strings here, where React Native pushes them as booleans.
        result.pushString(value.toString());
      }
    }
    return result;
  }
}
