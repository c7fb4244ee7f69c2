// Stand-in for the Play services Wearable data layer (no paired device here): a service that Play services starts with each message for this app.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
  public void onMessageReceived(MessageEvent messageEvent) {}

  public void onDataChanged(DataEventBuffer dataEvents) {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && InProcessDataLayer.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      onMessageReceived(new InProcessDataLayer.Event(intent.getIntExtra("requestId", 0),
          intent.getStringExtra("path"), intent.getByteArrayExtra("data"),
          intent.getStringExtra("sourceNodeId")));
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
