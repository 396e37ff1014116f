/*
 * Sets the client field of an existing DownloadsFragment from one Dagger provider. create wraps
 * the provider, and each injectMembers call rejects a null fragment, then assigns whatever get()
 * returns at that moment.
 */
package ir.belvivia.inet.screens.main.download;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import javax.inject.Provider;

public final class DownloadsFragment_MembersInjector implements MembersInjector<DownloadsFragment> {

  private final Provider<InetClient> inetClientProvider;

  private DownloadsFragment_MembersInjector(Provider<InetClient> inetClientProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
  }

  @Override
  public void injectMembers(DownloadsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly, so it must be reachable from this package.
    instance.inetClient = inetClientProvider.get();
  }

  public static MembersInjector<DownloadsFragment> create(Provider<InetClient> inetClientProvider) {
    return new DownloadsFragment_MembersInjector(inetClientProvider);
  }
}
