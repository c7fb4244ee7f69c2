// Stand-in for the SmartDeviceLink library (not served; no car here): an image file for the head unit, from a resource or from bytes.
package com.smartdevicelink.managers.file.filetypes;

import com.smartdevicelink.proxy.rpc.enums.FileType;

public class SdlArtwork {
  private final String name;
  private final FileType fileType;
  private final int resourceId;
  private final byte[] data;
  private final boolean persistent;

  public SdlArtwork(String name, FileType fileType, int resourceId, boolean persistent) {
    this(name, fileType, resourceId, null, persistent);
  }

  public SdlArtwork(String name, FileType fileType, byte[] data, boolean persistent) {
    this(name, fileType, 0, data, persistent);
  }

  private SdlArtwork(String name, FileType fileType, int resourceId, byte[] data, boolean persistent) {
    this.name = name;
    this.fileType = fileType;
    this.resourceId = resourceId;
    this.data = data;
    this.persistent = persistent;
  }

  public String getName() { return name; }
  public FileType getFileType() { return fileType; }
  public int getResourceId() { return resourceId; }
  public byte[] getData() { return data; }
  public boolean isPersistent() { return persistent; }

  @Override
  public String toString() { return name; }
}
