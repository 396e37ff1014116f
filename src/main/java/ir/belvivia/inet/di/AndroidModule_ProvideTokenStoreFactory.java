/*
 * Creates the TokenStore from the application Context, via the static
 * AndroidModule.provideTokenStore, and rejects a null result.
 */
package ir.belvivia.inet.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.belvivia.authentication.TokenStore;

import javax.inject.Provider;

public final class AndroidModule_ProvideTokenStoreFactory implements Factory {
    private final AndroidModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final Object get() {
        // The Context comes from a scoped provider, so each call in one component gets the same
        // Context. Because this factory is also scoped, TokenManager and
        // SecuredPartOfPreferencesFragment share one TokenStore.
        return Preconditions.checkNotNull(AndroidModule.provideTokenStore(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideTokenStoreFactory(AndroidModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    /**
     * The Context provider must be assigned before this call; the component does that immediately
     * before.
     */
    public static Factory<TokenStore> create(AndroidModule module, Provider<Context> contextProvider) {
        return new AndroidModule_ProvideTokenStoreFactory(module, contextProvider);
    }
}
