/*
 * Populates an UploadDetailsFragment's client and storage fields from two Dagger providers.
 * Because the injector holds the providers rather than their values, each injectMembers call
 * obtains new results from get(), and whether those are shared or new objects depends on how the
 * providers are bound.
 */
package ir.belvivia.inet.screens.main.upload;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class UploadDetailsFragment_MembersInjector implements MembersInjector<UploadDetailsFragment> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private UploadDetailsFragment_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(UploadDetailsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    // Assigned after the client, so if this provider throws, the fragment keeps a client but no
    // storage.
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<UploadDetailsFragment> create(
      Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    return new UploadDetailsFragment_MembersInjector(inetClientProvider, storageProvider);
  }
}
