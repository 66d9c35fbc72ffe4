package com.selberio.renegades.compat.apotheosis;

import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RenegadeEntity;

import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.ModList;

/**
 * The only gateway to Apotheosis: every interaction with its classes is deferred into
 * {@link ApotheosisElites} behind a loaded check, so without the mod present nothing in
 * it is ever loaded.
 */
public final class ApotheosisCompat {

    /**
     * The mod id given to ModList for the loaded check.
     */
    public static final String MOD_ID = "apotheosis";

    /**
     * A piece of a mob's equipment that Apotheosis marked as mob loot, with the slot it
     * sits in and its rarity.
     */
    public record AugmentItem(EquipmentSlot slot, ResourceLocation rarity) {}

    /** A rarity forced onto the elite roll, either on a full set or on a single piece. */
    public record ForcedElite(ResourceLocation rarity, boolean fullSet) {}

    /** What {@link #applyEliteGear} did: each upgraded piece, and whether the set was full. */
    public record EliteResult(List<Upgraded> upgraded, boolean fullSet) {
        /**
         * Shared empty result for every path that upgrades nothing: no pieces and not a full set.
         */
        public static final EliteResult NONE = new EliteResult(List.of(), false);
    }

    /** One upgraded piece of equipment. */
    public record Upgraded(EquipmentSlot slot, ResourceLocation rarity, ResourceLocation item, int affixes) {}

    private ApotheosisCompat() {}

    /**
     * Every entry below checks this first, so ApotheosisElites is only reached when it is true.
     */
    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Pieces of the mob's equipment that carry Apotheosis's FROM_MOB component and a
     * bound rarity.
     */
    public static List<AugmentItem> findAugmentItems(Mob mob) {
        // Without the mod this is an empty list, so callers need no check of their own.
        return isLoaded() ? ApotheosisElites.findAugmentItems(mob) : List.of();
    }

    /**
     * Rolls elite gear onto a Renegade, if Apotheosis is loaded and either a rarity is
     * forced or the elite gear config allows it: upgrades the forced rarity onto a full
     * set or a single random piece, or — chance permitting, never for spawner and Trial
     * Spawner spawns — a full set, or otherwise the augmenting pieces.
     */
    public static EliteResult applyEliteGear(RenegadeEntity renegade, ServerLevel level, MobSpawnType spawnType,
            List<AugmentItem> augmentItems, @Nullable ForcedElite forced) {
        // Checked before the forced rarity, so even a forced elite does nothing without the mod.
        if (!isLoaded()) return EliteResult.NONE;
        // A forced rarity bypasses the elite gear config; only unforced rolls obey it.
        if (forced == null && !RenegadesConfig.APOTHEOSIS_ELITE_GEAR.get()) return EliteResult.NONE;
        return ApotheosisElites.applyEliteGear(renegade, level, spawnType, augmentItems, forced);
    }

    /** An Apotheosis rarity's color, or empty for an unknown rarity id. */
    public static OptionalInt rarityColor(ResourceLocation rarity) {
        return isLoaded() ? ApotheosisElites.rarityColor(rarity) : OptionalInt.empty();
    }

    /** Every registered Apotheosis rarity id, sorted by its own sort index. */
    public static List<ResourceLocation> rarityIds() {
        // Empty without the mod, like the other lookups.
        return isLoaded() ? ApotheosisElites.rarityIds() : List.of();
    }
}
