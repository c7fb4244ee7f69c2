// Stand-in for the SmartDeviceLink library (not served; no car here): HMILevel.
package com.smartdevicelink.proxy.rpc.enums;

public enum HMILevel {
  HMI_FULL, HMI_LIMITED, HMI_BACKGROUND, HMI_NONE
}
