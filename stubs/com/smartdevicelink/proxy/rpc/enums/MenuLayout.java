// Stand-in for the SmartDeviceLink library (not served; no car here): MenuLayout.
package com.smartdevicelink.proxy.rpc.enums;

public enum MenuLayout {
  LIST
}
