/*
 * Sets the inetClient and appContext fields of a PlayerFragment that already exists, using two
 * providers that the static create factory fixes once. A caller gets an injector from create and
 * then calls injectMembers for each fragment, and each call asks both providers again.
 */
package ir.belvivia.inet.screens.play;

import android.content.Context;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import javax.inject.Provider;

public final class PlayerFragment_MembersInjector implements MembersInjector<PlayerFragment> {
  private final Provider<InetClient> inetClientProvider;
  private final Provider<Context> appContextProvider;

  private PlayerFragment_MembersInjector(
    Provider<InetClient> inetClientProvider,
    Provider<Context> appContextProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider is kept
    // as is and shows up as a NullPointerException at the first injectMembers call.
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
    assert appContextProvider != null;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public void injectMembers(PlayerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
    instance.appContext = appContextProvider.get();
  }

  public static MembersInjector<PlayerFragment> create(
    Provider<InetClient> inetClientProvider,
    Provider<Context> appContextProvider) {
    return new PlayerFragment_MembersInjector(inetClientProvider, appContextProvider);
  }
}
