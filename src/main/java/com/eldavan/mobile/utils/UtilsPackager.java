/*
 * Builds three native modules for each React context it is handed: the Android Auto module, the ad
 * bridge and the watch player bridge, in that order, which MainAppTest expects to find between
 * SharedStorage and SdlModule.
 */
package com.eldavan.mobile.utils;

import com.eldavan.mobile.AndroidAutoModule;
import com.eldavan.mobile.OblenoBridge;
import com.eldavan.mobile.PlayerManagerBridge;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the Android Auto, ad and watch player bridges with React Native.
 */
public class UtilsPackager implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new AndroidAutoModule(reactContext),
                new OblenoBridge(reactContext),
                new PlayerManagerBridge(reactContext));
    }
}
