// Stand-in for the SmartDeviceLink library (not served; no car here): ImageType.
package com.smartdevicelink.proxy.rpc.enums;

public enum ImageType {
  STATIC, DYNAMIC
}
