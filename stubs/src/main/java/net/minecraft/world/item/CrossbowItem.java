// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CrossbowItem (arrows only: this host has no fireworks).
package net.minecraft.world.item;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * No use, releaseUsing or charging tick here, so unlike the game's crossbow nothing loads it by
 * holding use.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    private static final float DEFAULT_CHARGE_SECONDS = 1.25F;

    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }

    @Override
    public int getDefaultProjectileRange() {
        return 8;
    }

    public static boolean isCharged(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty();
    }

    /** Charge ticks: 1.25 s, shortened by charge-time enchantments. */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        return Mth.floor(EnchantmentHelper.modifyCrossbowChargingTime(stack, shooter, DEFAULT_CHARGE_SECONDS) * 20.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    /** Fires the loaded projectiles (server side) and empties the crossbow. */
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon,
            float velocity, float inaccuracy, @Nullable LivingEntity target) {
        // The game also fires the shot-crossbow advancement trigger and the item-used stat for
        // server players after shooting.
        if (level instanceof ServerLevel serverLevel) {
            ChargedProjectiles loaded = weapon.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
            if (loaded != null && !loaded.isEmpty()) {
                shoot(serverLevel, shooter, hand, weapon, loaded.getItems(), velocity, inaccuracy,
                        shooter instanceof Player, target);
            }
        }
    }

    /** Aims at the target (a fifth of the distance above it, as the game does) or along the shooter's view. */
    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
            float inaccuracy, float angle, @Nullable LivingEntity target) {
        // The game turns the direction by the angle around the shooter's up vector, so multishot
        // spreads; here the angle is ignored and every projectile follows one line.
        Vec3 direction;
        if (target != null) {
            double dx = target.getX() - shooter.getX();
            double dz = target.getZ() - shooter.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            double dy = target.getY(1.0 / 3.0) - projectile.getY() + horizontal * 0.2F;
            direction = new Vec3(dx, dy, dz).normalize();
        } else {
            direction = shooter.getLookAngle();
        }
        projectile.shoot(direction.x, direction.y, direction.z, velocity, inaccuracy);
        // The game varies the pitch per projectile index, while this stub always uses 1.0.
        shooter.level().playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), SoundEvents.CROSSBOW_SHOOT,
                shooter.getSoundSource(), 1.0F, 1.0F);
    }
}
