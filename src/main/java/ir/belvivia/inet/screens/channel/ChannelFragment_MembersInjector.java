/*
 * Supplies a ChannelFragment with its client and storage by copying one value from each Dagger
 * provider into the fragment's fields each time injectMembers runs; create wraps the two
 * providers, which stay fixed for the injector's life.
 */
package ir.belvivia.inet.screens.channel;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class ChannelFragment_MembersInjector implements MembersInjector<ChannelFragment> {

  private final Provider<InetClient> inetClientProvider;

  private final Provider<Storage> storageProvider;

  private ChannelFragment_MembersInjector(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(ChannelFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writing the fields directly requires them to be reachable from this package; because the
    // client is set first, a failing storage provider leaves only the client assigned.
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<ChannelFragment> create(Provider<InetClient> inetClientProvider,
      Provider<Storage> storageProvider) {
    return new ChannelFragment_MembersInjector(inetClientProvider, storageProvider);
  }
}
