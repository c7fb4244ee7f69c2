/*
 * Turns a JsonPayload into the JSON text of a report. encode writes the header fields and the
 * type, then one object per ReportEntry holding its counts, its location fix and two arrays that
 * samples builds from the accelerations and rotations. The key names are fixed here, so changing
 * one changes the report the app receives.
 */
package com.bosch.wdw.core.json;

import android.location.Location;

import com.bosch.wdw.core.upload.model.JsonPayload;
import com.bosch.wdw.core.upload.model.ReportEntry;
import com.bosch.wdw.core.upload.model.ReportHeader;
import com.bosch.wdw.internal.core.geo.model.CellSample;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes a report as the JSON text that onDataCollected delivers.
 */
public class JsonEncoder {

    /**
     * A null header, entry list or entry location ends in a NullPointerException. A NaN or
     * infinite value, such as an unknown altitude, makes put throw JSONException.
     */
    public String encode(JsonPayload payload) throws JSONException {
        ReportHeader header = payload.getHeader();
        // A null header field is left out rather than written as null, because JSONObject.put
        // removes the key for a null value.
        JSONObject json = new JSONObject()
                .put("header", new JSONObject()
                        .put("tripId", header.getTripId())
                        .put("clientId", header.getClientId())
                        .put("appId", header.getAppId())
                        .put("sessionKey", header.getSessionKey()))
                .put("type", payload.getType().toString());
        JSONArray entries = new JSONArray();
        for (ReportEntry entry : payload.getEntries()) {
            Location location = entry.getLocation();
            // Float speed, bearing and accuracy are widened to double for put, and keep float
            // precision: 12.3f is written as 12.300000190734863.
            entries.put(new JSONObject()
                    .put("timestamp", entry.getTimestamp())
                    .put("eventCount", entry.getEventCount())
                    .put("sampleCount", entry.getSampleCount())
                    .put("location", new JSONObject()
                            .put("latitude", location.getLatitude())
                            .put("longitude", location.getLongitude())
                            .put("altitude", location.getAltitude())
                            .put("speed", (double) location.getSpeed())
                            .put("bearing", (double) location.getBearing())
                            .put("accuracy", (double) location.getAccuracy()))
                    .put("accelerations", samples(entry.getAccelerations()))
                    .put("rotations", samples(entry.getRotations())));
        }
        // An empty entry list gives an empty entries array.
        return json.put("entries", entries).toString();
    }

    /**
     * Writes each reading's axes and its stored age. That age is the value given to setAge, or 0
     * if none was set; it is not computed against the entry's fix.
     */
    private JSONArray samples(List<CellSample> samples) throws JSONException {
        JSONArray array = new JSONArray();
        for (CellSample sample : samples) {
            array.put(new JSONObject()
                    .put("x", (double) sample.getX())
                    .put("y", (double) sample.getY())
                    .put("z", (double) sample.getZ())
                    .put("age", sample.getAge()));
        }
        return array;
    }
}
