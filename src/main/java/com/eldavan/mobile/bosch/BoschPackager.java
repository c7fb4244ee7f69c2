package com.eldavan.mobile.bosch;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Registers BoschModule and BoschEventEmitter with React Native, and hands the emitter to
 * BoschManager for the foreground service's callback.
 */
public class BoschPackager implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        BoschEventEmitter emitter = new BoschEventEmitter(reactContext);
        BoschManager.INSTANCE.bindService(emitter);
        return Arrays.asList(new BoschModule(reactContext), emitter);
    }
}
