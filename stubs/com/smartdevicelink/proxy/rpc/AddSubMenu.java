// Stand-in for the SmartDeviceLink library (not served; no car here): AddSubMenu: a submenu that holds commands.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.MenuLayout;

/**
 * Holds a submenu's id, position, name, icon and layout as plain settable fields.
 */
public class AddSubMenu extends RPCRequest {
  private Integer menuID;
  private Integer position;
  private String menuName;
  private Image menuIcon;
  private MenuLayout menuLayout;

  public void setMenuID(Integer menuID) { this.menuID = menuID; }
  public Integer getMenuID() { return menuID; }
  public void setPosition(Integer position) { this.position = position; }
  public Integer getPosition() { return position; }
  public void setMenuName(String menuName) { this.menuName = menuName; }
  public String getMenuName() { return menuName; }
  public void setMenuIcon(Image menuIcon) { this.menuIcon = menuIcon; }
  public Image getMenuIcon() { return menuIcon; }
  public void setMenuLayout(MenuLayout menuLayout) { this.menuLayout = menuLayout; }
  public MenuLayout getMenuLayout() { return menuLayout; }
}
