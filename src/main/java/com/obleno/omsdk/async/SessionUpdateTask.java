/*
 * Sends a session update to matching registered sessions only when its payload differs from the
 * last one recorded in SdkState. The comparison and the update of lastPayload run in the
 * background, and delivery follows in notifyFinished.
 */
package com.obleno.omsdk.async;

import android.text.TextUtils;

import com.obleno.omsdk.registry.SessionRegistry;
import com.obleno.omsdk.session.SessionEntry;
import com.obleno.omsdk.state.SdkState;
import com.obleno.omsdk.util.JsonUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public final class SessionUpdateTask extends JsonEventTask {

    public SessionUpdateTask(SdkContext context, HashSet<String> specificFeature, JSONObject payload, long timestamp) {
        super(context, specificFeature, payload, timestamp);
    }

    @Override
    public final void onPostExecute(Object result) {
        notifyFinished((String) result);
    }

    @Override
    public final void notifyFinished(String messageToSend) {
        // A null or empty result, meaning the payload was unchanged, skips delivery, but the queue
        // is still advanced below.
        if ( !TextUtils.isEmpty(messageToSend) && SessionRegistry.instance != null) {
            Iterator iterator = Collections.unmodifiableCollection(SessionRegistry.instance.sessions).iterator();
            while (iterator.hasNext()) {
                SessionEntry session = (SessionEntry) iterator.next();
                if (this.featureNames.contains(session.featureName)) {
                    session.sink.sendUpdate(messageToSend, this.timestamp);
                }
            }
        }
        super.notifyFinished(messageToSend);
    }

    // Only sends the payload when it differs from the last one sent.
    @Override
    public final Object doInBackground(Object[] params) {
        String result = null;
        // On a single-thread TaskQueue this compare-and-store runs one task at a time, so each
        // update is compared with the one recorded before it.
        if (!JsonUtils.isEqual(this.payload, ((SdkState) this.context).lastPayload)) {
            ((SdkState) this.context).lastPayload = this.payload;
            result = this.payload.toString();
        }
        return result;
    }
}
