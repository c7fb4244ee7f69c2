package com.bosch.wdw.core.location;

import com.bosch.wdw.Error;
import com.bosch.wdw.tracking.AreaListener;

/**
 * What a location source reports to the client: the tracker's findings and the sensors' errors.
 */
public interface LocationCallback extends AreaListener {
    void onError(Error error);
}
