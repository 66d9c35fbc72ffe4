package com.selberio.renegades.equipment;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * One rare gear override from a {@code data/<namespace>/renegades/rare_items/}
 * file: an {@link ItemChoice} put into one slot, with its own chance and
 * conditions, checked against the mob's {@link SpawnContext}.
 */
public record RareItemEntry(
        ResourceLocation id,
        Set<EntityType<?>> entities,
        EquipmentSlot slot,
        double chance,
        ItemChoice items,
        @Nullable ItemChoice replaces,
        EquipmentConditions conditions,
        /** false: the slot is reported as exempt from affixes. */
        boolean allowAffixes
) {

    /** True if the slot holds an item and, when {@code replaces} is set,
     *  that item matches it. */
    public boolean canReplace(ItemStack worn) {
        // An empty slot never receives a rare item. With no 'replaces', any worn item qualifies.
        return !worn.isEmpty() && (replaces == null || replaces.matches(worn));
    }

    /** Copy with other items and replaces, all else kept. */
    public RareItemEntry withItems(ItemChoice newItems, @Nullable ItemChoice newReplaces) {
        // Lets validation swap in pruned choices while keeping the id, chance and conditions.
        return new RareItemEntry(id, entities, slot, chance, newItems, newReplaces, conditions, allowAffixes);
    }
}
