/*
 * Makes the warrior renegade: a melee mob that uses a WarriorBrain and, when the config allows it,
 * can parry a direct hit from a close living attacker. A parry strikes back at the attacker,
 * halves the incoming damage and plays an anvil sound before the normal damage path runs.
 * Animations come from two controllers. A movement controller loops stance, walk or combat-step
 * clips from the current move state. An action controller plays only clips that the brain triggers
 * by name.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.combat.brain.WarriorBrain;
import com.selberio.renegades.config.RenegadesConfig;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The melee fighter. When parrying is enabled in the config it can parry direct hits from close
 * attackers, striking back and halving the damage.
 */
public class WarriorRenegade extends RenegadeEntity {
    /**
     * Each looping clip matches one combat move state in registerControllers, and each string must
     * name an animation in the model's animation resource.
     */
    private static final RawAnimation STANCE =
            RawAnimation.begin().thenLoop("animation.v2.templar.stance");
    private static final RawAnimation ADVANCE =
            RawAnimation.begin().thenLoop("animation.v2.templar.advance");
    private static final RawAnimation LATERAL_LEFT =
            RawAnimation.begin().thenLoop("animation.v2.templar.lateral_left");
    private static final RawAnimation LATERAL_RIGHT =
            RawAnimation.begin().thenLoop("animation.v2.templar.lateral_right");
    private static final RawAnimation BACKSTEP =
            RawAnimation.begin().thenLoop("animation.v2.templar.backstep");

    public WarriorRenegade(EntityType<? extends WarriorRenegade> type, Level level) {
        super(type, level);
    }

    /**
     * Base stats the entity type is registered with: 60 health, 6 attack damage, 30% knockback
     * resistance, a 32-block follow range and no armor.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected @Nullable MobBrain createBrain() {
        return new WarriorBrain(this);
    }

    /**
     * A parry is tried only on the server and only while invulnerableTime is at most 10, the point
     * above which the base hurt treats a hit as inside the invulnerability window. The hit must
     * come directly from a living entity closer than 5.5 blocks, and tryParry must succeed;
     * tryParry runs last, so it is called only when every other check passes.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Attempt a parry before resolving damage, so a successful parry halves the hit.
        if (!level().isClientSide()
                && RenegadesConfig.ENABLE_PARRY.get()
                && !isPerforming()
                && invulnerableTime <= 10
                && source.isDirect()
                && source.getEntity() instanceof LivingEntity attacker
                && attacker.distanceTo(this) < 5.5F
                && getCombatBrain() instanceof WarriorBrain warrior
                && warrior.tryParry()) {
            // Successful parry: strike back at the attacker.
            doHurtTarget(attacker);
            // The counterattack lands before the damage is applied, and the warrior then takes
            // half: a 9-point hit becomes 4.5.
            amount *= 0.5f;
            // With a null player, the sound goes to every nearby client.
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_PLACE,
                    getSoundSource(), 1.0f, 1.0f);
        }
        // Parried or not, the hit still goes through the normal hurt path, so armor,
        // invulnerability and death handling all apply.
        return super.hurt(source, amount);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
            if (isAggressive()) {
                // The switch has no default, so a new move-state constant will not compile until
                // it gets a clip here.
                RawAnimation animation = switch (getCombatMoveState()) {
                    case STANCE -> STANCE;
                    case ADVANCE -> ADVANCE;
                    case LATERAL_LEFT -> LATERAL_LEFT;
                    case LATERAL_RIGHT -> LATERAL_RIGHT;
                    case BACKSTEP -> BACKSTEP;
                };
                return state.setAndContinue(animation);
            }
            return state.setAndContinue(isWalking() ? WALK : IDLE);
        }).setAnimationSpeedHandler(RenegadeEntity::movementAnimationSpeed));

        // The handler always returns STOP, so this controller plays nothing on its own and shows
        // only triggered animations, with no blend time.
        AnimationController<WarriorRenegade> actions =
                new AnimationController<>(this, "action", 0, state -> PlayState.STOP);
        // Each action name serves as both the trigger key and the clip name, so the brain must
        // trigger it with exactly the same string.
        for (String action : WarriorBrain.ACTION_ANIMATIONS) {
            actions.triggerableAnim(action, RawAnimation.begin().thenPlay(action));
        }
        controllers.add(actions);
    }
}
