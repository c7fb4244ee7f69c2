package com.bosch.wdw.core;

import com.bosch.wdw.LogLevel;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.WDWClientCallback;

/**
 * What a client runs with. The builder sets no log level, countries or location apps, so those are
 * null: the logger keeps its level and every hotspot is loaded.
 */
public class ClientConfig {
    private final WDWClientCallback callback;
    private final String source;
    private final PushConfig pushConfig;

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
        return null;
    }

    public LogLevel getCustomLogLevel() {
        return null;
    }

    public String[] getCountries() {
        return null;
    }

    public String[] getLocationApps() {
        return null;
    }
}
