package com.bosch.wdw.core.upload.model;

import android.location.Location;

import com.bosch.wdw.internal.core.geo.model.CellSample;

import java.util.List;

/**
 * One location fix of a report with the motion readings before it.
 */
public class ReportEntry {
    private final String timestamp;
    private final int eventCount;
    private final int sampleCount;
    private final Location location;
    private final List<CellSample> neighbourSamples;
    private final List<CellSample> cellSamples;

    public ReportEntry(String timestamp, int eventCount, int sampleCount, Location location,
                       List<CellSample> neighbourSamples, List<CellSample> cellSamples) {
        this.timestamp = timestamp;
        this.eventCount = eventCount;
        this.sampleCount = sampleCount;
        this.location = location;
        this.neighbourSamples = neighbourSamples;
        this.cellSamples = cellSamples;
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

    /** Rotations. */
    public List<CellSample> getNeighbourSamples() {
        return neighbourSamples;
    }

    /** Accelerations. */
    public List<CellSample> getCellSamples() {
        return cellSamples;
    }
}
