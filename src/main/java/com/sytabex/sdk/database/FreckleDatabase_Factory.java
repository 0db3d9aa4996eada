/*
 * Dagger factory that builds FreckleDatabase from a Context and then runs its members injector.
 */
package com.sytabex.sdk.database;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleDatabase_Factory
    implements Factory<FreckleDatabase> {
  private final MembersInjector<FreckleDatabase> membersInjector;
  private final Provider<Context> contextProvider;

  public FreckleDatabase_Factory(
      MembersInjector<FreckleDatabase> membersInjector,
      Provider<Context> contextProvider) {  
    // These asserts check for null only when the JVM runs with assertions enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FreckleDatabase get() {  
    // Construction comes first because injection needs an instance. The members injector then
    // fills any injected fields or methods before the database is returned.
    FreckleDatabase instance = new FreckleDatabase(contextProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<FreckleDatabase> create(
      MembersInjector<FreckleDatabase> membersInjector,
      Provider<Context> contextProvider) {  
    return new FreckleDatabase_Factory(membersInjector, contextProvider);
  }
}
