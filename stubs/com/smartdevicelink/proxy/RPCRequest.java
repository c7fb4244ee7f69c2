// Stand-in for the SmartDeviceLink library (not served; no car here): a request to the head unit, answered by one RPCResponse.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;

public abstract class RPCRequest extends RPCMessage {
  private Integer correlationID;
  private OnRPCResponseListener onRPCResponseListener;

  public void setCorrelationID(Integer correlationID) { this.correlationID = correlationID; }
  public Integer getCorrelationID() { return correlationID; }

  public void setOnRPCResponseListener(OnRPCResponseListener listener) { onRPCResponseListener = listener; }
  public OnRPCResponseListener getOnRPCResponseListener() { return onRPCResponseListener; }
}
