package com.bosch.wdw.core;

import com.bosch.wdw.LogLevel;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.WDWClientCallback;

/**
 * What a client runs with. Log level, countries and location apps are not set by the builder, so
 * they stay null: the logger keeps its level and every hotspot is loaded.
 */
public class ClientConfig {
    private final WDWClientCallback callback;
    private final String source;
    private final PushConfig pushConfig;
    private LogLevel logLevel;
    private String[] countries;
    private String[] locationApps;

    public ClientConfig(WDWClientCallback callback, String source, PushConfig pushConfig) {
        this.callback = callback;
        this.source = source;
        this.pushConfig = pushConfig;
    }

    public WDWClientCallback getCallback() {
        return callback;
    }

    public String getSource() {
        return source;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public LogLevel getCustomLogLevel() {
        return logLevel;
    }

    public String[] getCountries() {
        return countries;
    }

    public String[] getLocationApps() {
        return locationApps;
    }
}
