// Stand-in for the SmartDeviceLink library (not served; no car here): a message that the head unit sends on its own (HMI status, button press, menu command).
package com.smartdevicelink.proxy;

public abstract class RPCNotification extends RPCMessage {}
