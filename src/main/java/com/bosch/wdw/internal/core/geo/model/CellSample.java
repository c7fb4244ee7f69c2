package com.bosch.wdw.internal.core.geo.model;

import android.location.Location;
import android.os.SystemClock;

/**
 * One motion reading (x, y, z), taken now. Its age against a location fix is negative when it was
 * taken before the fix.
 */
public class CellSample {
    private final float x;
    private final float y;
    private final float z;
    private final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
    private long age;

    public CellSample(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Milliseconds from the fix to this reading. */
    public long getAge(Location location) {
        return (elapsedRealtimeNanos - location.getElapsedRealtimeNanos()) / 1_000_000L;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ", age " + age + ")";
    }
}
