/*
 * Obtains a Firebase push token and manages topic subscriptions, choosing among Firebase APIs at
 * runtime through reflection so that it works with whichever API the linked library offers.
 * Asynchronous Firebase tasks return their token to the waiting caller through an Exchanger, and
 * each side gives up after five seconds. getToken can therefore block for up to five seconds, and
 * PushRegistrar calls it only from worker threads. The provider also links the registrar's
 * PushEventListener to the PushManager singleton. Topic calls only log their failures.
 */
package com.bosch.wdw.push;

import android.content.Context;

import com.bosch.wdw.logging.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TokenProvider {

    private static final String logTag = TokenProvider.class.getSimpleName();
    private static final Logger logger = Logger.getInstance();

    private final PushEventListener listener;
    private final Context context;

    /**
     * Completion callback for the FirebaseInstanceId task. It hands the token, or null on failure,
     * to the thread waiting in getToken.
     */
    private static class InstanceIdListener implements OnCompleteListener<InstanceIdResult> {

        private final Exchanger<String> exchanger;

        public InstanceIdListener(final Exchanger<String> exchanger) {
            this.exchanger = exchanger;
        }

        @Override
        public void onComplete(final Task<InstanceIdResult> task) {
            String token = null;
            if (task.isSuccessful()) {
                token = task.getResult().getToken();
            } else {
                logger.error(logTag, "Getting a token did not succeed.");
            }
            try {
                // Blocks until getToken's own exchange meets it. If getToken has already timed
                // out, this side waits its own five seconds, logs, and the token is dropped.
                exchanger.exchange(token, 5, TimeUnit.SECONDS);
            } catch (final InterruptedException | TimeoutException e) {
                logger.error(logTag, "Not able to provide the token.");
            }
        }

    }

    private static class TokenListener implements OnCompleteListener<String> {

        private final Exchanger<String> exchanger;

        public TokenListener(final Exchanger<String> exchanger) {
            this.exchanger = exchanger;
        }

        @Override
        public void onComplete(final Task<String> task) {
            String token = null;
            if (task.isSuccessful()) {
                token = task.getResult();
            } else {
                logger.error(logTag, "Getting a token did not succeed.");
            }
            try {
                exchanger.exchange(token, 5, TimeUnit.SECONDS);
            } catch (final InterruptedException | TimeoutException e) {
                logger.error(logTag, "Not able to provide the token.");
            }
        }

    }

    protected TokenProvider(final PushEventListener listener, final Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Tries three paths in order: FirebaseMessaging.getToken if it exists, then
     * FirebaseInstanceId.getInstanceId, then the synchronous FirebaseInstanceId.getToken. Failures
     * on any path give null instead of an exception.
     */
    String getToken() {
        if (hasMethod(FirebaseMessaging.class, "getToken")) {
            logger.info(logTag, "Using API >= 20.3.0 to request token");
            // A new Exchanger per call pairs this call with exactly the one listener attached
            // below.
            final Exchanger<String> exchanger = new Exchanger<>();
            try {
                // Invoked by reflection, so this code makes no direct reference to a method that
                // may be missing from the linked library.
                final Method getTokenMethod = FirebaseMessaging.class.getMethod("getToken");
                final Task<String> tokenTask = (Task<String>) getTokenMethod
                    .invoke(FirebaseMessaging.getInstance());
                tokenTask.addOnCompleteListener(new TokenListener(exchanger));
            } catch (final NoSuchMethodException e) {
                logger.error(logTag, "Non existing API >= 20.3.0.");
                return null;
            } catch (final IllegalAccessException e) {
                logger.error(logTag, "Not able to access API >= 20.3.0.");
                return null;
            } catch (final InvocationTargetException e) {
                logger.error(logTag, "Failed to invoke API >= 20.3.0.");
                return null;
            }

            try {
                // Offers null and receives the listener's token, waiting at most five seconds for
                // the task to complete.
                return exchanger.exchange(null, 5, TimeUnit.SECONDS);
            } catch (final InterruptedException | TimeoutException e) {
                logger.error(logTag, "Could not retrieve the token.");
                return null;
            }
        }

        if (hasMethod(FirebaseInstanceId.class, "getInstanceId")) {
            logger.info(logTag, "Using API >= 17.1.0 to request token");
            final Exchanger<String> exchanger = new Exchanger<>();
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new InstanceIdListener(exchanger));

            try {
                return exchanger.exchange(null, 5, TimeUnit.SECONDS);
            } catch (final InterruptedException | TimeoutException e) {
                logger.error(logTag, "Could not retrieve the token.");
                return null;
            }
        }

        // Reached only when neither asynchronous API exists.
        logger.warn(logTag, "You are using an old version of Firebase <= 17.0.0");
        logger.warn(logTag, "We are deprecating support for this version.");
        logger.warn(logTag, "Please update to a new version soon.");
        try {
            // Synchronous call. An IllegalStateException is logged and leads to null; otherwise
            // the result, which may be null, is returned as is.
            return FirebaseInstanceId.getInstance().getToken();
        } catch (final IllegalStateException exception) {
            logger.error(logTag, "The application is not set up as a firebase application.");
        }

        return null;
    }


    /**
     * Registers the listener passed to the constructor with the PushManager singleton, so that it
     * receives registration updates and notifications.
     */
    void addListener() {
        PushManager.getInstance(context).addListener(listener);
    }

    void removeListener() {
        PushManager.getInstance(context).removeListener(listener);
    }

    /**
     * Matches by name only, across public methods including inherited ones, so any overload with
     * that name counts.
     */
    private boolean hasMethod(final Class<?> type, final String method) {
        for (final Method m : type.getMethods()) {
            if (m.getName().equals(method)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Failures are logged and never thrown, so deregistration and the registration error path
     * continue past it. The cause message is logged only when it is non-null.
     */
    void unsubscribeFromTopic(String variantId) {
        try {
            final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            final Method unsubscribe =
                FirebaseMessaging.class.getMethod("unsubscribeFromTopic", String.class);
            unsubscribe.invoke(messaging, variantId);
        } catch (final IllegalAccessException e) {
            logger.error(logTag, "Firebase unsubscription not accessible: " + e.getMessage());
        } catch (final InvocationTargetException e) {
            if (e.getCause().getMessage() != null) {
                logger.error(logTag,
                    "Firebase unsubscription invoke failed: " + e.getCause().getMessage());
            }
        } catch (final NoSuchMethodException e) {
            logger.error(logTag, "Firebase unsubscription method not available: " + e.getMessage());
        }
    }

    /**
     * Invoked by reflection like unsubscribeFromTopic, and its failures are also only logged, so
     * register goes on to the server call even if subscribing failed.
     */
    void subscribeToTopic(final String topic) {
        try {
            final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            final Method subscribe = FirebaseMessaging.class.getMethod("subscribeToTopic", String.class);
            subscribe.invoke(messaging, topic);
        } catch (final IllegalAccessException e) {
            logger.error(logTag, "Firebase subscription not accessible: " + e.getMessage());
        } catch (final InvocationTargetException e) {
            if (e.getCause().getMessage() != null) {
                logger.error(logTag, "Firebase subscription invoke failed: " + e.getCause().getMessage());
            }
        } catch (final NoSuchMethodException e) {
            logger.error(logTag, "Firebase subscription method not available: " + e.getMessage());
        }
    }

}
