package com.bosch.wdw.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bosch.wdw.logging.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide singleton that fans registration updates and notifications out to listeners on the
 * main thread.
 */
public final class PushManager {

    private static final String logTag = PushManager.class.getSimpleName();
    private static final Logger logger = Logger.getInstance();

    // A CopyOnWriteArraySet lets listeners be added, removed and iterated without further synchronization.
    private final Set<PushEventListener> listeners = new CopyOnWriteArraySet<>();

    private final Handler handler;

    private static PushManager instance;

    private PushManager(Context context) {
        // Bound to the main looper, so listeners are called on the main thread whichever thread
        // posted. what 1 is a registration update from requestRegistrationUpdate. what 2 is a
        // notification whose text is stored under the key "msg" by postNotification.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1:
                        notifyRegistrationUpdate(PushManager.this);
                        break;
                    case 2:
                        final Bundle data = msg.getData();
                        notifyNotification(PushManager.this, data.getString("msg"));
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Only the first call's context is used to pick the looper; later contexts are ignored.
     */
    public static PushManager getInstance(final Context context) {
        synchronized (PushManager.class) {
            if (instance == null) {
                instance = new PushManager(context);
            }
            return instance;
        }
    }

    /**
     * Removes the given listener. This method will do nothing if the listener is null or the listener could not be
     * found.
     *
     * @param listener
     *     the listener
     */
    public void removeListener(final PushEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a listener for registration updates and notifications. A null listener is ignored.
     *
     * @param listener
     *     the listener to register.
     */
    public void addListener(final PushEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Informs all listeners on the main thread that the registration has to be updated.
     */
    public void requestRegistrationUpdate() {
        if (logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "FCM Registration update.");
        }
        handler.sendEmptyMessage(1);
    }

    public void postNotification(final String notificationText) {
        if (logger.getLevel() <= Log.INFO) {
            logger.info(logTag, "NotificationText: " + notificationText);
        }
        // A plain substring test, not a JSON parse. Text is forwarded only if it contains all five
        // keys; null or other text is logged and dropped.
        if(notificationText != null && notificationText.contains("meta") && notificationText.contains("driveId") &&
                   notificationText.contains("event") && notificationText.contains("uniqueId") && notificationText.contains("location")) {
            final Message msg = new Message();
            msg.what = 2;
            msg.getData().putString("msg", notificationText);
            handler.sendMessage(msg);
        }
    }


    /**
     * Iterates a snapshot of the CopyOnWriteArraySet, so listeners may add or remove themselves
     * during dispatch without affecting this loop.
     */
    static void notifyRegistrationUpdate(final PushManager m) {
        for (final PushEventListener listener : m.listeners) {
            listener.onRegistrationUpdate();
        }
    }
    
    static void notifyNotification(final PushManager m, String text) {
        for (final PushEventListener listener : m.listeners) {
            listener.onNotification(text);
        }
    }

}
