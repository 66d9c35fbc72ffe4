// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.affix.AffixHelper.
package dev.shadowsoffire.apotheosis.affix;

import java.util.Map;

import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Reads the affix data that Apotheosis keeps in an item's components. */
public final class AffixHelper {
    private AffixHelper() {
    }

    /** The stack's rarity, or the empty (unbound) holder when it has none. */
    public static DynamicHolder<LootRarity> getRarity(ItemStack stack) {
        DynamicHolder<LootRarity> rarity = stack.get(Apoth.Components.RARITY);
        return rarity != null ? rarity : RarityRegistry.INSTANCE.emptyHolder();
    }

    /** The stack's affixes by id with their levels; empty when it has none. */
    public static Map<ResourceLocation, Float> getAffixes(ItemStack stack) {
        Map<ResourceLocation, Float> affixes = stack.get(Apoth.Components.AFFIXES);
        return affixes != null ? affixes : Map.of();
    }

    public static boolean hasAffixes(ItemStack stack) {
        return !getAffixes(stack).isEmpty();
    }
}
