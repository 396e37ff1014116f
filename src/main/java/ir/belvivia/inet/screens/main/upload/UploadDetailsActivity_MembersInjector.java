/*
 * Injects client and storage into an existing UploadDetailsActivity. The two providers passed to
 * create are kept in final fields; injectMembers checks the target for null, then pulls one value
 * from each provider and assigns it, client first and storage second.
 */
package ir.belvivia.inet.screens.main.upload;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class UploadDetailsActivity_MembersInjector implements MembersInjector<UploadDetailsActivity> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private UploadDetailsActivity_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    // Without assertions enabled, a null storage provider is accepted here and only fails when
    // injectMembers calls get().
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(UploadDetailsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<UploadDetailsActivity> create(
      Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    return new UploadDetailsActivity_MembersInjector(inetClientProvider, storageProvider);
  }
}
