// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.CombatRules (without enchantment armor effectiveness).
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
    public static final float MAX_ARMOR = 20.0F;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;
    public static final float BASE_ARMOR_TOUGHNESS = 2.0F;
    public static final float MIN_ARMOR_RATIO = 0.2F;

    private CombatRules() {
    }

    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armorValue,
                                             float armorToughness) {
        // The entity and source are ignored here, whereas the game passes them to weapon
        // enchantments that change the reduction.
        float toughness = BASE_ARMOR_TOUGHNESS + armorToughness / 4.0F;
        float effectiveArmor = Mth.clamp(armorValue - damage / toughness, armorValue * MIN_ARMOR_RATIO, MAX_ARMOR);
        float reduction = effectiveArmor / ARMOR_PROTECTION_DIVIDER;
        return damage * (1.0F - reduction);
    }
}
