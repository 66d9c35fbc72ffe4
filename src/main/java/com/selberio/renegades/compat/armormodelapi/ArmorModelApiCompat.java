package com.selberio.renegades.compat.armormodelapi;

import net.neoforged.fml.ModList;

/**
 * Armor Model API integration for Renegades. See {@link ArmorModelApiRenderer}.
 */
public final class ArmorModelApiCompat {

    /**
     * The mod id given to ModList for the loaded check.
     */
    public static final String MOD_ID = "armor_model_api";

    private ArmorModelApiCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
