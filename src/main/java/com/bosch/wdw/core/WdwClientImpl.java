/*
 * Connects location tracking, warning handling and optional push delivery into one client that the
 * host app starts and stops. The constructor builds the report builder, location source and
 * message handler, plus a push service only when a push config is given. startMonitoring runs
 * startup checks before registering listeners and starting each module. Location samples become
 * JSON reports, and server messages, whether pushed or passed to evaluateMessage, are parsed and
 * handed to the warning controller. Every callback to the host goes through a single-thread
 * executor, and each reported error also stops monitoring.
 */
package com.bosch.wdw.core;

import android.content.Context;
import android.util.Log;

import com.bosch.wdw.Error;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.WDWClient;
import com.bosch.wdw.WDWClientCallback;
import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.core.json.JsonEncoder;
import com.bosch.wdw.core.upload.model.JsonPayload;
import com.bosch.wdw.core.location.Area;
import com.bosch.wdw.core.location.LocationCallback;
import com.bosch.wdw.core.location.LocationProvider;
import com.bosch.wdw.core.location.LocationSource;
import com.bosch.wdw.internal.core.geo.model.LocationSample;
import com.bosch.wdw.logging.Logger;
import com.bosch.wdw.message.MessageHandler;
import com.bosch.wdw.message.WarningController;
import com.bosch.wdw.message.WarningListener;
import com.bosch.wdw.internal.message.model.ServerMessage;
import com.bosch.wdw.core.parsing.ServerMessageParser;
import com.bosch.wdw.push.ConditionCheck;
import com.bosch.wdw.push.NotificationListener;
import com.bosch.wdw.push.PushRegistrar;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class WdwClientImpl implements WDWClient {
    private static final Logger LOG = Logger.getInstance();
    private static final String TAG = WdwClientImpl.class.getSimpleName();
    /**
     * Shared by the push listener and evaluateMessage, so both paths parse server messages the
     * same way.
     */
    private final ServerMessageParser messageParser = new ServerMessageParser();
    private final MessageHandler messageHandler;
    private final WDWClientCallback callback;
    private final LocationSource locationSource;
    private final ReportBuilder reportBuilder;
    private final JsonEncoder jsonEncoder = new JsonEncoder();
    private final StartupChecker startupChecker;
    /**
     * A single thread runs queued notifications one at a time, so callbacks reach the client in
     * the order they were raised.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays null when the config has no push config; every use checks for null first.
     */
    private ConditionCheck pushService;
    /**
     * Read and written only while holding this instance's lock, in startMonitoring, stopMonitoring
     * and the synchronized block in notifyError, so start and stop never interleave.
     */
    private boolean started;

    /**
     * Listener for location updates. Receives location samples, area changes and errors.
     */
    private final LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onSample(LocationSample locationSample) {
            // The level check skips building the log strings unless INFO or a more verbose level
            // is enabled.
            if (LOG.getLevel() <= Log.INFO) {
                LOG.info(TAG, "Updated Rotation: " + locationSample.getRotations());
                LOG.info(TAG, "Updated Acc: " + locationSample.getAccelerations());
                LOG.info(TAG, "Updated Loc: " + locationSample.getLocation());
            }

            // buildReport may return null, and then nothing is encoded or sent for this sample.
            JsonPayload payload = reportBuilder.buildReport(locationSample);
            if (payload != null) {
                try {
                    String json = jsonEncoder.encode(payload);
                    // Only queues the report, so the host's onDataCollected runs on the executor
                    // thread, not on the thread delivering samples.
                    notifyDataCollected(json);
                }
                catch (JSONException e) {
                    // An encoding failure drops only this sample; monitoring keeps running.
                    LOG.error(TAG, "Failed to generate JSON output: " + e.getMessage());
                }
            }
        }

        @Override
        public void onAreaEntered(Area area, String areaName, String source) {
            if (LOG.getLevel() <= Log.INFO) {
                LOG.info(TAG, "Update area entered: " + area);
            }
            // The client is notified first, then the area joins the controller's trips and the
            // report builder switches to it.
            WdwClientImpl.this.notifyAreaEntered(area);
            ((WarningController) messageHandler).addArea(area);
            reportBuilder.start(area, areaName, source);
        }

        @Override
        public void onAreaLeft(Area area) {
            if (LOG.getLevel() <= Log.INFO) {
                LOG.info(TAG, "Update area left: " + area);
            }
            // The report builder is reset before the client hears about the exit, so no report for the
            // old area is built after this point.
            reportBuilder.reset();
            // Queued after the reset, so the host hears of the exit only once no further report
            // for that area can be built.
            WdwClientImpl.this.notifyAreaLeft(area);
        }

        @Override
        public void onError(Error error) {
            // Goes through notifyError, so a location error also stops monitoring.
            notifyError(error);
        }
    };

    /**
     * Listener for warnings.
     */
    private final WarningListener warningListener = new WarningListener() {
        @Override
        public void onWarning(WarningEvent event) {
            // Null events are dropped and never reach the host.
            if (event != null) {
                notifyWarning(event);
            }
        }
    };

    /**
     * Listener for server messages. Receives the raw JSON string.
     */
    private final NotificationListener serverMessageListener = new NotificationListener() {
        @Override
        public void onNotification(String notification) {
            if (LOG.getLevel() <= Log.INFO) {
                LOG.info(TAG, "Update serverMessage: " + notification);
            }
            try {
                // Invalid JSON is logged and the message dropped; the push listener stays
                // registered.
                ServerMessage message = messageParser.parse(notification);
                ((WarningController) messageHandler).processMessage(message);

            }
            catch (JSONException e) {
                LOG.error(TAG, "Servermessage contains invalid JSON format");
            }
        }
    };

    /**
     * Creates a new instance  and initializes modules.
     *
     * @param context Any Context-Object out of your application.
     * @param config  the {@link ClientConfig} the SDK will run with.
     */
    public WdwClientImpl(Context context, ClientConfig config) {
        // Built first because startMonitoring needs it even when no push service exists.
        startupChecker = new StartupChecker(context, config);

        // A null log level leaves the logger at its current level.
        if (config.getLogLevel() != null) {
            LOG.setLevel(config.getLogLevel());
        }

        reportBuilder = new ReportBuilder(config.getSource());
        callback = config.getCallback();
        // These factory methods run inside the constructor, so a subclass override sees its own
        // fields not yet initialized.
        locationSource = createLocationSource(context, config.getLocationApps());
        messageHandler = createMessageHandler(context);

        // The early return leaves pushService null, and start, stop and the startup checks then
        // run without push.
        if (config.getPushConfig() == null) {
            return;
        }
        pushService = createPushService(context, config.getPushConfig());
    }

    @Override
    public void evaluateMessage(String rawMessage) {
        // Does not check started, so messages are processed and passed to the controller even
        // while monitoring is stopped.
        try {
            if (LOG.getLevel() <= Log.INFO) {
                LOG.info(TAG, "Evaluating server message: " + rawMessage);
            }
            ServerMessage message = messageParser.parse(rawMessage);
            ((WarningController) messageHandler).processMessage(message);
        }
        catch (JSONException e) {
            LOG.error(TAG, "Failed to parse incoming message: " + e.getMessage());
        }
    }

    @Override
    public synchronized void startMonitoring() {
        if (LOG.getLevel() <= Log.INFO) {
            LOG.info(TAG, "Starting to monitor");
        }
        // A second start while running only logs a warning and changes nothing.
        if (!started) {
            startupChecker.logDiagnostics();

            ArrayList<Error> result = new ArrayList<>();
            // The checks receive pushService, which may be null when push is not configured.
            result.addAll(startupChecker.runStartupChecks(pushService));

            // if startup checks fail, notify callback and stop
            if (!result.isEmpty()) {
                for (Error error : result) {
                    notifyError(error);
                }
                // Returning with started still false lets the host call startMonitoring again
                // later.
                return;
            }

            ((LocationProvider) locationSource).addCallback(locationListener);
            ((LocationProvider) locationSource).start();

            ((WarningController) messageHandler).addListener(warningListener);
            ((WarningController) messageHandler).refresh();

            if (pushService != null) {
                ((PushRegistrar) pushService).addListener(serverMessageListener);
                ((PushRegistrar) pushService).startRegistration();
            }
            // Set only after every module has started, so a failed check never leaves the client
            // marked as running.
            started = true;
        }
        else {
            LOG.warn(TAG, "WDW-SDK is already started. Please call stopMonitoring() first.");
        }
    }

    @Override
    public synchronized void stopMonitoring() {
        if (started) {
            if (LOG.getLevel() <= Log.INFO) {
                LOG.info(TAG, "Stopping to monitor");
            }
            ((LocationProvider) locationSource).stop();
            ((LocationProvider) locationSource).removeCallback(locationListener);

            ((WarningController) messageHandler).removeListener(warningListener);
            ((WarningController) messageHandler).reset();

            if (pushService != null) {
                ((PushRegistrar) pushService).stopRegistration();
                ((PushRegistrar) pushService).removeListener(serverMessageListener);
            }
            // Clearing the flag lets a later startMonitoring register everything again.
            started = false;
        }
        else {
            LOG.warn(TAG, "WDW-SDK is already stopped. Please call startMonitoring() first.");
        }
    }

    /**
     * Protected so subclasses can substitute modules; the casts elsewhere still require
     * LocationProvider, WarningController and PushRegistrar.
     */
    protected LocationSource createLocationSource(Context context, String[] locationApps) {
        return new LocationProvider(context, locationApps);
    }

    protected MessageHandler createMessageHandler(Context context) {
        return new WarningController(context);
    }

    protected ConditionCheck createPushService(Context context, PushConfig pushConfig) {
        return new PushRegistrar(context, pushConfig);
    }

    protected void notifyWarning(final WarningEvent warning) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LOG.getLevel() <= Log.INFO) {
                        LOG.info(TAG, "Notifying about warning: " + warning);
                    }
                    // Exceptions thrown by the host callback are logged here and do not block
                    // later queued notifications.
                    callback.onWarningReceived(warning);
                }
                catch (Exception e) {
                    LOG.errorWithCause(TAG, "Notifying warning failed", e);
                }

            }
        });
    }

    protected void notifyDataCollected(final String output) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LOG.getLevel() <= Log.INFO) {
                        LOG.info(TAG, "Notifying about new data available: " + output);
                    }
                    callback.onDataCollected(output);
                }
                catch (Exception e) {
                    LOG.errorWithCause(TAG, "Notifying data available failed", e);
                }

            }
        });
    }

    /**
     * Logs and queues the error callback, then stops monitoring with the same steps as
     * stopMonitoring.
     */
    protected void notifyError(final Error error) {

        LOG.error(TAG, "Notifying about error: " + error);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Because the callback is queued, the host may receive the error before or
                    // after the stop below has finished.
                    callback.onErrorOccured(error);
                }
                catch (Exception e) {
                    LOG.errorWithCause(TAG, "Notifying error failed", e);
                }

            }
        });
        // Logged even when monitoring is already stopped, as happens for each error reported by
        // failed startup checks.
        LOG.error(TAG, "SDK will be stopped.");

        // Only the stop is locked; queuing the callback does not wait for a running start or stop.
        synchronized (this) {
            if (started) {
                if (LOG.getLevel() <= Log.INFO) {
                    LOG.info(TAG, "Stopping to monitor");
                }
                ((LocationProvider) locationSource).stop();
                ((LocationProvider) locationSource).removeCallback(locationListener);

                ((WarningController) messageHandler).removeListener(warningListener);
                ((WarningController) messageHandler).reset();

                if (pushService != null) {
                    ((PushRegistrar) pushService).stopRegistration();
                    ((PushRegistrar) pushService).removeListener(serverMessageListener);
                }
                started = false;
            }
            else {
                LOG.warn(TAG, "WDW-SDK is already stopped. Please call startMonitoring() first.");
            }
        }
    }

    /**
     * The host receives only the area id as a string, not the Area object.
     */
    protected void notifyAreaEntered(final Area area) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LOG.getLevel() <= Log.INFO) {
                        LOG.info(TAG, "Notifying about area entered");
                    }
                    // The Area reference is captured when queued and read later on the executor
                    // thread.
                    callback.onAreaEntered(area.getId().toString());
                }
                catch (Exception e) {
                    LOG.errorWithCause(TAG, "Notifying entering area failed", e);
                }

            }
        });
    }

    protected void notifyAreaLeft(final Area area) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LOG.getLevel() <= Log.INFO) {
                        LOG.info(TAG, "Notifying about area left");
                    }
                    // Uses the same id string as the matching onAreaEntered, so the host can pair
                    // entry and exit.
                    callback.onAreaLeft(area.getId().toString());
                }
                catch (Exception e) {
                    LOG.errorWithCause(TAG, "Notifying leaving area failed", e);
                }

            }
        });
    }
}
