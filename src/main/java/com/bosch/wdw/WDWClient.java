package com.bosch.wdw;

/**
 * The wrong-way-driver warning client, built by WDWBuilder.
 */
public interface WDWClient {
    void startMonitoring();

    void stopMonitoring();

    /** Evaluates a server message given directly instead of through push. */
    void evaluateMessage(String rawMessage);
}
