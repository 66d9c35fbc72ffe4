// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.EnchantedItemInUse.
package net.minecraft.world.item.enchantment;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The game's record also carries an item-break callback.
 */
public record EnchantedItemInUse(ItemStack itemStack, @Nullable EquipmentSlot inSlot, @Nullable LivingEntity owner) {
}
