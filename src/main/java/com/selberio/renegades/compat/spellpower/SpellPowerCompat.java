/*
 * Reports whether the mod with the id spell_power is present in the mod list, and hands out the
 * single Spell Power magic backend instance.
 */
package com.selberio.renegades.compat.spellpower;

import com.selberio.renegades.magic.MagicBackend;

import net.neoforged.fml.ModList;

/** Optional soft compat with Spell Power. */
public final class SpellPowerCompat {

    public static final String MOD_ID = "spell_power";

    private SpellPowerCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static MagicBackend backend() {
        return SpellPowerMagicBackend.INSTANCE;
    }
}
