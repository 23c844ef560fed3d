/*
 * Adapts ServiceModule.provideGson to Dagger's Factory. get() delegates to the static provideGson,
 * which calls the module and throws a NullPointerException on a null result; nothing is stored, so
 * each get() reaches the module again.
 */
package com.tallavia.emdadkeshavarz.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides ServiceModule's Gson.
 */
public final class GsonFactory implements Factory<Gson> {
    private final ServiceModule module;

    public GsonFactory(ServiceModule module) {
        this.module = module;
    }

    public static GsonFactory create(ServiceModule module) {
        return new GsonFactory(module);
    }

    public static Gson provideGson(ServiceModule module) {
        return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Gson get() { return provideGson(module); }
}
