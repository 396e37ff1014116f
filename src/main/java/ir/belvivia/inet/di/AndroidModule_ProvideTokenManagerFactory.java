/*
 * Assembles the TokenManager from an AuthenticationClient and a TokenStore. Both are pulled from
 * providers and passed to the static AndroidModule.provideTokenManager, and a null result throws
 * NullPointerException.
 */
package ir.belvivia.inet.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.belvivia.authentication.TokenManager;
import io.belvivia.authentication.TokenStore;
import io.belvivia.authentication.client.AuthenticationClient;

import javax.inject.Provider;

public final class AndroidModule_ProvideTokenManagerFactory implements Factory {
    private final AndroidModule module;
    private final Provider<AuthenticationClient> authenticationClientProvider;
    private final Provider<TokenStore> tokenStoreProvider;

    @Override
    public final Object get() {
        // The client is resolved before the store. On a first call, that creates the auth address
        // and AuthenticationClient first, then the Context and the TokenStore built from it.
        return Preconditions.checkNotNull(AndroidModule.provideTokenManager(this.authenticationClientProvider.get(), this.tokenStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideTokenManagerFactory(AndroidModule module, Provider<AuthenticationClient> authenticationClientProvider, Provider<TokenStore> tokenStoreProvider) {
        assert module != null;
        this.module = module;
        assert authenticationClientProvider != null;
        this.authenticationClientProvider = authenticationClientProvider;
        assert tokenStoreProvider != null;
        this.tokenStoreProvider = tokenStoreProvider;
    }

    /**
     * Both providers must already exist when this is called; the component assigns them on the
     * lines just before. If this ran earlier, a null would reach the constructor and trip the
     * assert, or fail in get().
     */
    public static Factory<TokenManager> create(AndroidModule module, Provider<AuthenticationClient> authenticationClientProvider, Provider<TokenStore> tokenStoreProvider) {
        return new AndroidModule_ProvideTokenManagerFactory(module, authenticationClientProvider, tokenStoreProvider);
    }
}
