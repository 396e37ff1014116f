/*
 * Sets the client field of an existing BaseFragment from a single Dagger provider captured by the
 * static factory. Every injectMembers call asks the provider again, so injecting the same instance
 * twice reassigns the field.
 */
package ir.belvivia.inet.screens.base;

import dagger.MembersInjector;

import io.belvivia.inet.client.InetClient;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {

  private final Provider<InetClient> inetClientProvider;

  private BaseFragment_MembersInjector(Provider<InetClient> inetClientProvider) {
    assert inetClientProvider != null;
    this.inetClientProvider = inetClientProvider;
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // A null instance is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inetClient = inetClientProvider.get();
  }

  public static MembersInjector<BaseFragment> create(Provider<InetClient> inetClientProvider) {
    return new BaseFragment_MembersInjector(inetClientProvider);
  }
}
