package com.bosch.wdw.core.location;

import java.util.UUID;

/**
 * One visit to a hotspot area. Its id is the trip id that reports carry and that a server message
 * names when this device is the wrong-way driver.
 */
public class Area {
    private final UUID id;
    /** When the trip was recorded, in ms; 0 means it never becomes obsolete. */
    private final long timestamp;
    private long exitTime;

    public Area(UUID id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public UUID getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    @Override
    public String toString() {
        return "Area{" + id + "}";
    }
}
