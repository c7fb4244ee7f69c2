/*
 * Runs the SDK's startup checks and writes diagnostic logs from a Context and client config.
 * runStartupChecks collects Error values for missing location permission, missing or disabled GPS,
 * and push requirements, and returns them without throwing. logDiagnostics only logs the version,
 * callback, countries, log level, push config, motion sensors and network state. Each message it
 * writes is guarded by an INFO level check.
 */
package com.bosch.wdw.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.util.Log;

import com.bosch.wdw.Error;
import com.bosch.wdw.logging.Logger;
import com.bosch.wdw.push.ConditionCheck;
import com.bosch.wdw.push.PushRegistrar;
import com.bosch.wdw.core.upload.model.ReportType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class StartupChecker {
    private static final String TAG = StartupChecker.class.getSimpleName();
    private static final Logger LOGGER = Logger.getInstance();
    private final Context context;
    private final ClientConfig settings;

    StartupChecker(Context context, ClientConfig settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Returns an empty list when every check passes, and errors appear in the order the checks
     * run.
     */
    List<Error> runStartupChecks(ConditionCheck conditionCheck) {
        List<Error> errors = new ArrayList<>();

        LOGGER.info(TAG, "Start running startup routine");

        // check permission first
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            LOGGER.error(TAG, "Location permission not granted");
            errors.add(Error.MissingPermission);
        } else {
            LOGGER.info(TAG, "GPS permission granted");
        }

        // If the location service is unavailable, no GPS errors are reported at all.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // With the permission missing, the GPS checks are skipped, so location problems show
            // up only as MissingPermission.
            if (!errors.contains(Error.MissingPermission)) {
                // The hardware check and the enabled check run independently, so both
                // UnsupportedHardware and LocationServiceDisabled can be added.
                if (manager.getProvider(LocationManager.GPS_PROVIDER) == null) {
                    LOGGER.error(TAG, "No GPS hardware available");
                    errors.add(Error.UnsupportedHardware);
                } else {
                    LOGGER.info(TAG, "GPS hardware available");
                }

                if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    LOGGER.error(TAG, "Location service is disabled.");
                    errors.add(Error.LocationServiceDisabled);
                } else {
                    LOGGER.info(TAG, "Location service available");
                }
            }
        }

        // Push requirements are checked only when push is configured and a check object is given,
        // and that object must be a PushRegistrar or the cast throws ClassCastException.
        if (settings.getPushConfig() != null && conditionCheck != null) {
            errors.addAll(((PushRegistrar) conditionCheck).checkRequirements());
        } else {
            LOGGER.info(TAG, "Not checking additional conditions");
        }

        LOGGER.info(TAG, "Finish running startup routine");

        return errors;
    }

    /**
     * Has no effect apart from logging.
     */
    void logDiagnostics() {
        if (LOGGER.getLevel() <= Log.INFO) {
            LOGGER.info(TAG, "Start running startup diagnostic logging");
            LOGGER.info(TAG, "\\/\\/_|]_\\/\\/");

            LOGGER.info(TAG, "5.2.0");
            LOGGER.info(TAG, ReportType.DEFAULT.toString());
        }
        // A missing callback is only logged here and is not reported as an error.
        if (settings.getCallback() == null) {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "WDWClientCallback not initialized");
            }
        } else {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "WDWClientCallback implemented");
            }
        }

        if (LOGGER.getLevel() <= Log.INFO) {
            LOGGER.info(TAG, "The following countries are set by config: " + Arrays.toString(settings.getCountries()));
        }

        if (settings.getCustomLogLevel() == null) {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "No custom log level set.");
            }
        } else {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "Custom log level set: " + settings.getCustomLogLevel().toString());
            }
        }

        if (settings.getPushConfig() == null) {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "No push configured.");
            }
        } else {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "Push config configured: " + settings.getPushConfig().toString());
            }
        }

        // Accelerometer and gyroscope lists are merged into one list, and if the sensor service is
        // unavailable the list stays empty and the absence is logged.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final ArrayList<Sensor> sensors = new ArrayList<>();

        if (sensorManager != null) {
            sensors.addAll(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER));
            sensors.addAll(sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE));
        }

        if (sensors.isEmpty()) {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "No accelerometer or gyroscope found");
            }
        } else {
            for (Sensor sensor : sensors) {
                // Null entries are skipped rather than logged.
                if (sensor == null) {
                    continue;
                }

                if (LOGGER.getLevel() <= Log.INFO) {
                    LOGGER.info(TAG, "Sensor: " + sensor.toString());
                }
            }
        }

        // Network details are read only when ACCESS_NETWORK_STATE is granted, and otherwise only
        // the missing permission is logged.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();

            // A missing connectivity service and a missing active network produce the same
            // message.
            if (connectivityManager == null || networkInfo == null) {
                if (LOGGER.getLevel() <= Log.INFO) {
                    LOGGER.info(TAG, "No active network connected");
                }
            } else {
                if (LOGGER.getLevel() <= Log.INFO) {
                    LOGGER.info(TAG, "Network type: " + networkInfo.getTypeName());
                }
                // The proxy is logged only when one is set.
                ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();
                if (proxyInfo != null && LOGGER.getLevel() <= Log.INFO) {
                    LOGGER.info(TAG, proxyInfo.toString());
                }
            }
        } else {
            if (LOGGER.getLevel() <= Log.INFO) {
                LOGGER.info(TAG, "Network information not readable; Permission not granted");
            }
        }

        if (LOGGER.getLevel() <= Log.INFO) {
            LOGGER.info(TAG, "Finish running startup diagnostic logging");
        }
    }
}
