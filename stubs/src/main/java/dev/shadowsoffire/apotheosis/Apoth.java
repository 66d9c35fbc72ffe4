// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.Apoth.
package dev.shadowsoffire.apotheosis;

import java.util.Map;

import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

public final class Apoth {
    private Apoth() {
    }

    /** The item data components Apotheosis puts on its loot. */
    public static final class Components {
        /** Marks an item that Apotheosis gave to a mob as affix loot. */
        public static final DataComponentType<Boolean> FROM_MOB = DataComponentType.<Boolean>builder().build();
        /** The rarity of an affix item. */
        public static final DataComponentType<DynamicHolder<LootRarity>> RARITY = DataComponentType.<DynamicHolder<LootRarity>>builder().build();
        /** The affixes of an item: affix id to its rolled level in [0, 1). */
        public static final DataComponentType<Map<ResourceLocation, Float>> AFFIXES = DataComponentType.<Map<ResourceLocation, Float>>builder().build();

        private Components() {
        }
    }
}
