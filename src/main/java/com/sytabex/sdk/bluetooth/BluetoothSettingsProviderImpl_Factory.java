/*
 * Dagger factory that creates a new BluetoothSettingsProviderImpl on each get from the context and
 * logger providers, then runs the members injector on it before returning it.
 */
package com.sytabex.sdk.bluetooth;

import android.content.Context;

import com.sytabex.sdk.log.Logger;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothSettingsProviderImpl_Factory implements Factory<BluetoothSettingsProviderImpl> {
  private final MembersInjector<BluetoothSettingsProviderImpl> membersInjector;
  private final Provider<Context> contextProvider;

  private final Provider<Logger> loggerProvider;

  public BluetoothSettingsProviderImpl_Factory(MembersInjector<BluetoothSettingsProviderImpl> membersInjector, 
      Provider<Context> contextProvider,
      Provider<Logger> loggerProvider) {  
    // Checked only when assertions are enabled; otherwise null arguments are stored as is.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override public BluetoothSettingsProviderImpl get() {  
    BluetoothSettingsProviderImpl instance = new BluetoothSettingsProviderImpl(contextProvider.get(), loggerProvider.get());
    // Members injection runs after construction, so any values it sets replace what the
    // constructor left in those fields.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<BluetoothSettingsProviderImpl> create(MembersInjector<BluetoothSettingsProviderImpl> membersInjector, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {  
    return new BluetoothSettingsProviderImpl_Factory(membersInjector, contextProvider, loggerProvider);
  }
}
