/*
 * Supplies the Inet server address by calling the static AndroidModule.provideInetRemoteAddress()
 * on each get().
 */
package ir.belvivia.inet.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideInetRemoteAddressFactory implements Factory {
    private final AndroidModule module;

    @Override
    public final Object get() {
        // A null address throws NullPointerException. This String is kept apart from the
        // authentication address because each has its own provider field in the component.
        return Preconditions.checkNotNull(AndroidModule.provideInetRemoteAddress(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideInetRemoteAddressFactory(AndroidModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<String> create(AndroidModule module) {
        return new AndroidModule_ProvideInetRemoteAddressFactory(module);
    }
}
