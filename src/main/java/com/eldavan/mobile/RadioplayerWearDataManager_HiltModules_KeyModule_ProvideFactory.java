/*
 * Dagger factory for RadioplayerWearDataManager's ViewModel key. One shared instance serves every
 * request, and provide passes the module's constant string through Dagger's not-null check.
 */
package com.eldavan.mobile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RadioplayerWearDataManager_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static RadioplayerWearDataManager_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(RadioplayerWearDataManager_HiltModules.KeyModule.provide());
  }

  /**
   * Class-holder idiom: INSTANCE is created lazily on first use, and the JVM makes that creation
   * thread-safe.
   */
  private static final class InstanceHolder {
    private static final RadioplayerWearDataManager_HiltModules_KeyModule_ProvideFactory INSTANCE = new RadioplayerWearDataManager_HiltModules_KeyModule_ProvideFactory();
  }
}
