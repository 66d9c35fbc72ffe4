package com.selberio.renegades.level;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Static access to the installed {@linkplain RenegadeLevelProvider level provider}.
 */
public final class RenegadeLevels {
    /**
     * This stays null until setProvider is called.
     */
    @Nullable
    private static RenegadeLevelProvider provider;

    private RenegadeLevels() {}

    /** The installed provider, or empty when none is set. */
    public static Optional<RenegadeLevelProvider> provider() {
        return Optional.ofNullable(provider);
    }

    /**
     * This replaces any earlier provider. Passing null uninstalls it, because provider() wraps
     * with ofNullable.
     */
    public static void setProvider(RenegadeLevelProvider levelProvider) {
        provider = levelProvider;
    }
}
