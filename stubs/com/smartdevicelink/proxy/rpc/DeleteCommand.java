// Stand-in for the SmartDeviceLink library (not served; no car here): DeleteCommand: removes one menu command.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class DeleteCommand extends RPCRequest {
  private Integer cmdID;

  public void setCmdID(Integer cmdID) { this.cmdID = cmdID; }
  public Integer getCmdID() { return cmdID; }
}
