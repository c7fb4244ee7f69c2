/*
 * Abstract base for tasks that carry a JSON payload, a timestamp and the feature names of the
 * sessions that should receive it.
 */
package com.obleno.omsdk.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class JsonEventTask extends ContextTask {
    public final JSONObject payload;
    public final long timestamp;
    public final HashSet featureNames;

    public JsonEventTask(SdkContext context, HashSet<String> specificFeature, JSONObject payload, long timestamp) {
        super(context);
        // The set is copied, so later changes to the caller's set do not change which sessions
        // receive the event, and a null set throws NullPointerException.
        this.featureNames = new HashSet<>(specificFeature);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
