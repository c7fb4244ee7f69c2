/*
 * Turns push text into a ServerMessage by reading the meta, event and location objects and the
 * top-level driveId, which becomes the header's trip id. Every field is required: a missing key, a
 * wrong type, malformed text or null text each throw JSONException.
 */
package com.bosch.wdw.core.parsing;

import com.bosch.wdw.internal.message.model.GeoArea;
import com.bosch.wdw.internal.message.model.ServerMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server message from its push text:
 * {"meta": {"uniqueId", "timestamp"}, "driveId", "event": {"duration", "angleTolerance", "radius"},
 *  "location": {"latitude", "longitude", "heading"}}.
 */
public class ServerMessageParser {

    public ServerMessage parse(String text) throws JSONException {
        if (text == null) {
            throw new JSONException("No message");
        }
        JSONObject json = new JSONObject(text);
        JSONObject meta = json.getJSONObject("meta");
        JSONObject event = json.getJSONObject("event");
        JSONObject location = json.getJSONObject("location");
        // getInt takes numbers or numeric strings and drops any fraction, so a duration of 30.9
        // becomes 30.
        return new ServerMessage(
                new ServerMessage.Header(meta.getString("uniqueId"), json.getString("driveId"), meta.getString("timestamp")),
                new ServerMessage.Geometry(new GeoArea(location.getDouble("latitude"), location.getDouble("longitude"),
                        location.getDouble("heading"))),
                new ServerMessage.Parameters(event.getInt("duration"), event.getInt("angleTolerance"), event.getInt("radius")));
    }
}
