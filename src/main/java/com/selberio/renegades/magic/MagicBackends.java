/*
 * Caches the chosen backend in a static field the first time it is needed, and routes basePower
 * and every other lookup through that one instance.
 */
package com.selberio.renegades.magic;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.compat.spellpower.SpellPowerCompat;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Picks the active {@link MagicBackend} once: Spell Power when it is loaded, vanilla
 * otherwise.
 */
public final class MagicBackends {

    @Nullable
    private static MagicBackend active;

    private MagicBackends() {}

    public static MagicBackend active() {
        // The choice and its log line happen on the first call only; later calls return the cached
        // backend.
        if (active == null) {
            active = SpellPowerCompat.isLoaded() ? SpellPowerCompat.backend() : VanillaMagicBackend.INSTANCE;
            Renegades.LOGGER.info("Magic backend: {}", active.name());
        }
        return active;
    }

    public static double basePower(LivingEntity caster, MagicSchool school) {
        return active().basePower(caster, school);
    }
}
