// Stand-in for the SmartDeviceLink library (not served; no car here): called once an operation is done.
package com.smartdevicelink.managers;

public interface CompletionListener {
  void onComplete(boolean success);
}
