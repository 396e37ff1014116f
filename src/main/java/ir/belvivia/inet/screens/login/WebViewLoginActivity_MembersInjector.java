/*
 * Injects three dependencies, the client, storage and a TokenManager, into an existing
 * WebViewLoginActivity from Dagger providers given to create. Each injectMembers call fetches from
 * the providers in that order and assigns each result to the matching field, so an exception from
 * a later provider leaves the earlier fields already set.
 */
package ir.belvivia.inet.screens.login;

import dagger.MembersInjector;

import io.belvivia.authentication.TokenManager;
import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class WebViewLoginActivity_MembersInjector implements MembersInjector<WebViewLoginActivity> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private WebViewLoginActivity_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider, Provider<TokenManager> tokenManagerProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    // Like the other two checks, this is enforced only when assertions are enabled.
    assert tokenManagerProvider != null;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public void injectMembers(WebViewLoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
    instance.tokenManager = tokenManagerProvider.get();
  }

  public static MembersInjector<WebViewLoginActivity> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider, Provider<TokenManager> tokenManagerProvider) {
    // Arguments pass through in the constructor's order: client, storage, token manager.
    return new WebViewLoginActivity_MembersInjector(inetClientProvider, storageProvider, tokenManagerProvider);
  }
}
