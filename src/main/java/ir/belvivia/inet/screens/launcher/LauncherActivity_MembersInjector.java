/*
 * Writes the client and storage dependencies into an already constructed LauncherActivity using
 * two Dagger providers held in final fields. Construction goes through create, and injectMembers
 * validates the target before fetching one value per provider on each call.
 */
package ir.belvivia.inet.screens.launcher;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class LauncherActivity_MembersInjector implements MembersInjector<LauncherActivity> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private LauncherActivity_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(LauncherActivity instance) {
    // A null target raises NullPointerException with a fixed message rather than being ignored.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    // Fetched after the client, so the client provider always runs first.
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<LauncherActivity> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    return new LauncherActivity_MembersInjector(inetClientProvider, storageProvider);
  }
}
