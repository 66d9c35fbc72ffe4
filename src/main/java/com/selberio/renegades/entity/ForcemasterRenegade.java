/*
 * Implements the Forcemaster renegade, which uses ForcemasterBrain for combat and the trickster's
 * locomotion set. While aggressive, its movement controller picks one of five combat loops from
 * the combat move state, and otherwise it falls back to walk or idle. Its action controller plays
 * ForcemasterBrain's named action animations once each, and only when triggered.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.ForcemasterBrain;
import com.selberio.renegades.combat.brain.MobBrain;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The Forcemaster renegade, moving with the trickster's combat locomotion animations.
 */
public class ForcemasterRenegade extends RenegadeEntity {

    private static final RawAnimation STANCE = RawAnimation.begin()
            .thenLoop("animation.v2.trickster.stance");
    private static final RawAnimation ADVANCE = RawAnimation.begin()
            .thenLoop("animation.v2.trickster.advance");
    private static final RawAnimation LATERAL_LEFT = RawAnimation.begin()
            .thenLoop("animation.v2.trickster.lateral_left");
    private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin()
            .thenLoop("animation.v2.trickster.lateral_right");
    private static final RawAnimation BACKSTEP = RawAnimation.begin()
            .thenLoop("animation.v2.trickster.backstep");

    public ForcemasterRenegade(EntityType<? extends ForcemasterRenegade> type, Level level) {
        super(type, level);
    }

    /**
     * Base speed 0.30 is above the Berserker's 0.27 before rage and the wizard's 0.26, with 50
     * health and 5 attack damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    @Nullable
    protected MobBrain createBrain() {
        // Overrides the nullable hook with a concrete brain, so this mob always gets one.
        return new ForcemasterBrain(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new MovementAnimationController<>(this, "movement", 5, state -> {
                    if (isAggressive()) {
                        // The switch is exhaustive over the move states with no default, so adding
                        // a state requires a pose here.
                        return state.setAndContinue(switch (getCombatMoveState()) {
                            case STANCE -> STANCE;
                            case ADVANCE -> ADVANCE;
                            case LATERAL_LEFT -> LATERAL_LEFT;
                            case LATERAL_RIGHT -> LATERAL_RIGHT;
                            case BACKSTEP -> BACKSTEP;
                        });
                    }
                    return state.setAndContinue(isWalking() ? WALK : IDLE);
                }).setAnimationSpeedHandler(RenegadeEntity::movementAnimationSpeed));

        AnimationController<ForcemasterRenegade> actions =
                new AnimationController<>(this, "action", 0, state -> PlayState.STOP);

        for (String animation : ForcemasterBrain.ACTION_ANIMATIONS) {
            // Each name serves as both the trigger key and a one-shot animation.
            actions.triggerableAnim(animation, RawAnimation.begin().thenPlay(animation));
        }

        controllers.add(actions);
    }
}
