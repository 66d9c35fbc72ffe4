// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.Enchantment: a data-driven enchantment
// (definition, exclusive set and effects keyed by EnchantmentEffectComponents; built by the data loader).
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, Enchantment.EnchantmentDefinition definition,
        HolderSet<Enchantment> exclusiveSet, Map<DataComponentType<?>, Object> effects) {

    public static Enchantment.Cost constantCost(int cost) {
        return new Enchantment.Cost(cost, 0);
    }

    public static Enchantment.Cost dynamicCost(int base, int perLevelAboveFirst) {
        return new Enchantment.Cost(base, perLevelAboveFirst);
    }

    public int getWeight() {
        return definition.weight();
    }

    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMinCost(int level) {
        return definition.minCost().calculate(level);
    }

    public int getMaxCost(int level) {
        return definition.maxCost().calculate(level);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItemHolder());
    }

    public boolean isPrimaryItem(ItemStack stack) {
        return isSupportedItem(stack)
                && (definition.primaryItems().isEmpty() || definition.primaryItems().get().contains(stack.getItemHolder()));
    }

    /**
     * Only a slot listed exactly matches here; the game's definition lists slot groups, so one
     * entry such as armor or any covers several slots.
     */
    public boolean matchingSlot(EquipmentSlot slot) {
        return definition.slots().contains(slot);
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !first.value().exclusiveSet().contains(second)
                && !second.value().exclusiveSet().contains(first);
    }

    /** The effects of one kind, empty when the enchantment has none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getEffects(DataComponentType<List<T>> type) {
        return (List<T>) effects.getOrDefault(type, List.of());
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, Optional<HolderSet<Item>> primaryItems,
            int weight, int maxLevel, Enchantment.Cost minCost, Enchantment.Cost maxCost, int anvilCost,
            List<EquipmentSlot> slots) {
    }

    public record Cost(int base, int perLevelAboveFirst) {
        public int calculate(int level) {
            return base + perLevelAboveFirst * (level - 1);
        }
    }
}
