/*
 * Declares the one method through which WearApplication receives its injected dependencies.
 */
package com.eldavan.mobile;

public interface WearApplication_GeneratedInjector {
  void injectWearApplication(WearApplication wearApplication);
}
