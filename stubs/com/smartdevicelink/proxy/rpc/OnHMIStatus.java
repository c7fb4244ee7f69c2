// Stand-in for the SmartDeviceLink library (not served; no car here): OnHMIStatus: the app's level on the head unit changed.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

public class OnHMIStatus extends RPCNotification {
  private final HMILevel hmiLevel;
  private final Boolean firstRun;

  public OnHMIStatus(HMILevel hmiLevel, Boolean firstRun) {
    this.hmiLevel = hmiLevel;
    this.firstRun = firstRun;
  }

  public HMILevel getHmiLevel() { return hmiLevel; }
  public Boolean getFirstRun() { return firstRun; }
}
