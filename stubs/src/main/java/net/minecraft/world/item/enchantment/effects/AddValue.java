// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.effects.AddValue.
package net.minecraft.world.item.enchantment.effects;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.LevelBasedValue;

public record AddValue(LevelBasedValue value) implements EnchantmentValueEffect {
    @Override
    public float process(int enchantmentLevel, RandomSource random, float input) {
        return input + value.calculate(enchantmentLevel);
    }
}
