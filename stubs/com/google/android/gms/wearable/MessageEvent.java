// Stand-in for the Play services Wearable data layer (no paired device here): a message as its receiver sees it.
package com.google.android.gms.wearable;

public interface MessageEvent {
  int getRequestId();

  String getPath();

  byte[] getData();

  String getSourceNodeId();
}
