// Stand-in for the SmartDeviceLink library (not served; no car here): AddCommand: one menu command.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class AddCommand extends RPCRequest {
  private Integer cmdID;
  private Image cmdIcon;
  private MenuParams menuParams;

  public void setCmdID(Integer cmdID) { this.cmdID = cmdID; }
  public Integer getCmdID() { return cmdID; }
  public void setCmdIcon(Image cmdIcon) { this.cmdIcon = cmdIcon; }
  public Image getCmdIcon() { return cmdIcon; }
  public void setMenuParams(MenuParams menuParams) { this.menuParams = menuParams; }
  public MenuParams getMenuParams() { return menuParams; }
}
