/*
 * Makes the wizard renegade, a ranged mob that uses a WizardBrain and carries a WizardVariant. The
 * variant sets the tint of dyeable armor and the visual id. It is chosen lazily at random, by an
 * equipment pool through applyPoolVariant, or by a saved id on load, and it is always written when
 * the entity is saved. Animations use a movement controller, which loops stance, walk or
 * combat-step clips, and an action controller, which plays only clips the brain triggers.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.combat.brain.WizardBrain;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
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
 * The ranged mage.
 *
 * <p>Every wizard carries a {@link WizardVariant}, picked at random when first needed or set from
 * an equipment pool, and saved with the entity. The variant tints the dyeable armor it wears.
 */
public class WizardRenegade extends RenegadeEntity {
    /**
     * Each looping clip matches one combat move state in registerControllers.
     */
    private static final RawAnimation STANCE =
            RawAnimation.begin().thenLoop("animation.v2.mage.stance");
    private static final RawAnimation ADVANCE =
            RawAnimation.begin().thenLoop("animation.v2.mage.advance");
    private static final RawAnimation LATERAL_LEFT =
            RawAnimation.begin().thenLoop("animation.v2.mage.lateral_left");
    private static final RawAnimation LATERAL_RIGHT =
            RawAnimation.begin().thenLoop("animation.v2.mage.lateral_right");
    private static final RawAnimation BACKSTEP =
            RawAnimation.begin().thenLoop("animation.v2.mage.backstep");

    /**
     * NBT key that stores the variant id, such as "arcane", so the same variant survives a reload.
     */
    private static final String TAG_VARIANT = "WizardVariant";
    /**
     * Only the four worn armor slots are dyed. Items held in the hands are never touched.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Stays null until getVariant, applyPoolVariant or a load with a recognised id sets it. Read
     * it through getVariant, never directly.
     */
    private @Nullable WizardVariant variant;

    public WizardRenegade(EntityType<? extends WizardRenegade> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected @Nullable MobBrain createBrain() {
        return new WizardBrain(this);
    }

    /**
     * A random choice here is kept, so later calls and saves all return the same variant.
     */
    public WizardVariant getVariant() {
        if (variant == null) {
            variant = WizardVariant.random(getRandom());
        }
        return variant;
    }

    /**
     * Returns the lowercase id, so a frost wizard reports "frost". Calling this fixes the variant
     * if none was chosen yet.
     */
    @Override
    public String visualVariant() {
        return getVariant().id();
    }

    /**
     * Adopts the variant named by the assigned equipment pool (fire, frost or arcane) and dyes
     * the worn dyeable armor in its robe color. Unknown names fall back to a random variant with
     * a warning; a missing name picks one at random silently.
     */
    @Override
    public void applyPoolVariant(@Nullable String id) {
        // byId ignores case, so "FROST" and "frost" give the same variant. A null id returns null
        // without any warning.
        WizardVariant chosen = WizardVariant.byId(id);
        if (id != null && chosen == null) {
            Renegades.LOGGER.warn(
                    "Unknown wizard variant '{}' in an equipment pool, expected fire, frost or arcane;"
                            + " picking one at random", id);
        }
        // The variant is assigned before the loop, so the robe color used below always matches the
        // final choice, random fallback included.
        variant = chosen != null ? chosen : WizardVariant.random(getRandom());
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack piece = getItemBySlot(slot);
            // Only items tagged dyeable get the color, with its tooltip shown. Armor equipped
            // after this call stays undyed.
            if (piece.is(ItemTags.DYEABLE)) {
                piece.set(DataComponents.DYED_COLOR,
                        new DyedItemColor(variant.robeColor(), true));
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // getVariant is used here rather than the field, so saving an entity with no variant yet
        // picks one and writes it.
        tag.putString(TAG_VARIANT, getVariant().id());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing or unrecognised id leaves the field as it is, so getVariant can still fall
        // back to a random pick.
        WizardVariant saved = WizardVariant.byId(tag.getString(TAG_VARIANT));
        if (saved != null) {
            variant = saved;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Same scheme as the warrior. Combat clips play while aggressive, and otherwise walk or
        // idle plays, with a 5-tick blend.
        controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
            if (isAggressive()) {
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

        // The handler always stops, so only triggered clips play here, each keyed by its own
        // animation name from WizardBrain.
        AnimationController<WizardRenegade> actions =
                new AnimationController<>(this, "action", 0, state -> PlayState.STOP);
        for (String action : WizardBrain.ACTION_ANIMATIONS) {
            actions.triggerableAnim(action, RawAnimation.begin().thenPlay(action));
        }
        controllers.add(actions);
    }
}
