/*
 * Implements the elemental wizard renegade, a healing caster tied to one ElementalVariant. The
 * variant comes from an equipment pool through applyPoolVariant, which also dyes the dyeable armor
 * with the variant's robe color, or from save data; otherwise getVariant rolls one at random on
 * first use. Heals it performs are reported to its ElementalWizardBrain through onHealed.
 * Animations match the other renegades, except that actions listed as looped repeat instead of
 * playing once.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.combat.brain.ElementalWizardBrain;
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
 * The Elemental Wizard: a healing caster whose robes are dyed for one of three elements.
 */
public class ElementalWizardRenegade extends RenegadeEntity implements HealingCaster {

    private static final RawAnimation STANCE = RawAnimation.begin()
            .thenLoop("animation.v2.mage.stance");
    private static final RawAnimation ADVANCE = RawAnimation.begin()
            .thenLoop("animation.v2.mage.advance");
    private static final RawAnimation LATERAL_LEFT = RawAnimation.begin()
            .thenLoop("animation.v2.mage.lateral_left");
    private static final RawAnimation LATERAL_RIGHT = RawAnimation.begin()
            .thenLoop("animation.v2.mage.lateral_right");
    private static final RawAnimation BACKSTEP = RawAnimation.begin()
            .thenLoop("animation.v2.mage.backstep");

    private static final String TAG_VARIANT = "ElementalVariant";

    /**
     * Only these four slots are dyed; held items keep their own color.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** The element; {@code null} until first read, set from an equipment pool or loaded from save data. */
    @Nullable
    private ElementalVariant variant;

    public ElementalWizardRenegade(EntityType<? extends ElementalWizardRenegade> type, Level level) {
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
    @Nullable
    protected MobBrain createBrain() {
        return new ElementalWizardBrain(this);
    }

    /** The element, rolled on first call for mobs spawned outside an equipment pool. */
    public ElementalVariant getVariant() {
        // visualVariant and saving both go through this lazy roll, so a saved entity always
        // records a concrete variant.
        if (variant == null) {
            variant = ElementalVariant.random(getRandom());
        }
        return variant;
    }

    @Override
    public String visualVariant() {
        return getVariant().id();
    }

    @Override
    public void applyPoolVariant(@Nullable String id) {
        ElementalVariant chosen = ElementalVariant.byId(id);
        // A null id means the pool named no element, and a variant is picked silently at random;
        // an unknown non-null id is logged first.
        if (id != null && chosen == null) {
            Renegades.LOGGER.warn("Unknown elemental wizard variant '{}' in an equipment pool,"
                    + " expected aqua, terra or wind; picking one at random", id);
        }
        // Overwrites any variant already set, including one loaded from save data.
        variant = chosen != null ? chosen : ElementalVariant.random(getRandom());
        // Only stacks already in the armor slots are tinted, so the equipment must be in place
        // before this call. AQUA, for example, writes 0x2F6FB8 into the DYED_COLOR component of
        // each dyeable piece.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.is(ItemTags.DYEABLE)) {
                stack.set(DataComponents.DYED_COLOR, new DyedItemColor(variant.robeColor(), true));
            }
        }
    }

    @Override
    public void onHealed(LivingEntity target, float amount) {
        // Heals are recorded only when the combat brain is an ElementalWizardBrain; otherwise the
        // amount is dropped.
        if (getCombatBrain() instanceof ElementalWizardBrain brain) {
            brain.recordHeal(amount);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // getVariant may roll here, so the saved id is never absent.
        tag.putString(TAG_VARIANT, getVariant().id());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing or unrecognised id yields null and leaves the field as it is, so getVariant
        // can roll one later.
        ElementalVariant saved = ElementalVariant.byId(tag.getString(TAG_VARIANT));
        if (saved != null) {
            variant = saved;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new MovementAnimationController<>(this, "movement", 5, state -> {
                    if (isAggressive()) {
                        // There is no default, so every combat move state must map to a pose.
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

        // The handler returns STOP, so actions play only when triggered by name.
        AnimationController<ElementalWizardRenegade> actions =
                new AnimationController<>(this, "action", 0, state -> PlayState.STOP);

        for (String animation : ElementalWizardBrain.ACTION_ANIMATIONS) {
            // Animations in LOOPED_ANIMATIONS repeat once triggered; all others play once.
            boolean loops = ElementalWizardBrain.LOOPED_ANIMATIONS.contains(animation);
            actions.triggerableAnim(animation, loops
                    ? RawAnimation.begin().thenLoop(animation)
                    : RawAnimation.begin().thenPlay(animation));
        }

        controllers.add(actions);
    }
}
