// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ArmorMaterials.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Direct holders here, while the game registers its materials and also has turtle, armadillo and
 * body-slot values.
 */
public class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = material(1, 3, 2, 1, 15, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> CHAIN = material(2, 5, 4, 1, 12, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> IRON = material(2, 6, 5, 2, 9, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> GOLD = material(2, 5, 3, 1, 25, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> DIAMOND = material(3, 8, 6, 3, 10, 2.0F, 0.0F);
    public static final Holder<ArmorMaterial> NETHERITE = material(3, 8, 6, 3, 15, 3.0F, 0.1F);

    private static Holder<ArmorMaterial> material(int helmet, int chestplate, int leggings, int boots,
            int enchantmentValue, float toughness, float knockbackResistance) {
        return Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.HELMET, helmet, ArmorItem.Type.CHESTPLATE, chestplate,
                ArmorItem.Type.LEGGINGS, leggings, ArmorItem.Type.BOOTS, boots), enchantmentValue, toughness,
                knockbackResistance));
    }
}
