/*
 * Registers the device for push messages: it gets a token from TokenProvider, subscribes to the
 * variant's topic, posts the token to the server through RegistrationClient, and arms a
 * connectivity receiver so a failed registration can be retried. startRegistration,
 * stopRegistration and onRegistrationUpdate do their work on new threads. register is synchronized
 * so overlapping calls run one after another, while registered and token are volatile because
 * other threads, such as the connectivity receiver, read them. As a PushEventListener it
 * re-registers on registration updates and forwards notification text to its own
 * NotificationListeners.
 */
package com.bosch.wdw.push;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bosch.wdw.Error;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PushRegistrar implements ConditionCheck, PushEventListener {

    private final static String logTag = PushRegistrar.class.getSimpleName();
    private final static Logger logger = Logger.getInstance();
    private final TokenProvider tokenProvider;
    private final ConnectivityReceiver receiver;
    private final Context context;
    private final PushConfig config;
    /**
     * True only after a token was obtained and the server call returned; cleared on failure and on
     * deregistration.
     */
    private volatile boolean registered;
    /**
     * Built through the overridable factory during field initialization, which runs before the
     * constructor body.
     */
    private final RegistrationClient client = createClient();
    private volatile String token;
    private final Set<NotificationListener> listeners = new HashSet<>();


    public PushRegistrar(final Context context, PushConfig config) {
        this.context = context;
        this.config = config;
        this.tokenProvider = createTokenProvider(context);
        this.receiver = createReceiver(this, context);
    }

    public void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    boolean isRegistered() {
        return registered;
    }

    /**
     * A null token leaves registered false without an exception. Whatever the outcome, the
     * connectivity receiver is registered in finally, so a later reconnect can trigger another
     * attempt.
     */
    synchronized void register() {
        try {
            token = tokenProvider.getToken();
            if (token != null) {
                tokenProvider.subscribeToTopic(config.getVariantID());
                client.register(token, config);
                registered = true;
            }
        } catch (IOException | JSONException | NullPointerException exception) {
            // On failure, the topic subscription made before the server call is undone, so the
            // topic is not left subscribed without a server registration.
            registered = false;
            tokenProvider.unsubscribeFromTopic(config.getVariantID());
            logger.error(logTag, "Failed to register for push messages. Will try again later: " + exception.getMessage());
        } finally {
            receiver.register();
        }
    }

    public void startRegistration() {
        // Checked before the thread starts; because register is synchronized, two overlapping
        // starts run their registrations one after another.
        if (!registered) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Adding the listener to PushManager lets registration updates and
                    // notifications reach this registrar.
                    tokenProvider.addListener();
                    register();
                }
            }).start();
        }
    }

    public void stopRegistration() {
        if (registered) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tokenProvider.removeListener();
                    PushRegistrar.deregister(PushRegistrar.this);
                }
            }).start();
        }
    }

    protected ConnectivityReceiver createReceiver(final PushRegistrar registrar, final Context context) {
        return new ConnectivityReceiver(registrar, context);
    }

    /**
     * Records one entry per failed check instead of stopping at the first, so two missing
     * permissions give two MissingPermission entries.
     */
    public List<Error> checkRequirements() {
        final List<Error> errors = new LinkedList<>();

        if(context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            logger.info(logTag, "Internet permission granted");
        } else {
            logger.error(logTag, "Location permission has not been granted.");
            errors.add(Error.MissingPermission);
        }

        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED) {
            logger.info(logTag, "Access network state permission granted");
        } else {
            logger.error(logTag, "Network state permission has not been granted.");
            errors.add(Error.MissingPermission);
        }

        boolean playServiceAvailable =
            GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        if (playServiceAvailable) {
            logger.info(logTag, "Play services available");
        } else {
            logger.error(logTag, "Play services not available or up to date.");
            errors.add(Error.PlayServicesNotAvailable);
        }

        return errors;
    }

    protected RegistrationClient createClient() {
        return new RegistrationClient();
    }

    protected TokenProvider createTokenProvider(final Context context) {
        return new TokenProvider(this, context);
    }

    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onRegistrationUpdate() {
        // Runs off the main thread because PushManager delivers this callback on the main looper
        // and both server calls block. A non-null token from an earlier attempt is deregistered
        // first, which also unregisters the connectivity receiver, and then register fetches a
        // fresh token.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    deregister(PushRegistrar.this);
                }
                register();
            }
        }).start();
    }

    @Override
    public void onNotification(final String message) {
        for (final NotificationListener listener : listeners) {
            listener.onNotification(message);
        }
    }

    /**
     * A failed server call is only logged; the topic is still unsubscribed and registered is
     * cleared in every case.
     */
    static void deregister(final PushRegistrar registrar) {
        registrar.receiver.unregister();
        try {
            registrar.client.deregister(registrar.token, registrar.config);
        } catch (IOException exception) {
            logger.error(logTag, "Failed to deregister for push messages.");
        }
        registrar.tokenProvider.unsubscribeFromTopic(registrar.config.getVariantID());
        registrar.registered = false;
    }

}
