// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.loot.LootRarity.
package dev.shadowsoffire.apotheosis.loot;

import java.util.List;

import dev.shadowsoffire.apotheosis.tiers.GenContext;

import net.minecraft.network.chat.TextColor;

/**
 * A rarity of affix loot: its color, its place in the order of rarities, its weight in a random
 * roll and how many affixes an item of this rarity gets.
 */
public record LootRarity(TextColor color, int sortIndex, int weight, int affixes) {

    /** A rarity drawn from the registered ones by weight. */
    public static LootRarity random(GenContext ctx) {
        List<LootRarity> rarities = RarityRegistry.getSortedRarities();
        // Each rarity has one fixed weight here, while Apotheosis weighs rarities by the context's
        // world tier and luck.
        int total = rarities.stream().mapToInt(LootRarity::weight).sum();
        if (total <= 0) {
            throw new IllegalStateException("No loot rarity with a positive weight is registered");
        }
        int roll = ctx.rand().nextInt(total);
        for (LootRarity rarity : rarities) {
            roll -= rarity.weight();
            if (roll < 0) {
                return rarity;
            }
        }
        throw new AssertionError("unreachable");
    }
}
