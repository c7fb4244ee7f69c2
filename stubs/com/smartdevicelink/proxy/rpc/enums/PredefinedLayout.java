// Stand-in for the SmartDeviceLink library (not served; no car here): PredefinedLayout.
package com.smartdevicelink.proxy.rpc.enums;

public enum PredefinedLayout {
  MEDIA
}
