/*
 * Gives an existing UploadService its inetClient field, taking the value from the single provider
 * that create captures.
 */
package ir.belvivia.inet.service.upload;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import javax.inject.Provider;

public final class UploadService_MembersInjector implements MembersInjector<UploadService> {
  private final Provider<InetClient> inetClientProvider;

  private UploadService_MembersInjector(Provider<InetClient> inetClientProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
  }

  @Override
  public void injectMembers(UploadService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
  }

  /**
   * Returns a new injector on every call, and the injector holds only this provider reference.
   */
  public static MembersInjector<UploadService> create(Provider<InetClient> inetClientProvider) {
    return new UploadService_MembersInjector(inetClientProvider);
  }
}
