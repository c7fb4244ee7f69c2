// Stand-in for the SmartDeviceLink library (not served; no car here): an image named by value (a built-in STATIC icon or an uploaded DYNAMIC file).
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.ImageType;

public class Image {
  private final String value;
  private final ImageType imageType;

  public Image(String value, ImageType imageType) {
    this.value = value;
    this.imageType = imageType;
  }

  public String getValue() { return value; }
  public ImageType getImageType() { return imageType; }

  @Override
  public String toString() { return imageType + ":" + value; }
}
