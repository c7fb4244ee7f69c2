// Stand-in for the Play services Wearable data layer (no paired device here): data items changed (the app uses messages only, so no data item ever changes here).
package com.google.android.gms.wearable;

public class DataEventBuffer {}
