// Stand-in for the SmartDeviceLink library (not served; no car here): the router service that shares one car connection between SDL apps. Nothing to route here.
package com.smartdevicelink.transport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SdlRouterService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
