/*
 * Sets a VideoPlayActivity's inetClient and storage fields from two providers that the static
 * create factory captures. The activity must already exist before injectMembers runs, because the
 * injector writes into it and never constructs it.
 */
package ir.belvivia.inet.screens.play;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class VideoPlayActivity_MembersInjector implements MembersInjector<VideoPlayActivity> {
  private final Provider<InetClient> inetClientProvider;
  private final Provider<Storage> storageProvider;

  private VideoPlayActivity_MembersInjector(
    Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  @Override
  public void injectMembers(VideoPlayActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Plain field writes need inetClient and storage to be visible from this package. If the first
    // get throws, storage keeps its previous value.
    instance.inetClient = inetClientProvider.get();
    instance.storage = storageProvider.get();
  }

  public static MembersInjector<VideoPlayActivity> create(
    Provider<InetClient> inetClientProvider, Provider<Storage> storageProvider) {
    return new VideoPlayActivity_MembersInjector(inetClientProvider, storageProvider);
  }
}
