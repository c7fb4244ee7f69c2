package com.bosch.wdw.tracking;

import com.bosch.wdw.core.location.Area;
import com.bosch.wdw.internal.core.geo.model.LocationSample;

/**
 * Hears what AreaTracker finds: samples to report, and hotspot areas entered and left.
 */
public interface AreaListener {
    void onSample(LocationSample locationSample);

    /** areaName is the hotspot's name, source its code. */
    void onAreaEntered(Area area, String areaName, String source);

    void onAreaLeft(Area area);
}
