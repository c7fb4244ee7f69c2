// Stand-in for the SmartDeviceLink library (not served; no car here): OnButtonPress: the driver pressed a subscribed button or a soft button (CUSTOM_BUTTON).
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;

public class OnButtonPress extends RPCNotification {
  private final ButtonName buttonName;
  private final Integer customButtonID;

  public OnButtonPress(ButtonName buttonName, Integer customButtonID) {
    this.buttonName = buttonName;
    this.customButtonID = customButtonID;
  }

  public ButtonName getButtonName() { return buttonName; }
  public Integer getCustomButtonID() { return customButtonID; }
}
