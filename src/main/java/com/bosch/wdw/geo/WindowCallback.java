package com.bosch.wdw.geo;

import com.bosch.wdw.Error;

/**
 * Hears the errors of the sensor hub while it delivers windows.
 */
public interface WindowCallback {
    void onError(Error error);
}
