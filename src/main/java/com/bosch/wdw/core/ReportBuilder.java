/*
 * Turns location samples into upload payloads that each hold one report entry, for the session set
 * by start. State from start (area, app id, session key, event counter and the first sample as a
 * time anchor) is shared across buildReport calls until reset or the next start clears it.
 * Timestamps are the anchor's wall-clock time plus elapsed realtime, and each payload gets the
 * next event number.
 */
package com.bosch.wdw.core;

import android.location.Location;

import com.bosch.wdw.core.location.Area;
import com.bosch.wdw.internal.core.geo.model.CellSample;
import com.bosch.wdw.internal.core.geo.model.LocationSample;
import com.bosch.wdw.core.upload.model.JsonPayload;
import com.bosch.wdw.core.upload.model.ReportEntry;
import com.bosch.wdw.core.upload.model.ReportHeader;
import com.bosch.wdw.core.upload.model.ReportType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReportBuilder {
    /**
     * Set to UTC in the constructor, and the pattern is later trimmed so the output always ends in
     * a literal Z.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private final String clientId;

    private int eventCount;
    private Area area;
    private String appId;
    private String sessionKey;
    private LocationSample lastSample;

    ReportBuilder(String clientId) {
        this.clientId = clientId;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    JsonPayload buildReport(LocationSample data) {
        // Returns null until start has supplied all three session values, and again after reset.
        if(area == null || appId == null || sessionKey == null) {
            return null;
        }
        // The first sample after start becomes the time anchor, so its own elapsed time is zero.
        if (lastSample == null) {
            lastSample = data;
        }

        // The smaller of the two counts. For example, 5 accelerations and 3 rotations give 3.
        int sampleCount = Math.min(data.getAccelerations().size(), data.getRotations().size());
        // The lists are copied whole, so every sample is kept even when sampleCount is smaller,
        // for example all 5 accelerations alongside a count of 3.
        List<CellSample> accelerations = new ArrayList<>();
        List<CellSample> rotations = new ArrayList<>();

        for (CellSample current : data.getAccelerations()) {
            accelerations.add(current);
        }
        for (CellSample current : data.getRotations()) {
            rotations.add(current);
        }

        // Timestamp is derived from the first sample's time plus the elapsed realtime since then.
        long elapsedTime = data.getLocation().getElapsedRealtimeNanos() - lastSample.getLocation().getElapsedRealtimeNanos();
        // Example: an anchor time of 1,000,000 ms and 2,500,000,000 ns of elapsed realtime give
        // 1,000,000 + 2,500 = 1,002,500 ms.
        Date time = new Date(lastSample.getLocation().getTime() + TimeUnit.NANOSECONDS.toMillis(elapsedTime));
        // The first 23 characters are date, time and milliseconds, so the substring drops the
        // numeric zone offset such as +0000 and a Z is appended in its place.
        String timestamp = dateFormat.format(time).substring(0, 23) + "Z";
        Location location = data.getLocation();
        ReportEntry entry = new ReportEntry(timestamp, eventCount, sampleCount, location, rotations, accelerations);
        ReportHeader header = new ReportHeader(area.getId().toString(), clientId, appId, sessionKey);
        JsonPayload payload = new JsonPayload(header, ReportType.DEFAULT, Arrays.asList(entry));
        // Incremented only after a payload is built, so the first entry of a session is numbered 0
        // and calls that return null use no number.
        eventCount++;
        return payload;
    }

    /**
     * Also clears the counter and anchor, so a new session starts numbering at 0 with a fresh time
     * base.
     */
    void start(Area area, String appId, String sessionKey) {
        this.area = area;
        this.appId = appId;
        this.sessionKey = sessionKey;
        this.eventCount = 0;
        this.lastSample = null;
    }

    void reset() {
        this.eventCount = 0;
        this.area = null;
        this.appId = null;
        this.sessionKey = null;
        this.lastSample = null;
    }
}
