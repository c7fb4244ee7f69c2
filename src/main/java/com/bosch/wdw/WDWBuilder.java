package com.bosch.wdw;

import android.content.Context;

import com.bosch.wdw.core.ClientConfig;
import com.bosch.wdw.core.WdwClientImpl;

/**
 * Builds a WDWClient for the app's callback; source names the client in every report.
 */
public class WDWBuilder {
    private final Context context;
    private final WDWClientCallback callback;
    private final String source;
    private PushConfig pushConfig;

    public WDWBuilder(Context context, WDWClientCallback callback, String source) {
        this.context = context;
        this.callback = callback;
        this.source = source;
    }

    /** Without a push configuration the client evaluates only messages given to evaluateMessage. */
    public WDWBuilder setPushConfiguration(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
        return this;
    }

    public WDWClient build() {
        return new WdwClientImpl(context, new ClientConfig(callback, source, pushConfig));
    }
}
