/*
 * Fills the client and storage fields of an existing BaseActivity from two Dagger providers. The
 * static factory stores the providers once, and each injectMembers call pulls a value from each
 * provider and writes it straight into the instance's fields, client first, then storage.
 */
package ir.belvivia.inet.screens.base;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private BaseActivity_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If the client provider throws, storage is never assigned.
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<BaseActivity> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    return new BaseActivity_MembersInjector(inetClientProvider, storageProvider);
  }
}
