/*
 * Passes what the sensor hub and the area tracker report on to every registered LocationCallback.
 * The provider is the tracker's listener and the hub's callback, and each of onError, onSample,
 * onAreaEntered and onAreaLeft loops over its callback set. The constructor wires tracker and hub
 * to each other, start attaches the provider and starts the hub, and stop undoes this in reverse.
 */
package com.bosch.wdw.core.location;

import android.content.Context;

import com.bosch.wdw.Error;
import com.bosch.wdw.geo.SensorHub;
import com.bosch.wdw.geo.WindowCallback;
import com.bosch.wdw.internal.core.geo.model.LocationSample;
import com.bosch.wdw.tracking.AreaListener;
import com.bosch.wdw.tracking.AreaTracker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Joins the sensor hub (location and motion) and the area tracker (hotspots) to the client's
 * callbacks.
 */
public class LocationProvider implements LocationSource, WindowCallback, AreaListener {
    /**
     * A copy-on-write set lets callbacks be added or removed while another thread is looping over
     * them. A callback added twice is held once.
     */
    private final Set<LocationCallback> callbacks = new CopyOnWriteArraySet<>();
    private final AreaTracker tracker = new AreaTracker();
    private final SensorHub sensorHub;

    /**
     * @param locationApps keywords that select the hotspots to load; null loads them all
     */
    public LocationProvider(Context context, String[] locationApps) {
        // The hotspot factory is set up before the hub is built around the tracker. The tracker
        // gets the hub as its GPS requester last, because the hub exists only from that point.
        tracker.initHotspotFactory(context, locationApps);
        sensorHub = new SensorHub(context, tracker);
        tracker.setGpsRequester(sensorHub);
    }

    public void addCallback(LocationCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(LocationCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The listeners are attached before the hub starts, so its first readings already have a
     * receiver.
     */
    public void start() {
        tracker.setListener(this);
        sensorHub.setCallback(this);
        sensorHub.start();
    }

    /**
     * The hub is stopped before its callback and the tracker's listener are cleared.
     */
    public void stop() {
        sensorHub.stop();
        sensorHub.clearCallback();
        tracker.clearListener();
    }

    @Override
    public void onError(Error error) {
        // Each loop runs over a snapshot of the set, so a callback added during the loop is not
        // reached in that round.
        for (LocationCallback callback : callbacks) {
            callback.onError(error);
        }
    }

    @Override
    public void onSample(LocationSample locationSample) {
        for (LocationCallback callback : callbacks) {
            callback.onSample(locationSample);
        }
    }

    @Override
    public void onAreaEntered(Area area, String areaName, String source) {
        for (LocationCallback callback : callbacks) {
            callback.onAreaEntered(area, areaName, source);
        }
    }

    @Override
    public void onAreaLeft(Area area) {
        for (LocationCallback callback : callbacks) {
            callback.onAreaLeft(area);
        }
    }
}
