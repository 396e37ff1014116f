/*
 * Creates the InetClient from a TokenManager and the Inet server address, each fetched from its
 * provider and handed to the static AndroidModule.provideInetClient. A null return becomes
 * NullPointerException.
 */
package ir.belvivia.inet.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.belvivia.authentication.TokenManager;
import io.belvivia.inet.client.InetClient;

import javax.inject.Provider;

public final class AndroidModule_ProvideInetClientFactory implements Factory {
    private final AndroidModule module;
    private final Provider<TokenManager> tokenProvider;
    private final Provider<String> addressProvider;

    @Override
    public final Object get() {
        // Java evaluates arguments left to right, so the TokenManager is resolved before the
        // address. On first use, that also builds the client, the token store and the Context
        // behind it.
        return Preconditions.checkNotNull(AndroidModule.provideInetClient(this.tokenProvider.get(), this.addressProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideInetClientFactory(AndroidModule module, Provider<TokenManager> tokenProvider, Provider<String> addressProvider) {
        assert module != null;
        this.module = module;
        assert tokenProvider != null;
        this.tokenProvider = tokenProvider;
        assert addressProvider != null;
        this.addressProvider = addressProvider;
    }

    /**
     * The component passes its scoped TokenManager provider here, so InetClient holds the same
     * TokenManager instance that WebViewLoginActivity receives.
     */
    public static Factory<InetClient> create(AndroidModule module, Provider<TokenManager> tokenProvider, Provider<String> addressProvider) {
        return new AndroidModule_ProvideInetClientFactory(module, tokenProvider, addressProvider);
    }
}
