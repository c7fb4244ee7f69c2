// Stand-in for the SmartDeviceLink library (not served; no car here): FunctionID.
package com.smartdevicelink.proxy.rpc.enums;

public enum FunctionID {
  ON_HMI_STATUS, ON_BUTTON_PRESS, ON_COMMAND
}
