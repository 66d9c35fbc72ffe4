// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.EnchantmentEffectComponents
// (the effect kinds the host computes; effects carry no loot conditions here).
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Unit;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

public interface EnchantmentEffectComponents {
    DataComponentType<List<EnchantmentValueEffect>> DAMAGE =
            DataComponentType.<List<EnchantmentValueEffect>>builder().build();
    DataComponentType<List<TargetedConditionalEffect<EnchantmentEntityEffect>>> POST_ATTACK =
            DataComponentType.<List<TargetedConditionalEffect<EnchantmentEntityEffect>>>builder().build();
    DataComponentType<List<TargetedConditionalEffect<EnchantmentValueEffect>>> EQUIPMENT_DROPS =
            DataComponentType.<List<TargetedConditionalEffect<EnchantmentValueEffect>>>builder().build();
    /**
     * Holds a list here; the game keys a single value effect to this component.
     */
    DataComponentType<List<EnchantmentValueEffect>> CROSSBOW_CHARGE_TIME =
            DataComponentType.<List<EnchantmentValueEffect>>builder().build();
    DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = DataComponentType.<Unit>builder().build();
}
