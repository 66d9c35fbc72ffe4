package com.selberio.renegades.compat.dynamicdifficulty;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.level.RenegadeLevelProvider;

import dev.muon.dynamic_difficulty.api.LevelingAPI;

import java.util.OptionalInt;

import net.minecraft.world.entity.Mob;

/**
 * Level source backed by Dynamic Difficulty. This is the only class that references the
 * {@code dev.muon.dynamic_difficulty} API.
 *
 * <p>For a spawn, an unassigned mob gets its level computed with {@link LevelingAPI#calculateLevelForEntity}
 * and applied, then the result is read. An error is swallowed to an empty result.
 */
public final class DynamicDifficultyLevelProvider implements RenegadeLevelProvider {

    /**
     * Set on the first failure and never cleared, so later failures from either method of this
     * instance stay silent.
     */
    private boolean failureLogged;

    @Override
    public OptionalInt levelForSpawn(Mob mob) {
        try {
            if (!LevelingAPI.canHaveLevel(mob)) {
                return OptionalInt.empty();
            }
            // Only a mob without a level gets one computed; a level already set is read back
            // unchanged rather than recomputed.
            if (!LevelingAPI.hasLevel(mob)) {
                LevelingAPI.setAndUpdateLevel(mob, LevelingAPI.calculateLevelForEntity(mob));
            }
            return OptionalInt.of(LevelingAPI.getLevel(mob));
        } catch (RuntimeException e) {
            logFailure(e);
            return OptionalInt.empty();
        }
    }

    @Override
    public OptionalInt currentLevel(Mob mob) {
        try {
            // Unlike levelForSpawn this never assigns a level, so a mob without one reads as
            // empty.
            return LevelingAPI.hasLevel(mob) ? OptionalInt.of(LevelingAPI.getLevel(mob)) : OptionalInt.empty();
        } catch (RuntimeException e) {
            logFailure(e);
            return OptionalInt.empty();
        }
    }

    /** Log a Dynamic Difficulty failure only once. */
    private void logFailure(RuntimeException e) {
        if (!failureLogged) {
            failureLogged = true;
            Renegades.LOGGER.warn(
                    "Could not get a mob level from Dynamic Difficulty; level conditions are ignored for affected mobs", e);
        }
    }
}
