package com.bosch.wdw.message;

import com.bosch.wdw.WarningEvent;

/**
 * Hears each change of the current warning.
 */
public interface WarningListener {
    void onWarning(WarningEvent event);
}
