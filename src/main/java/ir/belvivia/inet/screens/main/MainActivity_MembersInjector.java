/*
 * Fills a MainActivity's client and storage fields from two Dagger providers captured by create.
 * injectMembers does no caching of its own: every call invokes get() on both providers and
 * overwrites whatever the fields held before.
 */
package ir.belvivia.inet.screens.main;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private MainActivity_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      // Null targets fail fast here, before either provider is called.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  /**
   * The private constructor makes this static factory the only entry point.
   */
  public static MembersInjector<MainActivity> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    return new MainActivity_MembersInjector(inetClientProvider, storageProvider);
  }
}
