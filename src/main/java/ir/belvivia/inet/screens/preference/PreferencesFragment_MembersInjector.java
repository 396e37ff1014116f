/*
 * Sets the inetClient and storage fields of a PreferencesFragment instance from the providers that
 * create captures. Each injectMembers call calls get on both providers and assigns the results in
 * declaration order.
 */
package ir.belvivia.inet.screens.preference;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class PreferencesFragment_MembersInjector
  implements MembersInjector<PreferencesFragment> {
  private final Provider<InetClient> inetClientProvider;
  private final Provider<Storage> storageProvider;

  private PreferencesFragment_MembersInjector(
    Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(PreferencesFragment instance) {
    // This check runs whether or not assertions are enabled, so a null target always fails here,
    // before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<PreferencesFragment> create(
    Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    return new PreferencesFragment_MembersInjector(inetClientProvider, storageProvider);
  }
}
