package com.bosch.wdw.core.location.hotspot;

/**
 * The nearest hotspot and the distance in metres to its edge.
 */
public class DistanceResult {
    private final Hotspot hotspot;
    private final double distance;

    public DistanceResult(Hotspot hotspot, double distance) {
        this.hotspot = hotspot;
        this.distance = distance;
    }

    public Hotspot getHotspot() {
        return hotspot;
    }

    public double getDistance() {
        return distance;
    }
}
