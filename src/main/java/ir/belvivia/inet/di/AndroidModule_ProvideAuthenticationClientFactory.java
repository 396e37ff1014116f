/*
 * Builds the AuthenticationClient by taking the address from addressProvider and passing it to the
 * static AndroidModule.provideAuthenticationClient, rejecting a null result.
 */
package ir.belvivia.inet.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.belvivia.authentication.client.AuthenticationClient;

import javax.inject.Provider;

public final class AndroidModule_ProvideAuthenticationClientFactory implements Factory {
    private final AndroidModule module;
    private final Provider<String> addressProvider;

    @Override
    public final Object get() {
        // The address is pulled on every get(). In DaggerApplicationComponent, both this factory
        // and the address provider sit behind DoubleCheck, so each value is made once.
        return Preconditions.checkNotNull(AndroidModule.provideAuthenticationClient(this.addressProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The asserts only run with -ea. Without that flag, a null provider is stored and fails later,
     * inside get().
     */
    private AndroidModule_ProvideAuthenticationClientFactory(AndroidModule module, Provider<String> addressProvider) {
        assert module != null;
        this.module = module;
        assert addressProvider != null;
        this.addressProvider = addressProvider;
    }

    public static Factory<AuthenticationClient> create(AndroidModule module, Provider<String> addressProvider) {
        return new AndroidModule_ProvideAuthenticationClientFactory(module, addressProvider);
    }
}
