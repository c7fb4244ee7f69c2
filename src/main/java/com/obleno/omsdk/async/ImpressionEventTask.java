/*
 * Sends an impression event to every registered session whose feature name is in this task's set.
 * The background step only serializes the payload, and delivery happens in notifyFinished once the
 * task is done.
 */
package com.obleno.omsdk.async;

import com.obleno.omsdk.registry.SessionRegistry;
import com.obleno.omsdk.session.SessionEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public final class ImpressionEventTask extends JsonEventTask {

    public ImpressionEventTask(SdkContext context, HashSet<String> specificFeature, JSONObject payload, long timestamp) {
        super(context, specificFeature, payload, timestamp);
    }

    @Override
    public final void onPostExecute(Object result) {
        notifyFinished((String) result);
    }

    @Override
    public final void notifyFinished(String payload) {
        // With no registry instance nothing is delivered, but the queue is still notified below.
        SessionRegistry registry = SessionRegistry.instance;
        if (registry != null) {
            // Walks a read-only view of the registry's sessions and calls the sink of each
            // matching session.
            Iterator iterator = Collections.unmodifiableCollection(registry.sessions).iterator();
            while (iterator.hasNext()) {
                SessionEntry session = (SessionEntry) iterator.next();
                if (this.featureNames.contains(session.featureName)) {
                    session.sink.sendEvent(payload, this.timestamp);
                }
            }
        }
        // Has to run even when nothing was sent, or TaskQueue never starts the next task.
        super.notifyFinished(payload);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return payload.toString();
    }
}
