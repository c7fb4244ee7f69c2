// Stand-in for the SmartDeviceLink library (not served; no car here): called with each notification of one kind from the head unit.
package com.smartdevicelink.proxy.rpc.listeners;

import com.smartdevicelink.proxy.RPCNotification;

public interface OnRPCNotificationListener {
  void onNotified(RPCNotification notification);
}
