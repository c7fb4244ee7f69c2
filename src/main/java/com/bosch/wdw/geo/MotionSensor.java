/*
 * Samples gyroscope and accelerometer readings at a fixed period and hands them to a SensorHub.
 * Sensor events arrive on a handler thread and only overwrite the latest values held in two
 * arrays. A shared executor thread polls every DEF_SENSOR_PERIOD_MS and sends the current pair to
 * addSamples, skipping each tick until both arrays hold values. start and stop bound the running
 * state, while schedule and unschedule, driven by the hub's setActive, register the listeners and
 * the polling task only while running.
 */
package com.bosch.wdw.geo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.bosch.wdw.internal.core.geo.model.CellSample;
import com.bosch.wdw.logging.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Class is responsible to listen to the Gyro and Acceleration sensors. The sensor values are published in a
 * regular interval.
 */
public class MotionSensor implements SensorEventListener {

    private static final Logger logger = Logger.getInstance();
    private static final String tag = MotionSensor.class.getSimpleName();

    /**
     * Static, so the polling tasks of every instance run on the same single thread.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private final SensorManager sensorManager;
    private final Sensor gyroscope;
    private final Sensor accelerometer;
    private final SensorHub callback;

    private final Runnable pollRunnable;

    private HandlerThread handlerThread = new HandlerThread("WDW-" + SystemClock.uptimeMillis());
    private Handler handler;

    private ScheduledFuture scheduledTask;

    private float[] rotationValues;
    private float[] accelerationValues;

    /**
     * running is set by start and stop, and scheduled tracks whether the listeners and polling
     * task are registered. schedule needs running and not scheduled, and unschedule needs both to
     * be true.
     */
    private boolean running;
    private boolean scheduled;

    MotionSensor(Context context, SensorHub callback) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (gyroscope == null) {
            logger.warn(tag, "No gyroscope available on device");
        }
        if (accelerometer == null) {
            logger.warn(tag, "No accelerometer available on device");
        }
        this.callback = callback;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                emitSample();
            }
        };
    }

    void unschedule() {
        synchronized (this) {
            // Repeated calls, or calls before start, do nothing, and scheduledTask is always set
            // when it reaches cancel here, because scheduled is true only after schedule assigned
            // it.
            if (running && scheduled) {
                scheduled = false;
                sensorManager.unregisterListener(this);
                // cancel(true) may interrupt a poll that is running, and no further fixed-rate
                // ticks run after it.
                scheduledTask.cancel(true);
            }
        }
    }

    /**
     * Runs on the executor thread and reads arrays that are written on the sensor handler thread.
     */
    protected void emitSample() {
        // accelerationValues stays null until the first accelerometer event after start, so no
        // sample is emitted before then. rotationValues is non-null after start but may still hold
        // zeros.
        if (accelerationValues == null) {
            logger.warn(tag, "No acceleration values available");
            return;
        }
        if (rotationValues == null) {
            logger.warn(tag, "No rotation values available");
            return;
        }
        try {
            CellSample lastAcceleration = new CellSample(accelerationValues[0], accelerationValues[1], accelerationValues[2]);
            CellSample lastRotation = new CellSample(rotationValues[0], rotationValues[1], rotationValues[2]);
            callback.addSamples(lastAcceleration, lastRotation);
        } catch (Exception e) {
            logger.error(tag, "Processing motion data not possible");
        }
    }

    void schedule() {
        // Does nothing unless started and not yet scheduled, so a second call while active does
        // not register the listeners or the task twice.
        if (running && !scheduled) {
            scheduled = true;
            // The period is given in microseconds, so 250 ms becomes 250000, and events are
            // delivered on the handler created in start.
            sensorManager.registerListener(this, gyroscope, (int) TimeUnit.MILLISECONDS
                    .toMicros(SensorHub.DEF_SENSOR_PERIOD_MS), handler);
            sensorManager.registerListener(this, accelerometer, (int) TimeUnit.MILLISECONDS
                    .toMicros(SensorHub.DEF_SENSOR_PERIOD_MS), handler);
            // The first poll runs one period after scheduling, then every 250 ms.
            scheduledTask = executor.scheduleAtFixedRate(pollRunnable, SensorHub.DEF_SENSOR_PERIOD_MS, SensorHub
                    .DEF_SENSOR_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void start() {
        synchronized (this) {
            if (!running) {
                running = true;
                handlerThread = new HandlerThread("WDW-" + SystemClock.uptimeMillis());
                handlerThread.start();
                // A Handler bound to this thread's looper keeps sensor callbacks off the caller's
                // thread.
                handler = new Handler(handlerThread.getLooper());
                // Allocated once per start with zeros. Gyroscope events fill this array in place.
                // Accelerations from an earlier start are dropped until a new event arrives.
                rotationValues = new float[3];
                accelerationValues = null;
                // Scheduling here makes sampling active right after start, until the hub calls
                // setActive(false).
                schedule();
            }
        }
    }

    public void stop() {
        synchronized (this) {
            if (running) {
                // unschedule runs while running is still true, because it acts only when running.
                unschedule();
                running = false;
                handlerThread.quit();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // The gyroscope reports radians per second, and multiplying by 180/π gives degrees
                // per second. For example, 1.0 rad/s becomes about 57.3.
                rotationValues[0] = (float) (event.values[0] * (180 / Math.PI));
                rotationValues[1] = (float) (event.values[1] * (180 / Math.PI));
                rotationValues[2] = (float) (event.values[2] * (180 / Math.PI));
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Keeps a copy, because the framework reuses the event's array for later events.
                accelerationValues = event.values.clone();
            }
        } catch (Exception e) {
            logger.error(tag, "Sensor changing failed");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
