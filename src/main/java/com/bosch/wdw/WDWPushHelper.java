/*
 * Passes push events from Firebase Cloud Messaging to the SDK's PushManager through two static
 * entry points, and the private constructor keeps the class from being instantiated.
 * forwardMessage hands on only the "message" data entry of the message, while notifyToken asks for
 * the push registration to be updated.
 */
package com.bosch.wdw;

import android.content.Context;
import android.util.Log;

import com.bosch.wdw.logging.Logger;
import com.bosch.wdw.push.PushManager;
import com.google.firebase.messaging.RemoteMessage;

public final class WDWPushHelper {
    private static final String TAG = WDWPushHelper.class.getSimpleName();
    private static final Logger LOGGER = Logger.getInstance();

    private WDWPushHelper() {
    }

    /**
     * Forward a remote push message to the SDK.
     *
     * @param remoteMessage the push message to forward
     * @param context android {@link Context}
     */
    public static void forwardMessage(RemoteMessage remoteMessage, Context context) {
        // Both arguments are required, so a null fails at once with IllegalArgumentException
        // before anything is logged or forwarded.
        if (remoteMessage == null || context == null) {
            throw new IllegalArgumentException("RemoteMessage and Context should not be null");
        }

        // Builds the detail string only when the logger level is INFO or lower, so nothing is
        // built when INFO is filtered out.
        if (LOGGER.getLevel() <= Log.INFO) {
            StringBuilder sb = new StringBuilder()
                    .append("From: ").append(remoteMessage.getFrom())
                    .append(", Type: ").append(remoteMessage.getMessageType())
                    .append(", MessageId: ").append(remoteMessage.getMessageId())
                    .append(", Data:").append(remoteMessage.getData());
            LOGGER.info(TAG, "Forwarding push to SDK: " + sb.toString());
        }

        // Only the "message" key of the data map is posted, and if that key is absent the map's
        // get returns null and that null is passed on.
        PushManager.getInstance(context).postNotification(remoteMessage.getData().get("message"));
    }

    /**
     * Notify the SDK about a new registration token.
     *
     * @param context android {@link Context}
     */
    public static void notifyToken(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("RemoteMessage and Context should not be null");
        }

        if (LOGGER.getLevel() <= Log.INFO) {
            LOGGER.info(TAG, "Notify SDK about now token");
        }

        // The token itself is not passed here, only a request that PushManager refresh its
        // registration.
        PushManager.getInstance(context).requestRegistrationUpdate();
    }

}
