/*
 * Holds a parsed server message in three immutable parts. Header identifies the message and the
 * trip, Geometry wraps the GeoArea with the driver's position and heading, and Parameters hold the
 * validity time and the angle and radius limits. ServerMessageParser fills the parts from the
 * meta, location and event objects, and takes the trip id from the top-level driveId.
 */
package com.bosch.wdw.internal.message.model;

/**
 * A wrong-way-driver message from the server: header (trip id, timestamp), geometry and parameters.
 */
public class ServerMessage {

    /**
     * uniqueId and timestamp come from the meta object, and tripId comes from driveId.
     */
    public static class Header {
        private final String uniqueId;
        private final String tripId;
        /**
         * Kept as the received text and not parsed here.
         */
        private final String timestamp;

        public Header(String uniqueId, String tripId, String timestamp) {
            this.uniqueId = uniqueId;
            this.tripId = tripId;
            this.timestamp = timestamp;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        /** The trip of the wrong-way driver. */
        public String getTripId() {
            return tripId;
        }

        /** ISO 8601 UTC, with or without milliseconds. */
        public String getTimestamp() {
            return timestamp;
        }
    }

    public static class Geometry {
        private final GeoArea area;

        public Geometry(GeoArea area) {
            this.area = area;
        }

        public GeoArea getArea() {
            return area;
        }
    }

    /**
     * All three values are whole numbers because the parser reads them with getInt.
     */
    public static class Parameters {
        private final int duration;
        private final int angleTolerance;
        private final int radius;

        public Parameters(int duration, int angleTolerance, int radius) {
            this.duration = duration;
            this.angleTolerance = angleTolerance;
            this.radius = radius;
        }

        /** Seconds the message stays valid after its timestamp. */
        public int getDuration() {
            // For example, a timestamp of 12:00:00Z with a duration of 300 stays valid until
            // 12:05:00Z.
            return duration;
        }

        /** Degrees. */
        public int getAngleTolerance() {
            return angleTolerance;
        }

        /** Metres. */
        public int getRadius() {
            return radius;
        }
    }

    /**
     * Each part is set once in the constructor and never replaced.
     */
    private final Header header;
    private final Geometry geometry;
    private final Parameters parameters;

    public ServerMessage(Header header, Geometry geometry, Parameters parameters) {
        this.header = header;
        this.geometry = geometry;
        this.parameters = parameters;
    }

    public Header getHeader() {
        return header;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Shows only the ids and the timestamp, without position or parameters. A null header
        // throws NullPointerException.
        return "ServerMessage{" + header.getUniqueId() + ", trip " + header.getTripId() + ", " + header.getTimestamp() + "}";
    }
}
