// Stand-in for the SmartDeviceLink library (not served; no car here): OnCommand: the driver chose a menu command.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;

public class OnCommand extends RPCNotification {
  private final Integer cmdID;

  public OnCommand(Integer cmdID) {
    this.cmdID = cmdID;
  }

  public Integer getCmdID() { return cmdID; }
}
