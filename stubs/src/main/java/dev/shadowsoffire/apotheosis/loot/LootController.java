// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.loot.LootController.
package dev.shadowsoffire.apotheosis.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class LootController {
    private LootController() {
    }

    /**
     * Turns {@code stack} into affix loot in place: sets the rarity and rolls as many distinct
     * affixes of the category as the rarity gives (fewer if the category has fewer).
     */
    public static ItemStack createLootItem(ItemStack stack, LootCategory cat, LootRarity rarity, GenContext ctx) {
        ResourceLocation rarityId = RarityRegistry.INSTANCE.getKey(rarity);
        if (rarityId == null) {
            throw new IllegalArgumentException("Unregistered loot rarity " + rarity);
        }
        List<ResourceLocation> pool = new ArrayList<>(cat.affixes());
        Map<ResourceLocation, Float> affixes = new LinkedHashMap<>();
        while (affixes.size() < rarity.affixes() && !pool.isEmpty()) {
            affixes.put(pool.remove(ctx.rand().nextInt(pool.size())), ctx.rand().nextFloat());
        }
        stack.set(Apoth.Components.RARITY, RarityRegistry.INSTANCE.holder(rarityId));
        stack.set(Apoth.Components.AFFIXES, Map.copyOf(affixes));
        return stack;
    }
}
