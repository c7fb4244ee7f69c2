/*
 * Supplies RadioplayerWearDataManager instances to Dagger. Each get call takes the current
 * Application from the provider and constructs a fresh manager, so two calls return two separate
 * objects.
 */
package com.eldavan.mobile;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RadioplayerWearDataManager_Factory implements Factory<RadioplayerWearDataManager> {
  /**
   * Kept as a Provider, so the Application is fetched at each get call rather than when the
   * factory is created.
   */
  private final Provider<Application> applicationProvider;

  public RadioplayerWearDataManager_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public RadioplayerWearDataManager get() {
    return newInstance(applicationProvider.get());
  }

  public static RadioplayerWearDataManager_Factory create(
      Provider<Application> applicationProvider) {
    return new RadioplayerWearDataManager_Factory(applicationProvider);
  }

  /**
   * Lets other Dagger code build the manager directly when it already has the Application in hand.
   */
  public static RadioplayerWearDataManager newInstance(Application application) {
    return new RadioplayerWearDataManager(application);
  }
}
