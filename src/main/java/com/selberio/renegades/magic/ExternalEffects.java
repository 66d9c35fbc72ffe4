package com.selberio.renegades.magic;

import com.selberio.renegades.Renegades;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * Resolving potions by registry id, with a fallback.
 *
 * <p>A status effect can come from another mod that may not be loaded.
 */
public final class ExternalEffects {

    private ExternalEffects() {}

    /**
     * The registered effect for {@code id}, or {@code fallback} if it is not registered.
     * Logged at debug so a mis-typed id is diagnosable without spamming a normal run.
     */
    public static Holder<MobEffect> orElse(String id, Holder<MobEffect> fallback) {
        // A malformed id throws here instead of falling back. Only a well-formed id that is not
        // registered reaches the fallback.
        ResourceLocation location = ResourceLocation.parse(id);
        // The map call widens the looked-up holder to Holder<MobEffect>; an absent id becomes
        // null.
        Holder<MobEffect> found = BuiltInRegistries.MOB_EFFECT.getHolder(location).map(h -> h).orElse(null);
        if (found == null) {
            Renegades.LOGGER.debug("Status effect {} is not registered, using {} instead",
                    id, fallback.getRegisteredName());
            return fallback;
        }
        return found;
    }
}
