/*
 * Melee renegade whose combat decisions live in a PaladinBrain built by createBrain, and whose
 * vanilla hooks ask that brain for its current state on every call instead of keeping their own
 * copy. While the brain braces, hurt halves server-side damage when the brace uses no shield, and
 * knockback cuts strength to a tenth during any brace. A shield block against an attacker that can
 * disable shields notifies the brain and broadcasts the break effect. Fall damage is skipped while
 * leaping. Animation uses a movement controller driven by the combat move state, plus an action
 * controller holding only triggerable clips.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.combat.brain.PaladinBrain;

import javax.annotation.Nullable;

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
 * The Jugg: an armoured melee brute. While its {@link PaladinBrain} braces, it
 * takes less damage and knockback.
 */
public class PaladinRenegade extends RenegadeEntity {

	/**
	 * Looping movement clips that registerControllers picks from getCombatMoveState while the
	 * paladin is aggressive.
	 */
	private static final RawAnimation STANCE = RawAnimation.begin().thenLoop("animation.v2.jugg.stance");
	private static final RawAnimation ADVANCE = RawAnimation.begin().thenLoop("animation.v2.jugg.advance");
	private static final RawAnimation LATERAL_LEFT = RawAnimation.begin().thenLoop("animation.v2.jugg.lateral_left");
	private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin().thenLoop("animation.v2.jugg.lateral_right");
	private static final RawAnimation BACKSTEP = RawAnimation.begin().thenLoop("animation.v2.jugg.backstep");

	/** Damage multiplier while the brace is up — it turns most blows, but not all. */
	private static final float BRACE_DAMAGE_FACTOR = 0.5f;
	/** Knockback multiplier while the brace is up. */
	private static final double BRACE_KNOCKBACK_FACTOR = 0.1d;
	/** {@link net.minecraft.world.entity.LivingEntity#handleEntityEvent} "shield broke" event id. */
	private static final byte SHIELD_BREAK_EVENT = 30;

	public PaladinRenegade(EntityType<? extends PaladinRenegade> type, Level level) {
		super(type, level);
	}

	/**
	 * Knockback resistance stacks with the brace: a braced knockback of strength 1.0 is cut to 0.1
	 * here, and vanilla then applies the 0.6 resistance, leaving about 0.04.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 75.0D)
				.add(Attributes.ATTACK_DAMAGE, 6.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
				.add(Attributes.MOVEMENT_SPEED, 0.23D)
				.add(Attributes.FOLLOW_RANGE, 32.0D)
				.add(Attributes.ARMOR, 0.0D);
	}

	@Override
	@Nullable
	protected MobBrain createBrain() {
		return new PaladinBrain(this);
	}

	/**
	 * Yields null when getCombatBrain returns null or a brain of another type, so every caller
	 * below null-checks before using it.
	 */
	@Nullable
	private PaladinBrain paladinBrain() {
		return getCombatBrain() instanceof PaladinBrain brain ? brain : null;
	}

	/**
	 * A brace without a shield reduces incoming damage. Shield braces are excluded
	 * and the reduction applies server-side only.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		PaladinBrain brain = paladinBrain();
		// On the client, or during a shield brace, the amount passes through unchanged. Example: a
		// 10-damage hit during a shieldless brace reaches super.hurt as 5.
		if (!level().isClientSide() && brain != null && brain.isBracing() && !brain.isShieldBrace()) {
			amount *= BRACE_DAMAGE_FACTOR;
		}
		return super.hurt(source, amount);
	}

	@Override
	public void knockback(double strength, double xDir, double zDir) {
		PaladinBrain brain = paladinBrain();
		// Unlike hurt, there is no server-side check and no shield exception: any brace scales the
		// strength.
		super.knockback(brain != null && brain.isBracing() ? strength * BRACE_KNOCKBACK_FACTOR : strength, xDir, zDir);
	}

	/** Tells the brain when a blocked attacker can disable the shield, and plays the shield break effect. */
	@Override
	protected void blockUsingShield(LivingEntity attacker) {
		// Vanilla block handling runs first, and the brain is only told when the attacker reports
		// it can disable shields.
		super.blockUsingShield(attacker);
		PaladinBrain brain = paladinBrain();
		if (brain != null && attacker.canDisableShield()) {
			brain.onShieldDisabled();
			// The event goes out through the level so that clients tracking this entity can show
			// the shield-break effect.
			level().broadcastEntityEvent(this, SHIELD_BREAK_EVENT);
		}
	}

	/** No fall damage while leaping. */
	@Override
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		PaladinBrain brain = paladinBrain();
		// Returning false skips super entirely, so a landing mid-leap deals no damage at all.
		if (brain != null && brain.isLeaping()) {
			return false;
		}
		return super.causeFallDamage(fallDistance, multiplier, source);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The 5-tick value is the controller's transition time between clips, and playback speed
		// comes from movementAnimationSpeed.
		controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
			if (isAggressive()) {
				// The switch expression must cover every move state. A new state left unmapped
				// here stops compilation.
				RawAnimation moveAnimation = switch (getCombatMoveState()) {
					case STANCE -> STANCE;
					case ADVANCE -> ADVANCE;
					case LATERAL_LEFT -> LATERAL_LEFT;
					case LATERAL_RIGHT -> LATERAL_RIGHT;
					case BACKSTEP -> BACKSTEP;
				};
				return state.setAndContinue(moveAnimation);
			}
			// Outside combat it falls back to the WALK and IDLE clips from RenegadeEntity.
			return state.setAndContinue(isWalking() ? WALK : IDLE);
		}).setAnimationSpeedHandler(RenegadeEntity::movementAnimationSpeed));

		// The predicate always returns STOP, so this controller plays nothing by itself and only
		// shows clips triggered by name.
		AnimationController<PaladinRenegade> actions = new AnimationController<>(this, "action", 0,
				state -> PlayState.STOP);
		for (String animation : PaladinBrain.ACTION_ANIMATIONS) {
			// Each action is registered under its own animation name and plays once.
			actions.triggerableAnim(animation, RawAnimation.begin().thenPlay(animation));
		}
		controllers.add(actions);
	}
}
