/*
 * Supplies PlayerDataManagerService instances to Dagger. Each get call reads the Application from
 * the provider and builds a new object, because this factory does no caching or scoping.
 */
package com.eldavan.mobile;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerDataManagerService_Factory implements Factory<PlayerDataManagerService> {
  /**
   * Read on every get call rather than once in the constructor, so the Application is resolved
   * only when an instance is needed.
   */
  private final Provider<Application> applicationProvider;

  public PlayerDataManagerService_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PlayerDataManagerService get() {
    return newInstance(applicationProvider.get());
  }

  public static PlayerDataManagerService_Factory create(Provider<Application> applicationProvider) {
    return new PlayerDataManagerService_Factory(applicationProvider);
  }

  /**
   * Static path for callers that already hold the Application and need no Provider.
   */
  public static PlayerDataManagerService newInstance(Application application) {
    return new PlayerDataManagerService(application);
  }
}
