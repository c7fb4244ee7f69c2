// Stand-in for the SmartDeviceLink library (not served; no car here): a button that the app puts on the head unit's screen.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;

public class SoftButton {
  private Integer softButtonID;
  private SoftButtonType type;
  private Image image;
  private Boolean isHighlighted;

  public void setSoftButtonID(Integer id) { softButtonID = id; }
  public Integer getSoftButtonID() { return softButtonID; }
  public void setType(SoftButtonType type) { this.type = type; }
  public SoftButtonType getType() { return type; }
  public void setImage(Image image) { this.image = image; }
  public Image getImage() { return image; }
  public void setIsHighlighted(Boolean highlighted) { isHighlighted = highlighted; }
  public Boolean getIsHighlighted() { return isHighlighted; }

  @Override
  public String toString() { return softButtonID + (Boolean.TRUE.equals(isHighlighted) ? "*" : "") + "(" + image + ")"; }
}
