package com.bosch.wdw.internal.message.model;

/**
 * Where a wrong-way driver was seen, and the heading (degrees) it drives in.
 */
public class GeoArea {
    private final double latitude;
    private final double longitude;
    private final double heading;

    public GeoArea(double latitude, double longitude, double heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.heading = heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHeading() {
        return heading;
    }
}
