/*
 * Healing caster renegade whose combat runs through a PriestBrain. As a HealingCaster, onHealed
 * forwards each heal amount to that brain, if one is present. applyPoolVariant ignores the variant
 * id and dyes any dyeable armour in the four armour slots white and gold. Animation uses the mage
 * movement clips, chosen from the combat move state, and an action controller of triggerable clips
 * taken from PriestBrain.ACTION_ANIMATIONS, where only the heal clip loops.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.combat.brain.PriestBrain;
import com.selberio.renegades.magic.HealingCaster;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Healing caster renegade. Its heals are reported to its {@link PriestBrain}.
 */
public class PriestRenegade extends RenegadeEntity implements HealingCaster {

	/**
	 * The priest reuses the mage clip set for combat movement.
	 */
	private static final RawAnimation STANCE = RawAnimation.begin().thenLoop("animation.v2.mage.stance");
	private static final RawAnimation ADVANCE = RawAnimation.begin().thenLoop("animation.v2.mage.advance");
	private static final RawAnimation LATERAL_LEFT = RawAnimation.begin().thenLoop("animation.v2.mage.lateral_left");
	private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin().thenLoop("animation.v2.mage.lateral_right");
	private static final RawAnimation BACKSTEP = RawAnimation.begin().thenLoop("animation.v2.mage.backstep");

	/** Dye colours for the robe pieces. */
	private static final int ROBE_WHITE = 0xF4F1E8;
	/**
	 * Both values are packed 0xRRGGBB colours, as DyedItemColor expects.
	 */
	private static final int ROBE_GOLD = 0xE0B23A;

	public PriestRenegade(EntityType<? extends PriestRenegade> type, Level level) {
		super(type, level);
	}

	/**
	 * With zero knockback resistance, every hit's knockback reaches this entity at full strength.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 40.0D)
				.add(Attributes.ATTACK_DAMAGE, 3.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.26D)
				.add(Attributes.FOLLOW_RANGE, 40.0D)
				.add(Attributes.ARMOR, 0.0D);
	}

	@Override
	@Nullable
	protected MobBrain createBrain() {
		return new PriestBrain(this);
	}

	/**
	 * The variantId argument is not read, so every variant gets the same colours. Empty slots and
	 * non-dyeable pieces fail the tag check and are left alone.
	 */
	@Override
	public void applyPoolVariant(@Nullable String variantId) {
		// Head and feet are dyed gold, chest and legs white.
		for (EquipmentSlot slot : new EquipmentSlot[] {
				EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
			// getItemBySlot returns the equipped stack itself, so setting a component on it
			// changes the worn item.
			ItemStack piece = getItemBySlot(slot);
			if (piece.is(ItemTags.DYEABLE)) {
				// For example, HEAD takes ROBE_GOLD and CHEST takes ROBE_WHITE.
				int dye = (slot == EquipmentSlot.HEAD || slot == EquipmentSlot.FEET)
						? ROBE_GOLD : ROBE_WHITE;
				// The true flag keeps the colour visible in the item tooltip.
				piece.set(DataComponents.DYED_COLOR, new DyedItemColor(dye, true));
			}
		}
	}

	/** Reports a heal to the brain. */
	@Override
	public void onHealed(LivingEntity target, float amount) {
		// The target is not used. When the brain is missing or of another type, the heal is
		// dropped without any effect.
		if (getCombatBrain() instanceof PriestBrain brain) {
			brain.recordHeal(amount);
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// This follows the same movement mapping as the other renegades, using the mage clips.
		controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
			if (isAggressive()) {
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

		// The predicate always returns STOP, so only triggered clips ever play on this controller.
		AnimationController<PriestRenegade> actions = new AnimationController<>(this, "action", 0,
				state -> PlayState.STOP);
		// The heal animation loops; every other action plays once.
		for (String animation : PriestBrain.ACTION_ANIMATIONS) {
			// A triggered looping clip keeps running until the controller is stopped or another
			// clip is triggered. A one-shot clip ends by itself.
			actions.triggerableAnim(animation,
					animation.equals("animation.templar_heal")
							? RawAnimation.begin().thenLoop(animation)
							: RawAnimation.begin().thenPlay(animation));
		}
		controllers.add(actions);
	}
}
