// Stand-in for the SmartDeviceLink library (not served; no car here): ButtonName.
package com.smartdevicelink.proxy.rpc.enums;

public enum ButtonName {
  PLAY_PAUSE, SEEKLEFT, SEEKRIGHT, CUSTOM_BUTTON
}
