/*
 * Feeds GPS fixes to a SensorHub. start builds a fresh handler thread, caches the last known GPS
 * fix and requests updates at the hub's default period. Each fix then arrives on that thread's
 * looper through the inner listener, which copies it and passes it to the hub's emitWindow.
 * setUpdateInterval re-registers only when the interval differs from the one last requested.
 * Permission failures and a disabled provider become error reports on the hub, and stop quits the
 * thread, removes the listener and resets the remembered interval.
 */
package com.bosch.wdw.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.bosch.wdw.logging.Logger;

import java.util.List;

public class LocationTracker {

    private static final Logger logger = Logger.getInstance();
    private static final String tag = LocationTracker.class.getSimpleName();

    private final GpsListener listener = new GpsListener();
    private final LocationManager locationManager;
    private final SensorHub callback;
    private HandlerThread handlerThread = new HandlerThread("WDW-" + SystemClock.uptimeMillis());
    private Location lastLocation;
    /**
     * -1 means no updates are registered. It holds at construction and after stop, so any real
     * interval differs from it and requestUpdates registers.
     */
    private int updateInterval = -1;


    LocationTracker(Context context, SensorHub callback) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    public void start() {
        // A quit HandlerThread cannot be started again, so each start builds a new one, and the
        // one made at construction is replaced before it is ever used.
        handlerThread = new HandlerThread("WDW-" + SystemClock.uptimeMillis());
        handlerThread.start();
        // Null when no GPS fix is cached. Without permission it stays null, and requestUpdates
        // reports MissingPermission.
        try {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            lastLocation = null;
        }
        requestUpdates(SensorHub.DEF_LOCATION_PERIOD_MS);
    }

    public void stop() {
        try {
            handlerThread.quit();
            locationManager.removeUpdates(listener);
            // Resetting here lets the next start request updates again, since requestUpdates skips
            // any call whose interval equals updateInterval.
            updateInterval = -1;
        } catch (SecurityException e) {
        }
    }

    private void requestUpdates(final int interval) {
        try {
            // A repeated request with the same interval is skipped. For example,
            // setUpdateInterval(1000) right after start does nothing, because start already
            // registered with DEF_LOCATION_PERIOD_MS, which is 1000.
            if (updateInterval != interval) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, -1, listener, handlerThread
                        .getLooper());
                updateInterval = interval;
            }
        } catch (SecurityException e) {
            logger.error(tag, "Requesting location updates failed: " + e.getMessage());
            callback.reportError(com.bosch.wdw.Error.MissingPermission);
        }
    }

    void setUpdateInterval(int interval) {
        requestUpdates(interval);
    }

    /**
     * Class implements the LocationListener of the location manager.
     */
    private class GpsListener implements LocationListener {

        @Override
        public void onLocationChanged(List<Location> locations) {
            // A batch of fixes is reduced to its newest element, the last one, and handled like a
            // single fix.
            onLocationChanged(locations.get(locations.size() - 1));
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                try {
                    // The copy constructor detaches the stored fix from the framework's object
                    // before it goes to the hub.
                    lastLocation = new Location(location);
                    callback.emitWindow(lastLocation);
                } catch (Exception e) {
                    logger.errorWithCause(tag, "Receiving location failed.", e);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            try {
                logger.error(tag, "Location service is disabled.");
                // The hub forwards this to its WindowCallback only when one is set, so with no
                // callback the report is dropped.
                callback.reportError(com.bosch.wdw.Error.LocationServiceDisabled);
            } catch (Exception e) {
                logger.errorWithCause(tag, "Disabling provider failed", e);
            }
        }
    }

}
