/*
 * Joins motion and location data. MotionSensor pushes acceleration and rotation samples into two
 * rolling lists capped at MAX_SIZE. Each GPS fix from LocationTracker drains the samples whose
 * getAge against that fix is negative and passes them, with the fix, as a LocationSample to the
 * AreaTracker. Adding and draining both lock the hub, so a window never sees one list updated
 * without the other. start and stop drive both sources together, and setActive pauses or resumes
 * only the motion sampling.
 */
package com.bosch.wdw.geo;

import android.content.Context;
import android.location.Location;

import com.bosch.wdw.internal.core.geo.model.CellSample;
import com.bosch.wdw.internal.core.geo.model.LocationSample;
import com.bosch.wdw.tracking.AreaTracker;

import java.util.LinkedList;
import java.util.List;

public class SensorHub {

    /**
     * Each list holds at most 20 samples, so at the 250 ms sensor period about five seconds of
     * motion history is kept between fixes.
     */
    protected static final int MAX_SIZE = 20;

    static final int DEF_LOCATION_PERIOD_MS = 1_000;
    static final int DEF_SENSOR_PERIOD_MS = 250;
    /**
     * Summary data from the sensors
     */
    private final List<CellSample> accelerations = new LinkedList<>();
    private final List<CellSample> rotations = new LinkedList<>();

    /**
     * Processing of summaries
     */
    private final AreaTracker consumer;

    private final MotionSensor motionSensor;
    private final LocationTracker locationTracker;

    /**
     * Only its presence is checked before building a window, since windows go to consumer. It also
     * receives error reports.
     */
    private WindowCallback callback;

    public SensorHub(Context context, AreaTracker listener) {
        this.consumer = listener;

        locationTracker = new LocationTracker(context, this);
        motionSensor = new MotionSensor(context, this);
    }

    public void start() {
        locationTracker.start();
        motionSensor.start();
    }

    public void stop() {
        locationTracker.stop();
        motionSensor.stop();
    }

    public void clearCallback() {
        callback = null;
    }

    public void setCallback(WindowCallback callback) {
        this.callback = callback;
    }

    public void setActive(boolean active) {
        if (active) {
            motionSensor.schedule();
        } else {
            motionSensor.unschedule();
        }
    }

    public void setLocationInterval(int interval) {
        locationTracker.setUpdateInterval(interval);
    }

    protected void addSamples(CellSample accelerationWindow, CellSample rotationWindow) {
        synchronized (this) {
            // When a list is full, its oldest entry is dropped before adding, so the 21st sample
            // evicts the first.
            if (accelerations.size() >= MAX_SIZE) {
                accelerations.remove(0);
            }
            if (rotations.size() >= MAX_SIZE) {
                rotations.remove(0);
            }
            accelerations.add(accelerationWindow);
            rotations.add(rotationWindow);
        }
    }

    /**
     * Processes the motion sample list.
     */
    protected void emitWindow(Location location) {
        synchronized (this) {
            // With no callback set, the fix is ignored and the samples stay buffered until they
            // are evicted or a later fix drains them.
            if (callback == null || location == null) { // null when location is not set
                return;
            }

            // Accumulating removes the chosen samples from the buffers, so each sample reaches at
            // most one window.
            LinkedList<CellSample> accelerationSamples = accumulateAccelerations(location);
            LinkedList<CellSample> rotationSamples = accumulateRotations(location);

            LocationSample windowSample = new LocationSample(location, accelerationSamples, rotationSamples);
            consumer.onLocationUpdate(windowSample);
        }
    }

    /**
     * Removes the rotation samples with a negative age for the given location and returns them.
     */
    private LinkedList<CellSample> accumulateRotations(Location location) {
        LinkedList<CellSample> rotationSamples = new LinkedList<>();
        for (CellSample value : rotations) {
            // The computed age is stored on each chosen sample before it is handed on. Samples
            // with zero or positive age stay buffered for a later fix.
            long age = value.getAge(location);
            if (age < 0) {
                value.setAge(age);
                rotationSamples.add(value);
            }
        }
        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        rotations.removeAll(rotationSamples);
        return rotationSamples;
    }

    /**
     * Removes the acceleration samples with a negative age for the given location and returns them.
     */
    private LinkedList<CellSample> accumulateAccelerations(Location location) {
        LinkedList<CellSample> accelerationSamples = new LinkedList<>();
        for (CellSample value : accelerations) {
            long age = value.getAge(location);
            if (age < 0) {
                value.setAge(age);
                accelerationSamples.add(value);
            }
        }
        // The same two-step removal as for rotations, so the iteration is never disturbed.
        accelerations.removeAll(accelerationSamples);
        return accelerationSamples;
    }

    protected void reportError(com.bosch.wdw.Error error) {
        // Reading the field once means a clearCallback between the null check and the call cannot
        // lead to a NullPointerException.
        WindowCallback tmpCallback = this.callback;
        if (tmpCallback != null && error != null) {
            tmpCallback.onError(error);
        }
    }
}
