/*
 * Carries one fix with its acceleration and rotation readings. The area tracker hands it to
 * LocationProvider.onSample, which passes the same object to every callback.
 */
package com.bosch.wdw.internal.core.geo.model;

import android.location.Location;

import java.util.List;

/**
 * A location fix with the motion readings taken before it.
 */
public class LocationSample {
    private final Location location;
    private final List<CellSample> accelerations;
    private final List<CellSample> rotations;

    /**
     * Accelerations come before rotations here, unlike in ReportEntry's constructor.
     */
    public LocationSample(Location location, List<CellSample> accelerations, List<CellSample> rotations) {
        this.location = location;
        this.accelerations = accelerations;
        this.rotations = rotations;
    }

    public Location getLocation() {
        return location;
    }

    public List<CellSample> getAccelerations() {
        return accelerations;
    }

    public List<CellSample> getRotations() {
        return rotations;
    }
}
