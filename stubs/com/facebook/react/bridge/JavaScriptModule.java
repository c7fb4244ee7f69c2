// Stand-in for React Native's JavaScriptModule: marks interfaces implemented on the JavaScript side.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
