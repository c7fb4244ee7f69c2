// Stand-in for the SmartDeviceLink library (not served; no car here): SoftButtonType.
package com.smartdevicelink.proxy.rpc.enums;

public enum SoftButtonType {
  SBT_IMAGE
}
