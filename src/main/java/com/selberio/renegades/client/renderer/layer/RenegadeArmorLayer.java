/*
 * Maps a Renegade's armor bones to worn armor pieces, equipment slots and humanoid model parts, so
 * GeckoLib's armor layer can draw each piece. The stack lookup reads the helmet, chestplate,
 * leggings and boots fields that the parent layer fills in. It leaves off any piece that the
 * predicate from the constructor reports as drawn by another layer. Bone names must match the geo
 * model exactly and must stay the same across all three switches. A name not listed in the stack
 * switch gets no armor.
 */
package com.selberio.renegades.client.renderer.layer;

import com.selberio.renegades.entity.RenegadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

/**
 * Puts a Renegade's worn armor pieces onto the matching armor bones of its geo model,
 * using the humanoid base model's parts. The parts' rotations are reset so each piece
 * follows its bone only.
 *
 * @see RenegadeHeldItemLayer
 */
public class RenegadeArmorLayer extends ItemArmorGeoLayer<RenegadeEntity> {

    /** Pieces another layer already draws - left off the body. */
    private final Predicate<ItemStack> renderedElsewhere;

    public RenegadeArmorLayer(GeoRenderer<RenegadeEntity> renderer, Predicate<ItemStack> renderedElsewhere) {
        super(renderer);
        this.renderedElsewhere = renderedElsewhere;
    }

    @Override
    @Nullable
    protected ItemStack getArmorItemForBone(GeoBone bone, RenegadeEntity animatable) {
        // The chestplate covers the body and both arm bones, and the leggings cover the belt and
        // both legs. For example, armorRightArm gets chestplateStack, while a misspelled bone gets
        // null and shows no armor.
        var stack = switch (bone.getName()) {
            case "armorHead" -> this.helmetStack;
            case "armorBody", "armorRightArm", "armorLeftArm" -> this.chestplateStack;
            case "armorBelt", "armorRightLeg", "armorLeftLeg" -> this.leggingsStack;
            case "armorRightBoot", "armorLeftBoot" -> this.bootsStack;
            default -> null;
        };

        // A null stack, an empty stack or one that the predicate accepts all return null, which
        // leaves that bone without armor.
        return (stack == null || stack.isEmpty() || this.renderedElsewhere.test(stack)) ? null : stack;
    }

    @Override
    protected EquipmentSlot getEquipmentSlotForBone(GeoBone bone, ItemStack stack, RenegadeEntity animatable) {
        return switch (bone.getName()) {
            case "armorHead" -> EquipmentSlot.HEAD;
            case "armorBelt", "armorRightLeg", "armorLeftLeg" -> EquipmentSlot.LEGS;
            case "armorRightBoot", "armorLeftBoot" -> EquipmentSlot.FEET;
            // CHEST is the default, so armorBody, both arm bones and any other name land here.
            // This switch must stay in step with getArmorItemForBone so each piece is drawn for
            // the slot it came from.
            default -> EquipmentSlot.CHEST;
        };
    }

    @Override
    protected ModelPart getModelPartForBone(GeoBone bone, EquipmentSlot slot, ItemStack stack, RenegadeEntity animatable, HumanoidModel<?> baseModel) {
        return switch (bone.getName()) {
            case "armorHead" -> baseModel.head;
            case "armorRightArm" -> baseModel.rightArm;
            case "armorLeftArm" -> baseModel.leftArm;
            case "armorRightLeg", "armorRightBoot" -> baseModel.rightLeg;
            case "armorLeftLeg", "armorLeftBoot" -> baseModel.leftLeg;
            // Boots reuse the leg parts. armorBody, armorBelt and any other name fall through to
            // the body part.
            default -> baseModel.body;
        };
    }

    @Override
    protected void prepModelPartForRender(PoseStack poseStack, GeoBone bone, ModelPart sourcePart) {
        super.prepModelPartForRender(poseStack, bone, sourcePart);
        // Zeroing the angles after the parent's prep clears any rotation left on the shared
        // humanoid part. Without it, the piece could be turned once by the part and again by the
        // bone.
        sourcePart.xRot = 0;
        sourcePart.yRot = 0;
        sourcePart.zRot = 0;
    }
}
