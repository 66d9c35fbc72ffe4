// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Tiers.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(59, 15),
    STONE(131, 5),
    IRON(250, 14),
    DIAMOND(1561, 10),
    GOLD(32, 22),
    NETHERITE(2031, 15);

    private final int uses;
    private final int enchantmentValue;

    Tiers(int uses, int enchantmentValue) {
        this.uses = uses;
        this.enchantmentValue = enchantmentValue;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public int getEnchantmentValue() {
        return enchantmentValue;
    }
}
