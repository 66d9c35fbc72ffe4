package com.selberio.renegades.compat.dynamicdifficulty;

import net.neoforged.fml.ModList;

/**
 * Optional bridge to Dynamic Difficulty (DynamicDiff). When the mod is present, Renegades: Reborn reads the
 * mob's DD level through {@link DynamicDifficultyLevelProvider}.
 *
 * <p>The {@code dev.muon.dynamic_difficulty} API is referenced only by the isolated
 * {@link DynamicDifficultyLevelProvider}; this class only checks whether the mod is installed.
 */
public final class DynamicDifficultyCompat {

    /**
     * Compared against the NeoForge mod list, so it must stay equal to Dynamic Difficulty's own
     * mod id.
     */
    public static final String MOD_ID = "dynamic_difficulty";

    private DynamicDifficultyCompat() {
    }

    /** Whether Dynamic Difficulty is installed. */
    public static boolean isLoaded() {
        // Only queries the mod list, so calling this never loads a Dynamic Difficulty class.
        return ModList.get().isLoaded(MOD_ID);
    }
}
