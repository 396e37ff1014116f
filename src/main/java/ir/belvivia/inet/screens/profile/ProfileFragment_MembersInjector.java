/*
 * Sets a ProfileFragment's inetClient and storage fields from providers passed to create.
 * injectMembers rejects a null target with an explicit NullPointerException, then pulls one value
 * from each provider.
 */
package ir.belvivia.inet.screens.profile;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<InetClient> inetClientProvider;
  private final Provider<Storage> storageProvider;

  private ProfileFragment_MembersInjector(
    Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both values come from get at injection time, so whatever scope the providers apply decides
    // whether fragments share an instance.
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<ProfileFragment> create(
    Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    return new ProfileFragment_MembersInjector(inetClientProvider, storageProvider);
  }
}
