/*
 * Fills an UploadsFragment's client and storage from two Dagger providers that create wraps in a
 * new injector. Nothing is resolved until injectMembers runs; then the fragment is null-checked
 * and each field receives one get() result.
 */
package ir.belvivia.inet.screens.main.upload;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class UploadsFragment_MembersInjector implements MembersInjector<UploadsFragment> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private UploadsFragment_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(UploadsFragment instance) {
    // Rejecting null here gives a clear message instead of a failure on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<UploadsFragment> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    return new UploadsFragment_MembersInjector(inetClientProvider, storageProvider);
  }
}
