// Stand-in for the SmartDeviceLink library (not served; no car here): hands out request ids.
package com.smartdevicelink.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class CorrelationIdGenerator {
  private static final AtomicInteger next = new AtomicInteger(1);

  private CorrelationIdGenerator() {}

  public static int generateId() {
    return next.getAndIncrement();
  }
}
