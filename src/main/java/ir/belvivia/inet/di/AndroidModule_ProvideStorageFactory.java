/*
 * Produces Storage from the Context given by contextProvider, via the static
 * AndroidModule.provideStorage, and rejects a null result.
 */
package ir.belvivia.inet.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.belvivia.inet.persistance.Storage;

import javax.inject.Provider;

public final class AndroidModule_ProvideStorageFactory implements Factory {
    private final AndroidModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final Object get() {
        // The component hands in its scoped application Context provider, the same one used by the
        // token store and PlayerFragment, so all three see one Context object.
        return Preconditions.checkNotNull(AndroidModule.provideStorage(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideStorageFactory(AndroidModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<Storage> create(AndroidModule module, Provider<Context> contextProvider) {
        return new AndroidModule_ProvideStorageFactory(module, contextProvider);
    }
}
