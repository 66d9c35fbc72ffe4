/*
 * Evasive renegade that uses a RogueBrain for combat and RogueNavigation for pathing. Before
 * vanilla damage runs, hurt gives the brain a chance to cancel the hit. This happens only on the
 * server, with dodging enabled in config, for an amount above 4 from a source with a causing
 * entity, while the rogue has a target, and when the source does not bypass invulnerability. A
 * successful dodge plays a sound and reports the hit as not taken. Animations follow the shared
 * pattern, using trickster movement clips and triggerable actions from
 * RogueBrain.ACTION_ANIMATIONS.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.combat.brain.RogueBrain;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.ai.RogueNavigation;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/** Evasive skirmisher that can dodge hits through its {@link RogueBrain}. */
public class RogueRenegade extends RenegadeEntity {

	/**
	 * Trickster clips used for combat movement while the rogue is aggressive.
	 */
	private static final RawAnimation STANCE = RawAnimation.begin().thenLoop("animation.v2.trickster.stance");
	private static final RawAnimation ADVANCE = RawAnimation.begin().thenLoop("animation.v2.trickster.advance");
	private static final RawAnimation LATERAL_LEFT = RawAnimation.begin().thenLoop("animation.v2.trickster.lateral_left");
	private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin().thenLoop("animation.v2.trickster.lateral_right");
	private static final RawAnimation BACKSTEP = RawAnimation.begin().thenLoop("animation.v2.trickster.backstep");

	public RogueRenegade(EntityType<? extends RogueRenegade> type, Level level) {
		super(type, level);
	}

	/**
	 * At 0.1, knockback resistance removes a tenth of incoming knockback strength.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 45.0D)
				.add(Attributes.ATTACK_DAMAGE, 5.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.1D)
				.add(Attributes.MOVEMENT_SPEED, 0.30D)
				.add(Attributes.FOLLOW_RANGE, 32.0D)
				.add(Attributes.ARMOR, 0.0D);
	}

	@Override
	@Nullable
	protected MobBrain createBrain() {
		return new RogueBrain(this);
	}

	/** Uses the rogue's own path navigation. */
	@Override
	protected PathNavigation createNavigation(Level level) {
		// Vanilla Mob calls this from its constructor, so RogueNavigation receives a rogue whose
		// subclass constructor has not finished yet.
		return new RogueNavigation(this);
	}

	/** Lets the brain dodge heavier hits from an attacker while the rogue has a target. */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		// The checks short-circuit, so tryDodge is consulted only when every cheaper condition
		// holds. Examples: a 4.0 hit is never dodged because the test is strictly greater than 4,
		// while 4.5 is eligible. Fall damage has no causing entity and is never dodged.
		if (!level().isClientSide() && RenegadesConfig.ENABLE_DODGE.get() && amount > 4
				&& getTarget() != null && source.getEntity() != null
				&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				&& getCombatBrain() instanceof RogueBrain rogue && rogue.tryDodge()) {
			makeSound(SoundEvents.PILLAGER_AMBIENT);
			// Returning before super.hurt means no damage, no hurt flash and no invulnerability
			// window are applied for a dodged hit.
			return false;
		}
		return super.hurt(source, amount);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// This uses the same movement mapping as the other renegades, with a 5-tick transition.
		controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
			if (isAggressive()) {
				// The switch is exhaustive over move states, so an unmapped new state fails to
				// compile.
				RawAnimation moveAnimation = switch (getCombatMoveState()) {
					case STANCE -> STANCE;
					case ADVANCE -> ADVANCE;
					case LATERAL_LEFT -> LATERAL_LEFT;
					case LATERAL_RIGHT -> LATERAL_RIGHT;
					case BACKSTEP -> BACKSTEP;
				};
				return state.setAndContinue(moveAnimation);
			}
			return state.setAndContinue(isWalking() ? WALK : IDLE);
		}).setAnimationSpeedHandler(RenegadeEntity::movementAnimationSpeed));

		// The action controller never plays on its own and shows only clips triggered by name.
		AnimationController<RogueRenegade> actions = new AnimationController<>(this, "action", 0,
				state -> PlayState.STOP);
		for (String animation : RogueBrain.ACTION_ANIMATIONS) {
			actions.triggerableAnim(animation, RawAnimation.begin().thenPlay(animation));
		}
		controllers.add(actions);
	}
}
