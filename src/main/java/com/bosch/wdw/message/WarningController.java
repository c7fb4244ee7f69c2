/*
 * Turns GPS tracking on while server warning messages are pending and off once they expire,
 * feeding each fix to a WarningEvaluator. Incoming messages, location fixes and refresh calls all
 * pass through one synchronized updateState, which moves between Idle and Evaluating. In Idle, a
 * message, or messages left in the evaluator, starts a handler thread and a GPS listener. In
 * Evaluating, messages are added, fixes are evaluated, and an empty evaluator stops updates again.
 * reset stops everything and returns to Idle, while areas and warning listeners go straight to the
 * evaluator.
 */
package com.bosch.wdw.message;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.bosch.wdw.core.location.Area;
import com.bosch.wdw.logging.Logger;
import com.bosch.wdw.internal.message.model.ServerMessage;

import java.util.List;

public class WarningController implements MessageHandler {

    private static final Logger logger = Logger.getInstance();
    private static final String tag = WarningController.class.getSimpleName();

    private final LocationManager locationManager;
    private final WarningEvaluator evaluator;
    private HandlerThread evaluationThread;
    private LocationListener locationListener;

    /**
     * Evaluating is entered only when startEvaluation left a registered listener in
     * locationListener.
     */
    private State state = State.Idle;

    public WarningController(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        evaluator = new WarningEvaluator();
    }

    /**
     * Both fields are set to null so that a later startEvaluation builds a fresh listener and a
     * new thread, since a quit HandlerThread cannot be restarted.
     */
    private void stopLocationUpdates() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }

        if (evaluationThread != null) {
            evaluationThread.quit();
            evaluationThread = null;
        }
    }

    public void processMessage(ServerMessage message) {
        // Runs on the caller's thread, while fixes arrive through onLocation on the evaluation
        // thread, and the synchronized updateState serializes the two.
        updateState(message, null);
    }

    public synchronized void removeListener(WarningListener warningListener) {
        evaluator.removeListener(warningListener);
    }

    public synchronized void reset() {
        stopLocationUpdates();
        state = State.Idle;
    }

    /**
     * Called by the listener on the evaluation thread for each fix.
     */
    void onLocation(Location location) {
        updateState(null, location);
    }

    /**
     * Passes neither message nor fix. In Idle this restarts tracking if the evaluator still holds
     * messages, and in Evaluating it stops tracking when none are left.
     */
    public void refresh() {
        updateState(null, null);
    }

    public void addArea(Area area) {
        evaluator.addTrip(area);
    }

    public synchronized void addListener(WarningListener warningListener) {
        evaluator.addListener(warningListener);
    }

    private synchronized void updateState(ServerMessage message, Location location) {
        if(state == State.Idle) {

            if (message != null) {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(tag, "New incoming message. Starting location updates.");
                }
                evaluator.processMessage(message);
                startEvaluation();
                // If the permission request failed, startEvaluation cleared locationListener, so
                // the state stays Idle even though the message was stored. A later message or
                // refresh then retries.
                state = locationListener != null ? State.Evaluating : State.Idle;
            }
            else if (evaluator.hasMessages()) {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(tag, "Remaining messages from last starting");
                }
                startEvaluation();
                state = locationListener != null ? State.Evaluating : State.Idle;
            }

        } else if (state == State.Evaluating) {

            // A new message keeps the state Evaluating even if processMessage has just expired
            // every message. The next fix or refresh then finds none and stops updates.
            if (message != null) {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(tag, "New incoming message");
                }
                evaluator.processMessage(message);

                state = State.Evaluating;
            } else if (!evaluator.hasMessages()) {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(tag, "All messages expired. Stopping location updates.");
                }
                stopLocationUpdates();
                state = State.Idle;
            } else if (location != null) {
                if (logger.getLevel() <= Log.INFO) {
                    logger.info(tag, "Evaluating available messages with location: " + location);
                }
                evaluator.updateLocation(location);

                state = State.Evaluating;
            }
        }
    }

    private void startEvaluation() {
        if (logger.getLevel() <= Log.INFO) {
            logger.info(tag, "Waiting for first location fix.");
        }
        // An existing thread and listener are reused, so calling this while a listener is
        // registered requests nothing new.
        if (evaluationThread == null) {
            evaluationThread = new HandlerThread("WDW-Evaluation" + SystemClock.uptimeMillis());
            evaluationThread.start();
        }

        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(List<Location> locations) {
                    Location location = locations.get(locations.size() - 1);
                    onLocation(location);
                }

                @Override
                public void onLocationChanged(Location location) {
                    onLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            try {
                // GPS only, with a minimum interval of 1000 ms; callbacks run on the evaluation
                // thread. Without permission this is logged and the listener dropped, so the state
                // stays Idle and the next message or refresh asks again.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1_000, -1, locationListener,
                        evaluationThread.getLooper());
            } catch (SecurityException e) {
                logger.error(tag, "Failed to request location updates: " + e);
                locationListener = null;
            }
        }
    }

    enum State {
        Idle,
        Evaluating
    }
}
