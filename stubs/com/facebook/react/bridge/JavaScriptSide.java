// Stand-in for React Native's JavaScript runtime, which cannot run here: every call that the native
// side makes into JavaScript (device events, callFunction, headless tasks) is recorded in order, so
// that the example and the tests read what the JavaScript side received.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JavaScriptSide {
  /** One call into JavaScript: module, method and its arguments. */
  public static final class Call {
    public final String module;
    public final String method;
    public final List<Object> args;

    Call(String module, String method, Object[] args) {
      this.module = module;
      this.method = method;
      this.args = Arrays.asList(args == null ? new Object[0] : args);
    }

    @Override
    public String toString() {
      return module + "." + method + args;
    }
  }

  private static final List<Call> calls = new ArrayList<>();

  private JavaScriptSide() {}

  public static synchronized void record(String module, String method, Object... args) {
    calls.add(new Call(module, method, args));
  }

  public static synchronized List<Call> calls() {
    return new ArrayList<>(calls);
  }

  public static synchronized void clear() {
    calls.clear();
  }
}
