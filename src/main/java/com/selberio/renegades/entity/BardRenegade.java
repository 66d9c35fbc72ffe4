/*
 * Defines a healing Renegade whose look comes from one of two BardVariant values. The variant sits
 * in a nullable field: getVariant fills it with a random roll the first time it is needed,
 * applyPoolVariant sets it from an equipment pool id and dyes the armor, saving writes its id, and
 * loading restores it only when the id is recognised. Heals reported through HealingCaster go to
 * the BardBrain built by createBrain. Two GeckoLib controllers run the animations: one picks
 * movement loops from the combat move state, and the other plays actions triggered by name.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.combat.brain.BardBrain;
import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.magic.HealingCaster;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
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
 * The Bard: a healing Renegade. It comes in one of two {@link BardVariant}s, which
 * tint its dyeable armor, and reports its heals to its {@link BardBrain}.
 */
public class BardRenegade extends RenegadeEntity implements HealingCaster {

    private static final RawAnimation STANCE = RawAnimation.begin().thenLoop("animation.v2.mage.stance");
    private static final RawAnimation ADVANCE = RawAnimation.begin().thenLoop("animation.v2.mage.advance");
    private static final RawAnimation LATERAL_LEFT = RawAnimation.begin().thenLoop("animation.v2.mage.lateral_left");
    private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin().thenLoop("animation.v2.mage.lateral_right");
    private static final RawAnimation BACKSTEP = RawAnimation.begin().thenLoop("animation.v2.mage.backstep");

    // Save key for the variant id.
    private static final String TAG_VARIANT = "BardVariant";

    /**
     * Only these four armor slots are tinted; the hand slots are never dyed.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Null until it is rolled, set from a pool id or read from save data; other methods read it
     * through getVariant, so they always get a value.
     */
    private @Nullable BardVariant variant;

    public BardRenegade(EntityType<? extends BardRenegade> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected @Nullable MobBrain createBrain() {
        return new BardBrain(this);
    }

    // ---- Variant ----

    /**
     * Which of the two variants this bard is, rolled once on first ask.
     */
    public BardVariant getVariant() {
        // A lazy roll, so a bard that never got a pool variant or saved one still has a stable
        // variant from then on.
        if (variant == null) {
            variant = BardVariant.random(this.getRandom());
        }
        return variant;
    }

    @Override
    public String visualVariant() {
        // Goes through getVariant, so this never returns null, even before any variant was chosen.
        return getVariant().id();
    }

    @Override
    public void applyPoolVariant(@Nullable String variantId) {
        BardVariant resolved = BardVariant.byId(variantId);
        // A null id means no choice was made and falls back to random without a log entry; only a
        // non-null id that matches neither variant warns. For example, "Guardian" resolves, since
        // matching ignores case, but "mage" warns and rolls.
        if (variantId != null && resolved == null) {
            Renegades.LOGGER.warn("Unknown bard variant '{}' in an equipment pool, expected {} or {}; "
                    + "picking one at random", variantId, BardVariant.BATTLE.id(), BardVariant.GUARDIAN.id());
        }
        // Assigned before the loop because the loop reads the field, so the dye always matches the
        // final variant.
        this.variant = resolved != null ? resolved : BardVariant.random(this.getRandom());

        // Tints every dyeable armor piece with the variant's robe colour.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = this.getItemBySlot(slot);
            if (stack.is(ItemTags.DYEABLE)) {
                // Overwrites any earlier dye on the piece; pieces outside the dyeable tag are left
                // unchanged.
                stack.set(DataComponents.DYED_COLOR, new DyedItemColor(variant.robeColor(), true));
            }
        }
    }

    // ---- HealingCaster ----

    @Override
    public void onHealed(LivingEntity ally, float restored) {
        // The heal is recorded only when the combat brain is a BardBrain; with any other brain,
        // the amount is dropped.
        if (this.getCombatBrain() instanceof BardBrain bardBrain) {
            bardBrain.recordHeal(restored);
        }
    }

    // ---- Persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Calling getVariant rolls a variant if none exists yet, so every save carries a valid id.
        tag.putString(TAG_VARIANT, getVariant().id());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An unrecognised id leaves the field untouched, so the bard keeps its current variant or
        // rolls one lazily later.
        BardVariant read = BardVariant.byId(tag.getString(TAG_VARIANT));
        if (read != null) {
            this.variant = read;
        }
    }

    // ---- Animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Uses a transition of 5 ticks. While aggressive, the combat move state picks one of the
        // mage loops; otherwise the bard walks or idles.
        controllers.add(new MovementAnimationController<>(this, "movement", 5, state -> {
            if (this.isAggressive()) {
                return state.setAndContinue(switch (this.getCombatMoveState()) {
                    case STANCE -> STANCE;
                    case ADVANCE -> ADVANCE;
                    case LATERAL_LEFT -> LATERAL_LEFT;
                    case LATERAL_RIGHT -> LATERAL_RIGHT;
                    case BACKSTEP -> BACKSTEP;
                });
            }
            return state.setAndContinue(this.isWalking() ? WALK : IDLE);
        }).setAnimationSpeedHandler(RenegadeEntity::movementAnimationSpeed));

        // The staff wave loops; every other action plays once.
        AnimationController<BardRenegade> action = new AnimationController<>(this, "action", 0,
                state -> PlayState.STOP);
        // The action controller's handler always returns STOP, so it only plays animations
        // triggered by name, and each name the brain lists is registered here.
        for (String name : BardBrain.ACTION_ANIMATIONS) {
            action.triggerableAnim(name, name.equals("animation.mob.wizard.staffwave")
                    ? RawAnimation.begin().thenLoop(name)
                    : RawAnimation.begin().thenPlay(name));
        }
        controllers.add(action);
    }
}
