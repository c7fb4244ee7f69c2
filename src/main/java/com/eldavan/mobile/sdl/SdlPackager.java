/*
 * Supplies React Native with one native module, an SdlModule bound to the React context passed in,
 * and builds a new one each time modules are created.
 */
package com.eldavan.mobile.sdl;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers SdlModule with React Native.
 */
public class SdlPackager implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new SdlModule(reactContext));
  }
}
