// Stand-in for the SmartDeviceLink library (not served; no car here): SubscribeButton: asks for the presses of one hardware button.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;

public class SubscribeButton extends RPCRequest {
  private ButtonName buttonName;

  public void setButtonName(ButtonName buttonName) { this.buttonName = buttonName; }
  public ButtonName getButtonName() { return buttonName; }
}
