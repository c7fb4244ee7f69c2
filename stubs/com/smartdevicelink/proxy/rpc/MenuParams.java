// Stand-in for the SmartDeviceLink library (not served; no car here): where a command stands in the menu.
package com.smartdevicelink.proxy.rpc;

public class MenuParams {
  private Integer parentID;
  private Integer position;
  private String menuName;

  public void setParentID(Integer parentID) { this.parentID = parentID; }
  public Integer getParentID() { return parentID; }
  public void setPosition(Integer position) { this.position = position; }
  public Integer getPosition() { return position; }
  public void setMenuName(String menuName) { this.menuName = menuName; }
  public String getMenuName() { return menuName; }
}
