/*
 * Sets the client field of an existing UserVideosFragment from a single Dagger provider captured
 * by create. injectMembers refuses a null fragment and otherwise makes exactly one get() call,
 * assigning its result to the fragment.
 */
package ir.belvivia.inet.screens.main.upload;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import javax.inject.Provider;

public final class UserVideosFragment_MembersInjector implements MembersInjector<UserVideosFragment> {

  private final Provider<InetClient> inetClientProvider;

  private UserVideosFragment_MembersInjector(Provider<InetClient> inetClientProvider) {
    // Enforced only with assertions enabled; otherwise a null provider fails at the first
    // injection.
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
  }

  @Override
  public void injectMembers(UserVideosFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
  }

  public static MembersInjector<UserVideosFragment> create(Provider<InetClient> inetClientProvider) {
    return new UserVideosFragment_MembersInjector(inetClientProvider);
  }
}
