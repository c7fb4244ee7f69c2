/*
 * Reads the hotspot asset once, keeping the hotspots that pass the keyword filter, and caches that
 * list for the factory's lifetime. Each createFinder call then narrows the cached list to the
 * hotspots near one location and wraps them in a HotspotFinder, so a finder searches only nearby
 * hotspots. A failed read leaves in the cache whatever was parsed before the failure, and the
 * asset is not read again.
 */
package com.bosch.wdw.core.location.hotspot.factory;

import android.content.Context;
import android.location.Location;

import com.bosch.wdw.core.location.hotspot.GeoPoint;
import com.bosch.wdw.core.location.hotspot.Hotspot;
import com.bosch.wdw.core.location.hotspot.HotspotFinder;
import com.bosch.wdw.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds hotspot finders from the asset wdw_hotspots.json: an array of {name, code, keyword,
 * latitude, longitude, radius}. Keywords, when given, keep only the hotspots with one of them.
 * A finder holds the hotspots within RANGE_M of the location it is built for.
 */
public class HotspotFactory {
    static final String ASSET = "wdw_hotspots.json";
    /**
     * The distance is measured to each circle's edge, not its centre. A hotspot of radius 2,000 m
     * whose centre is 101,500 m away is 99,500 m out, so it is kept.
     */
    static final double RANGE_M = 100_000;
    private static final Logger LOG = Logger.getInstance();
    private static final String TAG = HotspotFactory.class.getSimpleName();

    private final Context context;
    private final List<String> keywords;
    private List<Hotspot> hotspots;

    public HotspotFactory(Context context, String[] keywords) {
        this.context = context;
        // A null or empty keyword array means no filter. Otherwise a hotspot's keyword must equal
        // one of the entries exactly.
        this.keywords = keywords == null || keywords.length == 0 ? null : Arrays.asList(keywords);
    }

    /**
     * location must not be null. The finder holds an empty list, and finds nothing, when no
     * hotspot lies in range or the asset could not be read.
     */
    public HotspotFinder createFinder(Location location) {
        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
        List<Hotspot> near = new ArrayList<>();
        for (Hotspot hotspot : load()) {
            if (hotspot.distanceTo(point) <= RANGE_M) {
                near.add(hotspot);
            }
        }
        return new HotspotFinder(near);
    }

    /**
     * synchronized, so concurrent first calls read the asset only once and no caller sees the list
     * while it is being filled.
     */
    private synchronized List<Hotspot> load() {
        if (hotspots == null) {
            hotspots = new ArrayList<>();
            // try-with-resources closes the asset stream on success and on failure.
            try (InputStream in = context.getAssets().open(ASSET)) {
                JSONArray array = new JSONArray(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .lines().collect(Collectors.joining("\n")));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // A missing key or a wrong type in any entry throws, which ends the whole read
                    // at that entry.
                    if (keywords == null || keywords.contains(o.getString("keyword"))) {
                        hotspots.add(new Hotspot(o.getString("name"), o.getString("code"),
                                new GeoPoint(o.getDouble("latitude"), o.getDouble("longitude")), o.getDouble("radius")));
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; the client keeps running with the hotspots read so far.
                LOG.error(TAG, "Hotspot data not readable: " + e.getMessage());
            }
        }
        return hotspots;
    }
}
