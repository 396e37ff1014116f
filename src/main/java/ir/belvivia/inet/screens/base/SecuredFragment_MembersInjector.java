/*
 * Injects the client and storage fields of an existing SecuredFragment from two Dagger providers
 * supplied to create. The constructor is private, so create is the only way to build the injector;
 * injectMembers then reads each provider once per call and assigns the result directly.
 */
package ir.belvivia.inet.screens.base;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class SecuredFragment_MembersInjector implements MembersInjector<SecuredFragment> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private SecuredFragment_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    // These checks run only when assertions are enabled, so a null provider is not guaranteed to
    // be caught here.
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(SecuredFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<SecuredFragment> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    return new SecuredFragment_MembersInjector(inetClientProvider, storageProvider);
  }
}
