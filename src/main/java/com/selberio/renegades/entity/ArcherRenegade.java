package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.ArcherBrain;
import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.config.RenegadesConfig;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The Archer: a ranged Renegade that fights with a <b>Bow</b> or a <b>Crossbow</b>
 * held in its <b>main hand</b>. Shots go through vanilla's
 * {@link RangedAttackMob#performRangedAttack} and {@link CrossbowAttackMob#performCrossbowAttack};
 * when to aim and fire is decided by {@link ArcherBrain}.
 */
public class ArcherRenegade extends RenegadeEntity implements RangedAttackMob, CrossbowAttackMob {

    private static final RawAnimation STANCE = RawAnimation.begin().thenLoop("animation.v2.merc.stance");
    private static final RawAnimation ADVANCE = RawAnimation.begin().thenLoop("animation.v2.merc.advance");
    private static final RawAnimation LATERAL_LEFT = RawAnimation.begin().thenLoop("animation.v2.merc.lateral_left");
    private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin().thenLoop("animation.v2.merc.lateral_right");
    private static final RawAnimation BACKSTEP = RawAnimation.begin().thenLoop("animation.v2.merc.backstep");

    // Movement animations used instead of the ones above while a bow is in the main hand.
    private static final RawAnimation BOW_STANCE = RawAnimation.begin().thenLoop("animation.mob.idleshoot");
    private static final RawAnimation BOW_WALK = RawAnimation.begin().thenLoop("animation.mob.shootwalk");
    private static final RawAnimation BOW_BACKSTEP = RawAnimation.begin().thenLoop("animation.unknown.walk_backwards_shoot");

    /** Launch speed for a shot. */
    private static final float SHOT_VELOCITY = 1.6F;
    /** A fully-drawn bow. */
    private static final float BOW_POWER = 1.0F;
    /** Crossbow charge ticks that count as a full reload — see {@link #reloadFactor()}. */
    private static final int DEFAULT_CROSSBOW_CHARGE = 25;

    public ArcherRenegade(EntityType<? extends ArcherRenegade> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected @Nullable MobBrain createBrain() {
        return new ArcherBrain(this);
    }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) {
        return weapon instanceof BowItem || weapon instanceof CrossbowItem;
    }

    /** Whether the main hand holds a bow or a crossbow. */
    public boolean hasRangedWeapon() {
        // Only the main hand is checked. A bow or crossbow in the off hand does not count.
        return getMainHandItem().getItem() instanceof BowItem
                || getMainHandItem().getItem() instanceof CrossbowItem;
    }

    public boolean hasCrossbow() {
        return getMainHandItem().getItem() instanceof CrossbowItem;
    }

    /**
     * How long the next shot takes to ready, as a fraction of a full crossbow charge —
     * scaled by the main-hand crossbow's charge duration. Anything else gives 1.0.
     */
    public double reloadFactor() {
        ItemStack stack = getMainHandItem();
        // Ratio of this crossbow's charge ticks to the default 25, floored at 0.2. For example, 25
        // ticks gives 1.0, 10 ticks gives 0.4, and 3 ticks gives 0.12, which is raised to 0.2.
        if (stack.getItem() instanceof CrossbowItem) {
            // Floored so a very fast charge cannot shrink the reload below a fifth.
            return Math.max(0.2, CrossbowItem.getChargeDuration(stack, this) / (double) DEFAULT_CROSSBOW_CHARGE);
        }
        return 1.0;
    }

    /** Begins aiming the weapon in hand, loading an uncharged crossbow first. */
    public void startAiming() {
        if (!hasRangedWeapon()) {
            return;
        }
        ItemStack stack = getMainHandItem();
        // Only an uncharged crossbow is loaded here. A charged crossbow or a bow goes straight to
        // use.
        if (stack.getItem() instanceof CrossbowItem && !CrossbowItem.isCharged(stack)) {
            CrossbowLoader.load(this, stack);
            playSound(SoundEvents.CROSSBOW_LOADING_END.value(), 0.8F, 1.0F);
        }
        // Calls made while the item is already in use do not start it again.
        if (!isUsingItem()) {
            startUsingItem(InteractionHand.MAIN_HAND);
        }
    }

    /** Stops using the weapon in hand. */
    public void stopAiming() {
        if (isUsingItem()) {
            stopUsingItem();
        }
    }

    /** Fires one shot at {@code target} with the bow or crossbow in hand (server side only). */
    public void shootAt(LivingEntity target) {
        // Arrows are only spawned on the server. On the client this does nothing.
        if (level().isClientSide() || !hasRangedWeapon()) {
            return;
        }
        lookAt(target, 30.0F, 30.0F);
        if (hasCrossbow()) {
            // The crossbow's damage is snapshotted and restored around the shot, so firing
            // does not wear it down; it is reloaded right after.
            ItemStack weapon = getMainHandItem();
            // The snapshot is taken before the pre-shot load, so wear from that load and from the
            // shot is undone. The reload after the restore is not covered.
            int damageBefore = weapon.getDamageValue();
            if (!CrossbowItem.isCharged(weapon)) {
                CrossbowLoader.load(this, weapon);
            }
            // Vanilla ends this call with onCrossbowAttackPerformed, which is where the damage
            // multiplier reaches the bolts.
            performCrossbowAttack(this, SHOT_VELOCITY);
            // Only damageable items carry a damage value to restore.
            if (weapon.isDamageableItem()) {
                weapon.setDamageValue(damageBefore);
            }
            CrossbowLoader.load(this, weapon);
        } else {
            // For a bow, this value reaches only getMobArrow. The launch speed is always
            // SHOT_VELOCITY.
            performRangedAttack(target, BOW_POWER);
        }
    }

    // ---- RangedAttackMob — the bow ----

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Falls back to the off hand when the main hand holds no bow.
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(this,
                i -> i instanceof BowItem);
        ItemStack weapon = getItemInHand(hand);
        ItemStack ammo = getProjectile(weapon);
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, ammo, velocity, weapon);
        // Lets the weapon replace or modify the arrow before damage is scaled.
        if (weapon.getItem() instanceof ProjectileWeaponItem bow) {
            arrow = bow.customArrow(arrow, ammo, weapon);
        }
        // Configured damage multiplier, applied to the arrow.
        arrow.setBaseDamage(arrow.getBaseDamage() * RenegadesConfig.DAMAGE_MULTIPLIER.get());
        // The horizontal offset is measured from this mob. The vertical offset runs from the
        // arrow's spawn height to a third of the target's height.
        double dx = target.getX() - this.getX();
        double dy = target.getY(1.0 / 3.0) - arrow.getY();
        double dz = target.getZ() - this.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Aims above the target by a fifth of the horizontal distance to offset the drop. At 20
        // blocks away it aims 4 blocks higher.
        arrow.shoot(dx, dy + horizontal * 0.2, dz, SHOT_VELOCITY, inaccuracy());
        // The random term lies in 0.8 to 1.2, so pitch ranges from about 0.83 to 1.25.
        playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F / (getRandom().nextFloat() * 0.4F + 0.8F));
        level().addFreshEntity(arrow);
    }

    /**
     * Difficulty ids 0 to 3 (peaceful to hard) give spreads of 14, 10, 6 and 2.
     */
    private float inaccuracy() {
        // Harder difficulties shoot straighter.
        return 14 - this.level().getDifficulty().getId() * 4;
    }

    // ---- CrossbowAttackMob — the crossbow ----

    @Override
    public void setChargingCrossbow(boolean charging) {
        // Nothing to track.
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Applies the configured damage multiplier to the bolts this mob just fired.
        double multiplier = RenegadesConfig.DAMAGE_MULTIPLIER.get();
        // A multiplier of 1 changes nothing, so the entity scan is skipped.
        if (multiplier == 1.0) {
            return;
        }
        // Only this mob's arrows in their first tick and within 3 blocks are matched. Older bolts
        // are not multiplied a second time.
        for (AbstractArrow bolt : this.level().getEntitiesOfClass(AbstractArrow.class,
                getBoundingBox().inflate(3.0),
                e -> e.getOwner() == this && e.tickCount == 0)) {
            bolt.setBaseDamage(bolt.getBaseDamage() * multiplier);
        }
    }

    /**
     * Whether a living entity this mob may not harm stands on the line of fire from its
     * eyes to the centre of {@code target}.
     */
    public boolean isLineOfFireBlocked(LivingEntity target) {
        // Uses a box around the eye-to-target segment, grown by 1. Each candidate's own box is
        // grown by 0.3 and clipped against the segment.
        Vec3 from = this.getEyePosition();
        Vec3 to = target.getBoundingBox().getCenter();
        AABB sweep = new AABB(from, to).inflate(1.0);
        // True as soon as one entity this mob may not harm stands in the way. This mob and the
        // target never count.
        return !this.level().getEntitiesOfClass(LivingEntity.class, sweep,
                e -> e != this && e != target
                        && e.isAlive() && !e.isSpectator()
                        && !this.canHarm(e)
                        && e.getBoundingBox().inflate(0.3).clip(from, to).isPresent()).isEmpty();
    }

    // ---- Animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
            if (this.isAggressive()) {
                // Only a bow switches to the shooting set. A crossbow holder keeps the plain
                // movement animations.
                boolean holdsBow = getMainHandItem().getItem() instanceof BowItem;
                return state.setAndContinue(switch (this.getCombatMoveState()) {
                    case STANCE -> holdsBow ? BOW_STANCE : STANCE;
                    case ADVANCE -> holdsBow ? BOW_WALK : ADVANCE;
                    case LATERAL_LEFT -> holdsBow ? BOW_WALK : LATERAL_LEFT;
                    case LATERAL_RIGHT -> holdsBow ? BOW_WALK : LATERAL_RIGHT;
                    case BACKSTEP -> holdsBow ? BOW_BACKSTEP : BACKSTEP;
                });
            }
            return state.setAndContinue(this.isWalking() ? WALK : IDLE);
        }).setAnimationSpeedHandler(RenegadeEntity::movementAnimationSpeed));

        // The action controller plays nothing by default. Clips run only when triggered by one of
        // the names in ArcherBrain.ACTION_ANIMATIONS.
        AnimationController<ArcherRenegade> action = new AnimationController<>(this, "action", 0,
                state -> PlayState.STOP);
        for (String name : ArcherBrain.ACTION_ANIMATIONS) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlay(name));
        }
        controllers.add(action);
    }
}
