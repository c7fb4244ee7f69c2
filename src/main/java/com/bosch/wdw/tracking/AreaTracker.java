package com.bosch.wdw.tracking;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.bosch.wdw.core.location.Area;
import com.bosch.wdw.geo.SensorHub;
import com.bosch.wdw.internal.core.geo.model.LocationSample;
import com.bosch.wdw.core.location.hotspot.DistanceResult;
import com.bosch.wdw.core.location.hotspot.GeoPoint;
import com.bosch.wdw.core.location.hotspot.Hotspot;
import com.bosch.wdw.core.location.hotspot.HotspotFinder;
import com.bosch.wdw.core.location.hotspot.factory.HotspotFactory;
import com.bosch.wdw.logging.Logger;

import java.util.UUID;

/**
 * Detects transitions between hot spot areas based on a hot spot data
 * structure. It uses a state machine and notifies the listener about changes.
 */
public class AreaTracker {

    /***
     * Logger obj
     */
    private static final Logger LOG = Logger.getInstance();

    /***
     * Log tag
     */
    private static final String TAG = AreaTracker.class.getSimpleName();

    /**
     * Number of location updates inside an area after which the tracker goes idle.
     */
    private static final int NUMBER_OF_UPDATES = 600;

    /**
     * GPS requester
     */
    private SensorHub gpsRequester;

    /**
     * The listener that this tracker notifies about changes.
     */
    private AreaListener listener;

    /**
     * The factory creating the data structure to deduce hot spot areas from
     */
    private HotspotFactory hotspotFactory;

    /**
     * The data structure used to find hot spot areas
     */
    private HotspotFinder hotspotFinder;

    /**
     * The current state of this tracker.
     */
    private AreaState state = AreaState.OUT;

    private Area currentArea = null;

    /**
     * Counts processMovement calls since the area was entered. Reaching NUMBER_OF_UPDATES moves
     * the state to IN_IDLE.
     */
    private int updatesInArea;

    /**
     * Consecutive samples without movement. Only a moving sample resets it, so it is not cleared
     * on entering a new area.
     */
    private int stillCount;



    /**
     * Processes movements and queue gps samples, if the device is moving
     * @param locationSample - The GPS sample of the current location
     */
    private void processMovement(LocationSample locationSample) {
        // Speed is compared with 0.3, and every sample above it is reported. While still, only
        // counts 0, 5, ..., 55 are reported, which is 12 samples in all, and none after that until
        // the device moves again.
        Location location = locationSample.getLocation();
        // upload samples if device/user is moving
        if (location.hasSpeed() && location.getSpeed() > 0.3F) {
            if (listener != null) {
                listener.onSample(locationSample);
            }
            // reset the still counter while moving
            stillCount=0;
        }
        else {
            /*
            if value is still < 60 and divisible by 5 queue it, else don't
             */
            if (stillCount < 60 && stillCount % 5 == 0) {
                if (listener != null) {
                    listener.onSample(locationSample);
                }
            }
            stillCount++;
        }
        // increase the number of location updates received in the area
        updatesInArea++;
    }

