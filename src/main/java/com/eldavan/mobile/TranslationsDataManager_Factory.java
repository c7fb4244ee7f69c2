/*
 * Supplies TranslationsDataManager instances to Dagger. On each get it pulls the Application from
 * the provider and constructs a new manager, without scoping or reuse.
 */
package com.eldavan.mobile;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TranslationsDataManager_Factory implements Factory<TranslationsDataManager> {
  /**
   * Resolved on each get call, not stored as an Application at construction time.
   */
  private final Provider<Application> applicationProvider;

  public TranslationsDataManager_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TranslationsDataManager get() {
    return newInstance(applicationProvider.get());
  }

  public static TranslationsDataManager_Factory create(
      Provider<Application> applicationProvider) {
    return new TranslationsDataManager_Factory(applicationProvider);
  }

  /**
   * Direct construction path for callers that already have the Application.
   */
  public static TranslationsDataManager newInstance(Application application) {
    return new TranslationsDataManager(application);
  }
}
