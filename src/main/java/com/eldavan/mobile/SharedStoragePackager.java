/*
 * Hands React Native one native module, SharedStorage, bound to the application context it
 * receives.
 */
package com.eldavan.mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers SharedStorage with React Native.
 */
public class SharedStoragePackager implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates a new instance, and the singleton list cannot be modified.
        return Collections.singletonList(new SharedStorage(reactContext));
    }
}
