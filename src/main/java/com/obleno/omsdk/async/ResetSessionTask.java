/*
 * Clears the last session payload kept in SdkState, so the next SessionUpdateTask sends even an
 * unchanged payload. The context must be an SdkState.
 */
package com.obleno.omsdk.async;

import com.obleno.omsdk.state.SdkState;

public final class ResetSessionTask extends ContextTask {

    public ResetSessionTask(SdkContext context) {
        super(context);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        ((SdkState) context).lastPayload = null;
        return null;
    }
}
