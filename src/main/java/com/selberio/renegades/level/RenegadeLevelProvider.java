package com.selberio.renegades.level;

import java.util.OptionalInt;

import net.minecraft.world.entity.Mob;

/**
 * A bridge to a mob-levels implementation, installed at runtime through {@link RenegadeLevels}.
 */
public interface RenegadeLevelProvider {
    /**
     * The level a renegade spawned from {@code mob} should be assigned, or empty when none is known.
     */
    OptionalInt levelForSpawn(Mob mob);

    /**
     * The level of {@code mob} now, or empty when the implementation can't tell.
     */
    OptionalInt currentLevel(Mob mob);
}
