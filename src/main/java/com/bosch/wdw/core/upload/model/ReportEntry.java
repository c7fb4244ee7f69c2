/*
 * Holds one fix and its readings as JsonEncoder writes them. The timestamp and counts are written
 * as given, and the Location supplies the coordinates, speed, bearing and accuracy.
 */
package com.bosch.wdw.core.upload.model;

import android.location.Location;

import com.bosch.wdw.internal.core.geo.model.CellSample;

import java.util.List;

/**
 * One location fix of a report with the motion readings before it.
 */
public class ReportEntry {
    /**
     * Kept as text and written to JSON unchanged.
     */
    private final String timestamp;
    private final int eventCount;
    private final int sampleCount;
    /**
     * Must not be null, because JsonEncoder reads it without a check.
     */
    private final Location location;
    private final List<CellSample> rotations;
    private final List<CellSample> accelerations;

    /**
     * The constructor takes rotations before accelerations, the reverse of LocationSample's
     * constructor. Swapping them at a call site puts each list under the other's key.
     */
    public ReportEntry(String timestamp, int eventCount, int sampleCount, Location location,
                       List<CellSample> rotations, List<CellSample> accelerations) {
        this.timestamp = timestamp;
        this.eventCount = eventCount;
        this.sampleCount = sampleCount;
        this.location = location;
        this.rotations = rotations;
        this.accelerations = accelerations;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getEventCount() {
        return eventCount;
    }

    /** How many motion readings pair up: the smaller of the two lists. */
    public int getSampleCount() {
        return sampleCount;
    }

    public Location getLocation() {
        return location;
    }

    public List<CellSample> getRotations() {
        return rotations;
    }

    public List<CellSample> getAccelerations() {
        return accelerations;
    }
}
