package com.bosch.wdw.core.location.hotspot;

import android.location.Location;

/**
 * A wrong-way-driving hotspot: a circle of radius metres around its centre.
 */
public class Hotspot {
    private final String name;
    private final String code;
    private final GeoPoint centre;
    private final double radius;

    public Hotspot(String name, String code, GeoPoint centre, double radius) {
        this.name = name;
        this.code = code;
        this.centre = centre;
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** Metres from the point to the circle's edge; 0 or less inside. */
    public double distanceTo(GeoPoint point) {
        float[] result = new float[1];
        Location.distanceBetween(centre.getLatitude(), centre.getLongitude(), point.getLatitude(),
                point.getLongitude(), result);
        return result[0] - radius;
    }
}
