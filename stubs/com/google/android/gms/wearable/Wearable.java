// Stand-in for the Play services Wearable data layer (no paired device here): the entry point to its clients.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
  private Wearable() {}

  public static MessageClient getMessageClient(Context context) {
    return new MessageClient(context);
  }

  public static NodeClient getNodeClient(Context context) {
    return new NodeClient(context);
  }
}
