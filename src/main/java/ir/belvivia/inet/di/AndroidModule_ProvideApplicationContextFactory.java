package ir.belvivia.inet.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideApplicationContextFactory implements Factory {
    private final AndroidModule module;

    @Override
    public final Object get() {
        // The application serves as Context; a null application throws NullPointerException here
        // at get time rather than injecting null.
        return Preconditions.checkNotNull(this.module.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AndroidModule_ProvideApplicationContextFactory(AndroidModule module) {
        // The assertion runs only with assertions enabled, so a null module is not rejected in
        // normal runs.
        assert module != null;
        this.module = module;
    }

    public static Factory<Context> create(AndroidModule module) {
        return new AndroidModule_ProvideApplicationContextFactory(module);
    }
}
