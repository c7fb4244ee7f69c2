// Stand-in for the Play services Wearable data layer (no paired device here): a device of the link.
package com.google.android.gms.wearable;

public interface Node {
  String getId();

  String getDisplayName();

  boolean isNearby();
}
