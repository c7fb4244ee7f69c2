package com.bosch.wdw.core.upload.model;

/**
 * Who a report is about: the trip (area visit), the client (source), the hotspot and its code.
 */
public class ReportHeader {
    private final String tripId;
    private final String clientId;
    private final String appId;
    private final String sessionKey;

    public ReportHeader(String tripId, String clientId, String appId, String sessionKey) {
        this.tripId = tripId;
        this.clientId = clientId;
        this.appId = appId;
        this.sessionKey = sessionKey;
    }

    public String getTripId() {
        return tripId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
