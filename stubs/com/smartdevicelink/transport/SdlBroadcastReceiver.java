// Stand-in for the SmartDeviceLink library (not served; no car here): the app's receiver for the SDL start broadcast.
// queryForConnectedService sends that broadcast to the app when the head unit is connected. On
// receipt the app's onSdlEnabled retargets the intent at its SDL service; from Android 12 on, the
// pending intent that may start that service from the background is attached to the same intent
// as its "pending_intent" extra.
package com.smartdevicelink.transport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.smartdevicelink.HeadUnit;

public abstract class SdlBroadcastReceiver extends BroadcastReceiver {
  public static final String START_SERVICE_ACTION = "sdl.router.startservice";

  public abstract void onSdlEnabled(Context context, Intent intent);

  public abstract Class<? extends SdlRouterService> defineLocalSdlRouterClass();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!START_SERVICE_ACTION.equals(intent.getAction())) {
      return;
    }
    onSdlEnabled(context, intent);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && intent.getComponent() != null) {
      intent.putExtra("pending_intent", PendingIntent.getForegroundService(context, 0,
          new Intent(intent), PendingIntent.FLAG_IMMUTABLE));
    }
  }

  public static void queryForConnectedService(Context context) {
    if (HeadUnit.get().isConnected()) {
      context.sendBroadcast(new Intent(START_SERVICE_ACTION).setPackage(context.getPackageName()));
    }
  }
}
