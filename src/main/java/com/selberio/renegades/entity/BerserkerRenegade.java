/*
 * Implements the Berserker renegade, whose attack damage and movement speed rise as its health
 * drops. Every fifth server tick, tick recomputes rage() from the health fraction, rounds it to
 * steps of 0.05 and, only when that step changes, replaces transient ADD_MULTIPLIED_TOTAL
 * modifiers on both attributes; rageModifier reads those modifiers back. A second-wind flag is set
 * by callers through markSecondWindUsed and kept across saves. While aggressive, the locomotion
 * animation follows the combat move state, and the action animations named by BerserkerBrain play
 * only when triggered.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.BerserkerBrain;
import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.config.RenegadesConfig;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The Berserker: the lower its health, the harder it hits and the faster it runs. It also
 * tracks whether its one-time second wind has been used.
 */
public class BerserkerRenegade extends RenegadeEntity {

    private static final RawAnimation STANCE = RawAnimation.begin()
            .thenLoop("animation.unknown.idle_2h");
    private static final RawAnimation ADVANCE = RawAnimation.begin()
            .thenLoop("animation.templar.heavy_run");
    private static final RawAnimation LATERAL_LEFT = RawAnimation.begin()
            .thenLoop("animation.v2.jugg.lateral_left");
    private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin()
            .thenLoop("animation.v2.jugg.lateral_right");
    private static final RawAnimation BACKSTEP = RawAnimation.begin()
            .thenLoop("animation.unknown.walk_backwards2_2h");

    /**
     * NBT key for the second-wind flag; a save written under any other key loads the flag as
     * false.
     */
    private static final String TAG_SECOND_WIND = "BerserkerSecondWindUsed";

    /** Health fraction where the rage starts building, and the one where it is at full strength. */
    private static final float RAGE_START = 0.5f;
    private static final float RAGE_FULL = 0.1f;

    /** Rage bonus as a total multiplier, applied through transient modifiers. */
    public static final double RAGE_DAMAGE = 0.40;
    /**
     * Both values are scaled by rage before use: at rage 0.5, damage gets 0.20, so total attack is
     * multiplied by 1.2, and speed gets 0.125.
     */
    public static final double RAGE_SPEED = 0.25;

    /**
     * Fixed ids let setModifier remove the previous rage modifier before adding the new one, so
     * rage bonuses never stack.
     */
    private static final ResourceLocation RAGE_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("renegades", "berserker_rage_damage");
    private static final ResourceLocation RAGE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("renegades", "berserker_rage_speed");

    private boolean secondWindUsed;
    /** Last applied rage step, to re-apply modifiers only when the quantised rage changes. */
    private float appliedRage = -1f;

    public BerserkerRenegade(EntityType<? extends BerserkerRenegade> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 65.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    @Nullable
    protected MobBrain createBrain() {
        return new BerserkerBrain(this);
    }

    /** Rage intensity in [0, 1]: 0 up to {@link #RAGE_START} health, full at {@link #RAGE_FULL}. */
    public float rage() {
        if (!RenegadesConfig.ENABLE_BERSERKER_RAGE.get()) {
            return 0;
        }
        // Math.max keeps the divisor at least 1, so there is no division by zero. Example: 20 of
        // 65 health gives a fraction of 0.308, so (0.5 - 0.308) / 0.4 = 0.48. Health of 32.5 or
        // more clamps to 0, and 6.5 or less clamps to 1.
        float fraction = getHealth() / Math.max(1, getMaxHealth());
        return Mth.clamp((RAGE_START - fraction) / (RAGE_START - RAGE_FULL), 0, 1);
    }

    public boolean isSecondWindUsed() {
        return secondWindUsed;
    }

    public void markSecondWindUsed() {
        secondWindUsed = true;
    }

    @Override
    public void tick() {
        super.tick();
        // Re-sample the rage every five ticks on the server.
        if (!level().isClientSide() && tickCount % 5 == 0) {
            updateRageModifiers();
        }
    }

    private void updateRageModifiers() {
        // Quantise so the modifiers are not remade on every micro-change of a draining bar.
        float rage = Math.round(rage() * 20) / 20f;
        // appliedRage starts at -1, which rage can never equal, so the first update always
        // installs the modifiers; a freshly loaded entity, whose transient modifiers were not
        // saved, re-applies them the same way. Example: 0.48 rounds to 10/20 = 0.5.
        if (rage == appliedRage) {
            return;
        }
        appliedRage = rage;
        // Rage 0 passes an amount of 0, which only removes the modifier and restores base damage
        // and speed.
        setModifier(getAttribute(Attributes.ATTACK_DAMAGE), RAGE_DAMAGE_ID, RAGE_DAMAGE * rage);
        setModifier(getAttribute(Attributes.MOVEMENT_SPEED), RAGE_SPEED_ID, RAGE_SPEED * rage);
    }

    /**
     * Replaces any modifier with this id by one of the given amount, or only removes it when the
     * amount is zero or less; a missing attribute instance is ignored.
     */
    private static void setModifier(@Nullable AttributeInstance attribute, ResourceLocation id, double amount) {
        if (attribute == null) {
            return;
        }
        attribute.removeModifier(id);
        if (amount > 0) {
            attribute.addTransientModifier(
                    new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * The rage bonus on an attribute, as a fraction, read back from the transient modifiers.
     */
    public double rageModifier(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            return 0;
        }
        // Any attribute other than ATTACK_DAMAGE is looked up under the speed id on its own
        // instance, which holds it only for MOVEMENT_SPEED, so other attributes yield 0. The
        // returned value is the stored fraction, e.g. 0.125.
        AttributeModifier modifier = instance.getModifier(
                attribute == Attributes.ATTACK_DAMAGE ? RAGE_DAMAGE_ID : RAGE_SPEED_ID);
        return modifier == null ? 0 : modifier.amount();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(TAG_SECOND_WIND, secondWindUsed);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as false, so an entity saved without the flag still has its second
        // wind.
        secondWindUsed = tag.getBoolean(TAG_SECOND_WIND);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new MovementAnimationController<>(this, "movement", 5, state -> {
                    if (isAggressive()) {
                        // The switch expression has no default, so it must cover every combat move
                        // state; a new state needs an animation here.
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

        // The handler always returns STOP, so this controller plays nothing until an animation is
        // triggered by name, and zero transition ticks start it at once.
        AnimationController<BerserkerRenegade> actions =
                new AnimationController<>(this, "action", 0, state -> PlayState.STOP);

        for (String animation : BerserkerBrain.ACTION_ANIMATIONS) {
            // Each name is both the trigger key and the animation played once, so triggers must
            // use exactly these names.
            actions.triggerableAnim(animation, RawAnimation.begin().thenPlay(animation));
        }

        controllers.add(actions);
    }
}
