// Stand-in for the SmartDeviceLink library (not served; no car here): Show: sets the soft buttons of the screen.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.List;

public class Show extends RPCRequest {
  private List<SoftButton> softButtons;

  public void setSoftButtons(List<SoftButton> softButtons) { this.softButtons = softButtons; }
  public List<SoftButton> getSoftButtons() { return softButtons; }
}
