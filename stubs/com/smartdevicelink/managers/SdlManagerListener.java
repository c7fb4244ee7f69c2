// Stand-in for the SmartDeviceLink library (not served; no car here): the app's side of the manager's life.
package com.smartdevicelink.managers;

public interface SdlManagerListener {
  void onStart();

  void onDestroy();

  void onError(String info, Exception e);
}
