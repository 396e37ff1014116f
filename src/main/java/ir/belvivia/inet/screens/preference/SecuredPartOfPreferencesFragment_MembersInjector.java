/*
 * Sets three fields of an existing SecuredPartOfPreferencesFragment: inetClient, storage and
 * tokenStore. create binds the providers once, and injectMembers can then be called on any number
 * of instances, taking fresh values from every provider each time. The target fields are assigned
 * directly, so they cannot be private.
 */
package ir.belvivia.inet.screens.preference;

import dagger.MembersInjector;

import io.belvivia.authentication.TokenStore;
import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class SecuredPartOfPreferencesFragment_MembersInjector
  implements MembersInjector<SecuredPartOfPreferencesFragment> {
  private final Provider<InetClient> inetClientProvider;
  private final Provider<Storage> storageProvider;
  private final Provider<TokenStore> tokenStoreProvider;

  private SecuredPartOfPreferencesFragment_MembersInjector(
    Provider<InetClient> inetClientProvider,
    Provider<Storage> storageProvider,
    Provider<TokenStore> tokenStoreProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert tokenStoreProvider != null;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public void injectMembers(SecuredPartOfPreferencesFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment runs inetClient, then storage, then tokenStore. If one provider throws, the
    // fields after it are left unset for that call.
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
    instance.tokenStore = tokenStoreProvider.get();
  }

  public static MembersInjector<SecuredPartOfPreferencesFragment> create(
    Provider<InetClient> inetClientProvider,
    Provider<Storage> storageProvider,
    Provider<TokenStore> tokenStoreProvider) {
    // The argument order must match the private constructor: client, storage, token store.
    return new SecuredPartOfPreferencesFragment_MembersInjector(
      inetClientProvider, storageProvider, tokenStoreProvider);
  }
}
