/*
 * Fills FreckleService's injectable fields for Dagger. injectMembers runs the Service supertype
 * injector first, then sets initializer and logger from their providers. create wraps the
 * constructor for generated code.
 */
package com.sytabex.sdk;

import android.app.Service;

import com.sytabex.sdk.log.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreckleService_MembersInjector implements MembersInjector<FreckleService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<FreckleInitializer> initializerProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleService_MembersInjector(
      MembersInjector<Service> supertypeInjector, 
      Provider<FreckleInitializer> initializerProvider, 
      Provider<Logger> loggerProvider) {  
    // These run only with Java assertions enabled. Otherwise a null argument is kept and fails in
    // injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert initializerProvider != null;
    this.initializerProvider = initializerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(FreckleService instance) {
    // Rejects a null service before any provider is touched, so no dependency is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Running the supertype injector first sets base-class members before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.initializer = initializerProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<FreckleService> create(
      MembersInjector<Service> supertypeInjector, 
      Provider<FreckleInitializer> initializerProvider, 
      Provider<Logger> loggerProvider) {  
    return new FreckleService_MembersInjector(
        supertypeInjector, 
        initializerProvider, 
        loggerProvider);
  }
}
