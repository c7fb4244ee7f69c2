// Stand-in for the SmartDeviceLink library (not served; no car here): the head unit's answer to a request.
package com.smartdevicelink.proxy;

public class RPCResponse extends RPCMessage {
  private final boolean success;
  private final String info;

  public RPCResponse(boolean success, String info) {
    this.success = success;
    this.info = info;
  }

  public Boolean getSuccess() { return success; }
  public String getInfo() { return info; }
}
