/*
 * Builds a CampaignNotifier by collecting eight inputs, each from its own Provider, and passing
 * them to the module's provideCampaignNotifier. The inputs include a Context, the web API and
 * campaign-action request providers, app settings, a notification icon provider, ad info, a
 * Notifier and a Logger. Providers are stored at construction and dereferenced only inside get(),
 * so creating the factory does no work; a null result from the module becomes a
 * NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.NotificationIconProvider;
import com.sytabex.sdk.notification.Notifier;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ProvideCampaignNotifierFactory implements Factory<CampaignNotifier> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  private final Provider<FreckleWebApiProvider> web_api_providerProvider;
  private final Provider<AppSettingsProvider> config_providerProvider;
  /**
   * This field and notifierProvider need the same types that the NotificationIconProvider and
   * Notifier factories in this package produce, so those factories can serve here.
   */
  private final Provider<NotificationIconProvider> icon_providerProvider;
  private final Provider<AdInfoProvider> ad_info_providerProvider;
  private final Provider<Notifier> notifierProvider;
  private final Provider<CampaignActionRequestProvider> campaign_action_request_providerProvider;
  private final Provider<Logger> loggerProvider;

  /**
   * Parameters follow the same order as the fields and as the arguments get() passes on; every
   * type is distinct, so a swap fails to compile.
   */
  public FreckleModule_ProvideCampaignNotifierFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<AppSettingsProvider> config_providerProvider,
      Provider<NotificationIconProvider> icon_providerProvider,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<Notifier> notifierProvider,
      Provider<CampaignActionRequestProvider> campaign_action_request_providerProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert web_api_providerProvider != null;
    this.web_api_providerProvider = web_api_providerProvider;
    assert config_providerProvider != null;
    this.config_providerProvider = config_providerProvider;
    assert icon_providerProvider != null;
    this.icon_providerProvider = icon_providerProvider;
    assert ad_info_providerProvider != null;
    this.ad_info_providerProvider = ad_info_providerProvider;
    assert notifierProvider != null;
    this.notifierProvider = notifierProvider;
    assert campaign_action_request_providerProvider != null;
    this.campaign_action_request_providerProvider = campaign_action_request_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public CampaignNotifier get() {
    // The eight provider calls all run, left to right, before the module method starts. An
    // exception from any of them ends the call without a CampaignNotifier, and nothing is cached
    // for the next call.
    CampaignNotifier provided = module.provideCampaignNotifier(contextProvider.get(), web_api_providerProvider.get(), config_providerProvider.get(), icon_providerProvider.get(), ad_info_providerProvider.get(), notifierProvider.get(), campaign_action_request_providerProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static equivalent of the constructor, returning the Factory interface.
   */
  public static Factory<CampaignNotifier> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<AppSettingsProvider> config_providerProvider,
      Provider<NotificationIconProvider> icon_providerProvider,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<Notifier> notifierProvider,
      Provider<CampaignActionRequestProvider> campaign_action_request_providerProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ProvideCampaignNotifierFactory(module, contextProvider, web_api_providerProvider, config_providerProvider, icon_providerProvider, ad_info_providerProvider, notifierProvider, campaign_action_request_providerProvider, loggerProvider);
  }
}
