// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.TargetedConditionalEffect
// (without loot-condition requirements: the effect always applies).
package net.minecraft.world.item.enchantment;

public record TargetedConditionalEffect<T>(EnchantmentTarget enchanted, EnchantmentTarget affected, T effect) {
}
