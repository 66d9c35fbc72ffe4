// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.CrossbowAttackMob.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean chargingCrossbow);

    @Nullable
    LivingEntity getTarget();

    void onCrossbowAttackPerformed();

    default void performCrossbowAttack(LivingEntity user, float velocity) {
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(user, item -> item instanceof CrossbowItem);
        ItemStack stack = user.getItemInHand(hand);
        if (stack.getItem() instanceof CrossbowItem crossbow) {
            crossbow.performShooting(user.level(), user, hand, stack, velocity,
                    (float) (14 - user.level().getDifficulty().getId() * 4), this.getTarget());
        }
        this.onCrossbowAttackPerformed();
    }
}
