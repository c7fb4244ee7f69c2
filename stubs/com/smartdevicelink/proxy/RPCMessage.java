// Stand-in for the SmartDeviceLink library (not served; no car here): the base of every RPC.
package com.smartdevicelink.proxy;

public abstract class RPCMessage {
  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
