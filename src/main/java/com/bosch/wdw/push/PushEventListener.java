package com.bosch.wdw.push;

/**
 * Hears what PushManager hands out on the main thread.
 */
public interface PushEventListener {
    /** The push token changed: register again. */
    void onRegistrationUpdate();

    void onNotification(String message);
}
