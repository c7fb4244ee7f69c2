// Stand-in for the SmartDeviceLink library (not served; no car here): called with the response to one request.
package com.smartdevicelink.proxy.rpc.listeners;

import com.smartdevicelink.proxy.RPCResponse;

public abstract class OnRPCResponseListener {
  public abstract void onResponse(int correlationId, RPCResponse response);
}
