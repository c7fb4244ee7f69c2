// Stand-in for the SmartDeviceLink library (not served; no car here): called for each response of a batch, then once when all are answered.
package com.smartdevicelink.proxy.rpc.listeners;

import com.smartdevicelink.proxy.RPCResponse;

public abstract class OnMultipleRequestListener extends OnRPCResponseListener {
  public abstract void onUpdate(int remainingRequests);

  public abstract void onFinished();
}
