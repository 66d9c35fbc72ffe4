// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Tier (durability, damage bonus and enchantability of a tool material).
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getAttackDamageBonus();

    int getEnchantmentValue();
}
