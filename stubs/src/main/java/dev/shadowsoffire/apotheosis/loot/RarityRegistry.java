// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.loot.RarityRegistry.
package dev.shadowsoffire.apotheosis.loot;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.resources.ResourceLocation;

/** The loot rarities by id (in Apotheosis loaded from data packs). */
public class RarityRegistry {
    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private final Map<ResourceLocation, LootRarity> rarities = new LinkedHashMap<>();

    private RarityRegistry() {
    }

    /** Host hook: adds a rarity, as Apotheosis does for each rarity file of the data packs. */
    public void register(ResourceLocation id, LootRarity rarity) {
        rarities.put(id, rarity);
    }

    @Nullable
    public LootRarity getValue(ResourceLocation id) {
        return rarities.get(id);
    }

    @Nullable
    public ResourceLocation getKey(LootRarity rarity) {
        for (Map.Entry<ResourceLocation, LootRarity> entry : rarities.entrySet()) {
            if (entry.getValue() == rarity) {
                return entry.getKey();
            }
        }
        return null;
    }

    public DynamicHolder<LootRarity> holder(ResourceLocation id) {
        return new DynamicHolder<>(id, this::getValue);
    }

    public DynamicHolder<LootRarity> emptyHolder() {
        return holder(DynamicHolder.EMPTY);
    }

    /** All rarities, lowest sort index first. */
    public static List<LootRarity> getSortedRarities() {
        return INSTANCE.rarities.values().stream().sorted(Comparator.comparingInt(LootRarity::sortIndex)).toList();
    }
}