    /**
     * Handles the incoming location update and moves the state machine
     * accordingly.
     *
     * @param locationSample The current location to work with
     */
    public void onLocationUpdate(LocationSample locationSample) {
        // finder has not been created yet
        if (hotspotFinder == null && locationSample.getLocation() != null && hotspotFactory != null) {
            // The finder is created lazily from the first sample that has a location. This needs
            // initHotspotFactory to have been called first.
            hotspotFinder = hotspotFactory.createFinder(locationSample.getLocation());
        }
        if (hotspotFinder == null || locationSample.getLocation() == null) {
            if (hotspotFinder == null) {
                LOG.warn(TAG, "Data structure not yet initialized.");
                return;
            }
            // no location available yet, nothing to do
            return;
        }

        switch (state) {
            case IN_IDLE:
                /*
                device is idling in an area
                check whether the device is still in an area
                 */
                if (hotspotFinder.findHotspot(
                        new GeoPoint(locationSample.getLocation().getLatitude(), locationSample.getLocation().getLongitude())) == null) {
                    // currentArea is set here, because IN_IDLE is only reached from IN. No
                    // area-left event is sent, since one was already sent on going idle.
                    currentArea.setExitTime(locationSample.getLocation().getTime());
                    state = AreaState.OUT;
                }
                else {
                    // still inside the area: keep reporting samples
                    if (listener != null) {
                        // Idle samples bypass processMovement, so they skip the stillness filter
                        // and are not counted in updatesInArea.
                        listener.onSample(locationSample);
                    }
                }
                break;

            case OUT:
                /*
                when no area is known, try to identify a possible hot spot
                */
                Hotspot area = hotspotFinder.findHotspot(
                        new GeoPoint(locationSample.getLocation().getLatitude(), locationSample.getLocation().getLongitude()));

                //  the device was determined to be inside a hot spot area
                if (area != null) {
                    String areaName = area.getName();
                    String source = area.getCode();
                    updatesInArea = 0;
                    state = AreaState.IN;
                    // Each entry gets a fresh random id, so two visits to the same hotspot report
                    // different ids.
                    currentArea = new Area(UUID.randomUUID(), 0);

                    // notify stakeholders about entering
                    if (listener != null) {
                        listener.onAreaEntered(currentArea, areaName, source);
                    }

                    // highest GPS update rate while inside the area
                    applyGpsInterval(0d);

                    // report the first sample inside the area
                    processMovement(locationSample);

                }
                else {  //  no area is known
                    // rebuild the finder around the current location and look up the nearest hotspot
                    DistanceResult result = (hotspotFinder = hotspotFactory.createFinder(locationSample.getLocation()))
                            .nearest(new GeoPoint(locationSample.getLocation().getLatitude(), locationSample.getLocation().getLongitude()));

                    if (result != null) {
                        if (LOG.getLevel() <= Log.INFO) {
                            LOG.info(TAG, "Distance to next hotspot: " + result.getDistance());
                        }
                        // adapt the GPS rate to the distance
                        applyGpsInterval(result.getDistance());
                    }
                    else {
                        // no idea where to go
                        LOG.warn(TAG, "Data structure not initialized. Lowering update gps update frequency.");
                        // Integer.MAX_VALUE falls into the slowest band (81000).
                        applyGpsInterval(Integer.MAX_VALUE);
                    }

                    // report the current sample
                    if (listener != null) {
                        listener.onSample(locationSample);
                    }
                }
                break;

            case IN:
                /*
                * check, if user is still in the same hotspot area.
                * Check, if the device moved too far away from
                * an area to track and react accordingly
                */
                Hotspot hotspot = hotspotFinder.findHotspot(
                        new GeoPoint(locationSample.getLocation().getLatitude(), locationSample.getLocation().getLongitude()));

                if (hotspot == null) {
                    // the device is now out of the previously found hot spot area, let the user know
                    state = AreaState.OUT;
                    currentArea.setExitTime(locationSample.getLocation().getTime());

                    if (listener != null) {
                        listener.onAreaLeft(currentArea);
                    }
                    // Cleared only on a real exit. The idle path keeps it so that IN_IDLE can set
                    // the exit time.
                    currentArea = null;
                }
                else if (updatesInArea >= NUMBER_OF_UPDATES) {
                    state = AreaState.IN_IDLE;

                    if (listener != null) {
                        listener.onAreaLeft(currentArea);
                    }

                    // 5880 is the upper edge of the third band, which gives an interval of 9000
                    // with the requester inactive.
                    applyGpsInterval(5880d);
                    LOG.warn(TAG, "Device is in same hot spot area for a long time. WDW-SDK stops reporting data.");
                }
                else {
                    processMovement(locationSample);
                }
        }
    }

    /**
     * Adjusts the given {@link SensorHub} to the next area boundary by
     * reconfiguring it to a calculated update interval.
     *
     * @param distance The distance to the next hot spot area
     */
    void applyGpsInterval(double distance) {
        // Bands: up to 420 gives 1000 (active); over 420 up to 840 gives 3000; over 840 up to 5880
        // gives 9000; anything else gives 81000. Only the nearest band sets active. A negative
        // distance uses the first band, and NaN fails every comparison and gets 81000.
        int interval;
        boolean active;

        if (distance <= 420d) {
            interval = 1000;
            active = true;
        }
        else if (distance > 420d && distance <= 840d) {
            interval = 3000;
            active = false;
        }
        else if (distance > 840d && distance <= 5880d) {
            interval = 9000;
            active = false;
        }
        else {
            interval = 81000;
            active = false;
        }

        // Without a requester the interval is only logged.
        if (gpsRequester != null) {
            gpsRequester.setLocationInterval(interval);
            gpsRequester.setActive(active);
        }
        if (LOG.getLevel() <= Log.INFO) {
            LOG.info(TAG, "GPS Interval: " + interval);
        }
    }

    /**
     * Sets the delegate to notify about hot spot area changes.
     *
     * @param listener The new listener
     */
    public void setListener(AreaListener listener) {
        // A null listener is allowed. Every notification checks for null first.
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Sets the requester that will be used to start/stop and re-configure
     * location updates.
     *
     * @param requester The new requester
     */
    public void setGpsRequester(SensorHub requester) {
        this.gpsRequester = requester;
    }

    /**
     * Creates the factory for the hot spot data structure.
     *
     * @param context  The context used by the factory.
     * @param keywords The keywords passed to the factory.
     */
    public void initHotspotFactory(Context context, String[]keywords) {
        // Until this is called, onLocationUpdate only warns and returns.
        this.hotspotFactory = new HotspotFactory(context, keywords);
    }

    /**
     * The areas of interests states
     */
    enum AreaState {
        OUT, IN, IN_IDLE
    }

}
