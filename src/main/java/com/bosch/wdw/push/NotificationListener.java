package com.bosch.wdw.push;

/**
 * Hears the text of each server message that arrives by push.
 */
public interface NotificationListener {
    void onNotification(String notification);
}
