/*
 * Decides which warning to show from stored server messages, registered own trips and the latest
 * location, and notifies listeners when it changes. processMessage is the one entry point, and
 * updateLocation calls it with null. It prunes trips older than ten minutes, appends the new
 * message and drops messages whose timestamp plus duration has passed. It then recomputes a
 * warning type per remaining message and lets a message take over only by raising NoWWD to
 * WWDInFront or to IAmWWD. A message counts as IAmWWD when its trip id matches a stored area, and
 * as WWDInFront when the fix is within its radius, moving against its heading and positioned less
 * than 90 degrees off that heading as seen from the warning point.
 */
package com.bosch.wdw.message;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.core.location.Area;
import com.bosch.wdw.logging.Logger;
import com.bosch.wdw.internal.message.model.GeoArea;
import com.bosch.wdw.internal.message.model.ServerMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static com.bosch.wdw.WarningEvent.WarningType.IAmWWD;
import static com.bosch.wdw.WarningEvent.WarningType.NoWWD;
import static com.bosch.wdw.WarningEvent.WarningType.WWDInFront;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * WDW Warning evaluator, computes the correct Warning in respect to the location and the received server messages.
 */
public class WarningEvaluator {

    private static final Logger logger = Logger.getInstance();
    private static final String tag = WarningEvaluator.class.getSimpleName();
    /**
     * Both formats read timestamps in UTC through the static block below, and the quoted 'Z' is
     * matched as literal text rather than as a zone.
     */
    private static final SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale
            .US);
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        isoMillisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * List of trip ids
     */
    private final List<Area> trips = new ArrayList<>();
    private final Set<WarningListener> listeners = new HashSet<>();
    /**
     * Last fix from updateLocation. While it is null, no distance is set and isWithinRange reports
     * false, so no message can become WWDInFront.
     */
    private Location location = null;
    /**
     * The message behind currentWarning. It is cleared, with a reset to NoWWD, when that message
     * expires.
     */
    private ServerMessage activeMessage;
    private WarningEvent.WarningType currentWarning = NoWWD;
    private final List<ServerMessage> messages = new ArrayList<>();
    /**
     * Set whenever currentWarning or activeMessage changes during one processMessage run, and
     * cleared after listeners are notified once at its end.
     */
    private boolean pendingNotify;


    /**
     * Evaluates a Warning instance. Evaluates the location and tripId inside the ServerMessage.
     *
     * @param message The ServerMessage to evaluate
     * @return Warning instance with the relevant information.
     */

    private WarningEvent computeWarning(ServerMessage message) {
        WarningEvent event = new WarningEvent(NoWWD);
        if (location != null) { // is null when no location is set before
            double messageLatitude = message.getGeometry().getArea().getLatitude();
            double messageLongitude = message.getGeometry().getArea().getLongitude();
            double geoLatitude = location.getLatitude();
            double geoLongitude = location.getLongitude();
            float[] result = new float[1];
            Location.distanceBetween(messageLatitude, messageLongitude, geoLatitude, geoLongitude, result);
            event.setDistance(result[0]);
        }

        boolean containsTrip = false;
        synchronized (trips) {
            if (!trips.isEmpty()) {
                containsTrip = hasTrip(message.getHeader().getTripId());
                if (containsTrip) {
                    event.setWarningType(IAmWWD);
                }
            }
        }

        // A matching own trip wins, and the in-front check runs only when no stored trip matches.
        if (!containsTrip) {
            if (isInFront(message)) {
                event.setWarningType(WWDInFront);
            }
        }

        // IAmWWD and WWDInFront keep the event with its distance, while any other or null type
        // becomes a fresh NoWWD event without one.
        if (event.getCurrentWarningType() != null) {
            if (event.getCurrentWarningType() == IAmWWD) {
                return event;
            }
            if (event.getCurrentWarningType() != WWDInFront) {
                event = new WarningEvent(NoWWD);
            }
        } else {
            event = new WarningEvent(NoWWD);
        }
        return event;
    }

    public void processMessage(ServerMessage message) {
        // Trips are pruned on every call, including those made for location updates.
        removeObsoleteTrips(System.currentTimeMillis());

        if (message != null) {
            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Servermessage: " + message);
            }
            synchronized (messages) {
                messages.add(message);
            }
        }

        synchronized (messages) {
            // expired messages
            for (int i = 0; i < messages.size(); i++) {
                Date messageTimestamp = parseTime(messages.get(i).getHeader().getTimestamp());

                if (messageTimestamp != null) {
                    // Duration is in seconds, so a message stamped at t with duration 60 expires
                    // once the current time is 60000 ms or more past t.
                    if ((System.currentTimeMillis() - messageTimestamp.getTime() >= messages.get(i).getParameters().getDuration() * 1000)) {
                        if (activeMessage != null && activeMessage.equals(messages.get(i))) {
                            activeMessage = null;
                            currentWarning = NoWWD;
                            pendingNotify = true;
                        }
                        messages.remove(messages.get(i));
                        // Stepping back keeps the index on the element that slid into the removed
                        // slot.
                        i = i - 1;
                    }
                } else {
                    // Messages whose timestamp matches neither format are dropped right away.
                    messages.remove(i);
                    i = i - 1;
                }
            }
        }

        synchronized (messages) {
            for (ServerMessage messageTmp : messages) {
                WarningEvent currentEvent = computeWarning(messageTmp);

                // current messages
                if (messageTmp.equals(activeMessage)) {
                    if (!currentEvent.getCurrentWarningType().equals(currentWarning)) { // warn type has changed
                        if (!currentWarning.equals(IAmWWD)) {
                            currentWarning = currentEvent.getCurrentWarningType();
                            activeMessage = messageTmp;
                            pendingNotify = true;
                        }
                    }
                }


                // Any message can only raise the warning, from NoWWD or WWDInFront to IAmWWD, or
                // from NoWWD to WWDInFront. For example, while WWDInFront is active, another
                // message computing NoWWD or WWDInFront changes nothing.
                if (!currentEvent.getCurrentWarningType().equals(currentWarning)) {
                    WarningEvent.WarningType warningType = currentEvent.getCurrentWarningType();
                    boolean processChange = false;
                    if ((currentWarning.equals(NoWWD) || currentWarning.equals(WWDInFront)) && warningType.equals(IAmWWD)) {
                        processChange = true;
                    }

                    if (currentWarning.equals(NoWWD) && warningType.equals(WWDInFront)) {
                        processChange = true;
                    }
                    if (processChange) {
                        currentWarning = currentEvent.getCurrentWarningType();
                        activeMessage = messageTmp;
                        pendingNotify = true;
                    }
                }
            }
        }

        if (pendingNotify) {
            // Listeners get a fresh event carrying only the type, not the distance computed per
            // message.
            WarningEvent event = new WarningEvent(currentWarning);
            for (WarningListener listener : listeners) {
                listener.onWarning(event);
            }
            pendingNotify = false;
        }
    }

    public void removeListener(WarningListener warningListener) {
        listeners.remove(warningListener);
    }

    /**
     * Method to parse the string representation of the map server time stamp.
     *
     * @param dateAsString Time stamp to parse
     * @return Time stamp as java.util.Date instance
     */
    synchronized Date parseTime(String dateAsString) {
        Date timestamp = null;
        try {
            // try with millisec timestamp format
            timestamp = isoMillisFormat.parse(dateAsString);
        } catch (ParseException e) {
            logger.warn(tag, "Message contains invalid time: " + e.getMessage());
        }

        // if timestamp is not parsed, than try with non millisec timestamp format
        if (timestamp == null) {
            try {
                timestamp = isoFormat.parse(dateAsString);
            } catch (ParseException e) {
                logger.error(tag, "Message contains invalid time: " + e.getMessage());
            }
        }
        return timestamp;
    }

    private boolean isInFront(ServerMessage message) {

        boolean result;

        GeoArea area = message.getGeometry().getArea();
        int angleTol = message.getParameters().getAngleTolerance();
        int radiusTol = message.getParameters().getRadius();

        double warningHeading = area.getHeading();

        result = isWithinRange(area, radiusTol);

        if (result) {
            // check if angle with tolerance is matching
            double heading = 180d;
            // Reverses the warning heading, so 90 gives 270 and 270 gives 90 through 450 % 360.
            // The int cast truncates fractions.
            double oppositeHeading = (int) Math.abs(warningHeading + heading) % 360;
            // The fix is non-null here because isWithinRange returned true. The gap between
            // bearing and reverse heading is folded into 0 to 180, so a bearing of 10 against 350
            // gives 340, folded to 20, which passes a tolerance of 30 under the strict comparison.
            int deg = (int) Math.abs(location.getBearing() - oppositeHeading) % 360;
            deg = deg > 180 ? 360 - deg : deg;
            if (deg < angleTol) {
                result = true;
            } else {
                result = false;
            }
        }

        if (result) {
            Location currentLocation = location;
            // calculate bearing to warning
            double lat1 = Math.toRadians(area.getLatitude());
            double lat2 = Math.toRadians(currentLocation.getLatitude());
            double lng1 = Math.toRadians(area.getLongitude());
            double lng2 = Math.toRadians(currentLocation.getLongitude());
            // Initial-bearing formula from the warning point (lat1, lng1) to the device (lat2,
            // lng2). Adding 360 lifts the atan2 result from the -180 to 180 range into 180 to 540,
            // and the next line brings values above 360 back down.
            double bearingToWarning = 360 + Math.toDegrees(atan2(sin(lng2 - lng1) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(lng2 - lng1)));
            bearingToWarning = bearingToWarning > 360 ? bearingToWarning - 360 : bearingToWarning;

            // check if angle between direction (from vehicle to warning) and warning heading is within range
            double angleDiff = Math.abs(bearingToWarning - warningHeading);
            // Folded into 0 to 180 like the heading check, and the check fails at 90 or more. For
            // example, a bearing of 100 against a heading of 90 gives 10 and passes.
            angleDiff = (int) angleDiff % 360;
            angleDiff = angleDiff > 180 ? 360 - angleDiff : angleDiff;
            if (angleDiff >= 90) {
                result = false;
            }

        }
        return result;
    }

    public void updateLocation(Location location) {
        this.location = location;
        processMessage(null);
    }

    public void addTrip(Area trip) {
        synchronized (trips) {
            // Pruning right after adding means an area whose timestamp is already more than ten
            // minutes old is dropped at once.
            trips.add(trip);
            removeObsoleteTrips(System.currentTimeMillis());
        }
    }

    public void addListener(WarningListener warningListener) {
        listeners.add(warningListener);
    }

    private boolean isWithinRange(GeoArea area, int radius) {
        boolean result = false;
        if (location != null) { // is null when no location is set before
            double warningLatitude = area.getLatitude();
            double warningLongitude = area.getLongitude();
            double geoLatitude = location.getLatitude();
            double geoLongitude = location.getLongitude();
            float[] results = new float[1];

            Location.distanceBetween(warningLatitude, warningLongitude, geoLatitude, geoLongitude, results);
            // distanceBetween gives metres, and a distance exactly equal to the radius still
            // counts as within range.
            if (results[0] <= radius) {
                result = true;
            }
        }
        return result;
    }

    private boolean hasTrip(String tripId) {
        // Trip ids are compared with each area id's string form, and a null or empty id never
        // matches.
        if (tripId != null && !TextUtils.isEmpty(tripId)) {
            synchronized (trips) {
                for (Area oneTrip : trips) {
                    if (oneTrip.getId().toString().equals(tripId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the trips whose timestamp is older than 10 min, because these are obsolete.
     *
     * @param currentTime current timestamp
     */
    private void removeObsoleteTrips(long currentTime) {
        synchronized (trips) {
            for (int i = 0; i < trips.size(); i++) {
                // A zero timestamp exempts the trip from expiry.
                if (trips.get(i).getTimestamp() != 0) {
                    // 600000 ms is ten minutes, so a trip stamped more than that before
                    // currentTime is removed.
                    if (currentTime - trips.get(i).getTimestamp() > 600000) {
                        if (logger.getLevel() <= Log.INFO) {
                            logger.info(tag, "TripId " + trips.get(i).toString() + " obsolete, removed.");
                        }
                        trips.remove(i);
                        // Stepping back keeps the index on the element that moved into the removed
                        // slot.
                        i = i - 1;
                    }
                }
            }
        }
    }

    /**
     * Reflects the list as last pruned, so expired messages still count until the next
     * processMessage.
     */
    public boolean hasMessages() {
        synchronized (messages) {
            return !messages.isEmpty();
        }
    }
}
