/*
 * Supplies the authentication server address by calling the static
 * AndroidModule.provideAuthRemoteAddress() on each get().
 */
package ir.belvivia.inet.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideAuthRemoteAddressFactory implements Factory {
    private final AndroidModule module;

    @Override
    public final Object get() {
        // A null address throws NullPointerException with this message. The component wraps this
        // factory in DoubleCheck, so the call happens once per component.
        return Preconditions.checkNotNull(AndroidModule.provideAuthRemoteAddress(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideAuthRemoteAddressFactory(AndroidModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<String> create(AndroidModule module) {
        return new AndroidModule_ProvideAuthRemoteAddressFactory(module);
    }
}
