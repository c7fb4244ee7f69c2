// Stand-in for the SmartDeviceLink library (not served; no car here): FileType.
package com.smartdevicelink.proxy.rpc.enums;

public enum FileType {
  GRAPHIC_PNG
}
