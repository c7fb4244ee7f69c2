package com.bosch.wdw;

/**
 * The current warning, with the distance in metres to the message's location when known.
 */
public class WarningEvent {
    public enum WarningType {
        /** This device drives the wrong way. */
        IAmWWD,
        /** A wrong-way driver is coming towards this device. */
        WWDInFront,
        NoWWD
    }

    private WarningType warningType;
    private float distance = -1;

    public WarningEvent(WarningType warningType) {
        this.warningType = warningType;
    }

    public WarningType getCurrentWarningType() {
        return warningType;
    }

    public void setWarningType(WarningType warningType) {
        this.warningType = warningType;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "WarningEvent{" + warningType + ", distance=" + distance + "}";
    }
}
