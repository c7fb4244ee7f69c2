/*
 * Makes RadioplayerWearDataManager available as a Hilt ViewModel. BindsModule places it in the
 * ViewModel map under its class name, and KeyModule contributes that same name to the key set.
 * Changing one string without the other breaks the lookup.
 */
package com.eldavan.mobile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RadioplayerWearDataManager_HiltModules {
  private RadioplayerWearDataManager_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key has to match the string returned by KeyModule.provide.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.eldavan.mobile.RadioplayerWearDataManager")
    public abstract ViewModel binds(RadioplayerWearDataManager vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.eldavan.mobile.RadioplayerWearDataManager";
    }
  }
}
