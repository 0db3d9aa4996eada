/*
 * Dagger members injector for CampaignClickService. It first runs the IntentService supertype
 * injector, then sets the web API provider, the action request provider and the logger fields from
 * their providers.
 */
package com.sytabex.sdk.campaign;

import android.app.IntentService;

import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CampaignClickService_MembersInjector implements MembersInjector<CampaignClickService> {
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<FreckleWebApiProvider> web_api_providerProvider;
  private final Provider<CampaignActionRequestProvider> campaign_action_request_providerProvider;
  private final Provider<Logger> loggerProvider;

  public CampaignClickService_MembersInjector(MembersInjector<IntentService> supertypeInjector,
      Provider<FreckleWebApiProvider> web_api_providerProvider,
      Provider<CampaignActionRequestProvider> campaign_action_request_providerProvider,
      Provider<Logger> loggerProvider) {  
    // These null checks apply only with assertions enabled; otherwise null providers fail later,
    // inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert web_api_providerProvider != null;
    this.web_api_providerProvider = web_api_providerProvider;
    assert campaign_action_request_providerProvider != null;
    this.campaign_action_request_providerProvider = campaign_action_request_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(CampaignClickService instance) {  
    // Fails fast with a clear message before any provider is read or any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype goes first, so superclass members are in place before the subclass fields are
    // set.
    supertypeInjector.injectMembers(instance);
    // Each provider is read once per injection, so every injected service gets whatever instances
    // the providers return at that moment.
    instance.web_api_provider = web_api_providerProvider.get();
    instance.campaign_action_request_provider = campaign_action_request_providerProvider.get();
    instance.logger = loggerProvider.get();
  }

  /**
   * Static entry point that only wraps the constructor and returns it typed as MembersInjector.
   */
  public static MembersInjector<CampaignClickService> create(MembersInjector<IntentService> supertypeInjector, Provider<FreckleWebApiProvider> web_api_providerProvider, Provider<CampaignActionRequestProvider> campaign_action_request_providerProvider, Provider<Logger> loggerProvider) {  
    return new CampaignClickService_MembersInjector(supertypeInjector, web_api_providerProvider, campaign_action_request_providerProvider, loggerProvider);
  }
}
