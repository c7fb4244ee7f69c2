package com.bosch.wdw;

/**
 * Why the SDK cannot monitor; reported through WDWClientCallback.onErrorOccured.
 */
public enum Error {
    MissingPermission,
    UnsupportedHardware,
    LocationServiceDisabled,
    PlayServicesNotAvailable
}
