// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect.
package net.minecraft.world.item.enchantment.effects;

import net.minecraft.util.RandomSource;

public interface EnchantmentValueEffect {
    float process(int enchantmentLevel, RandomSource random, float value);
}
