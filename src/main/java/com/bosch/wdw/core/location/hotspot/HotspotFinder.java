package com.bosch.wdw.core.location.hotspot;

import java.util.List;

/**
 * Finds, among the hotspots it was built with, the one a point lies in and the nearest one.
 */
public class HotspotFinder {
    private final List<Hotspot> hotspots;

    public HotspotFinder(List<Hotspot> hotspots) {
        this.hotspots = hotspots;
    }

    /** The hotspot that contains the point, or null. */
    public Hotspot findHotspot(GeoPoint point) {
        DistanceResult nearest = nearest(point);
        return nearest != null && nearest.getDistance() <= 0 ? nearest.getHotspot() : null;
    }

    /** The nearest hotspot, or null when the finder holds none. */
    public DistanceResult nearest(GeoPoint point) {
        DistanceResult best = null;
        for (Hotspot hotspot : hotspots) {
            double distance = hotspot.distanceTo(point);
            if (best == null || distance < best.getDistance()) {
                best = new DistanceResult(hotspot, distance);
            }
        }
        return best;
    }
}
