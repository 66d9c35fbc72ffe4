// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ArmorMaterial (defense per piece and enchantability).
package net.minecraft.world.item;

import java.util.Map;

/**
 * Lacks the game's equip sound, repair ingredient and layers.
 */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness,
        float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
