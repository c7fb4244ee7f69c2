package com.bosch.wdw;

/**
 * What the client reports to the app. Calls arrive on the client's own threads.
 */
public interface WDWClientCallback {
    /** A JSON report of the samples collected inside a hotspot area. */
    void onDataCollected(String data);

    void onWarningReceived(WarningEvent warningEvent);

    void onAreaEntered(String areaId);

    void onAreaLeft(String areaId);

    void onErrorOccured(Error error);
}
