// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffectCategory.
package net.minecraft.world.effect;

/**
 * Same three categories as Minecraft, but without the tooltip formatting each one carries there.
 */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
