/*
 * Feeds GeckoLib's item layer the Renegade's hand items for two named bones and draws them.
 * getStackForBone takes the main hand for itemBone and the off-hand for leftItemBone, and returns
 * null for other bones or empty hands. renderStackForBone nudges the pose and draws the stack
 * using the hand context that getTransformTypeForStack picks from the same bone name.
 */
package com.selberio.renegades.client.renderer.layer;

import com.selberio.renegades.entity.RenegadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Renders whatever a Renegade is holding in its GeckoLib model's {@code itemBone}
 * (main hand) and {@code leftItemBone} (off-hand), using the third-person
 * right- or left-hand display context respectively.
 */
public class RenegadeHeldItemLayer extends BlockAndItemGeoLayer<RenegadeEntity> {

    public RenegadeHeldItemLayer(GeoRenderer<RenegadeEntity> renderer) {
        super(renderer);
    }

    @Override
    @Nullable
    protected ItemStack getStackForBone(GeoBone bone, RenegadeEntity animatable) {
        // Any bone other than the two hand bones yields null here, so nothing is drawn on it.
        var stack = "itemBone".equals(bone.getName())
            ? animatable.getMainHandItem()
            : "leftItemBone".equals(bone.getName())
                ? animatable.getOffhandItem()
                : null;
        // An empty hand also becomes null, so it is treated like a bone with no item.
        return stack == null || stack.isEmpty() ? null : stack;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, RenegadeEntity animatable) {
        // Only leftItemBone counts as the left hand; every other bone, itemBone included, gets the
        // right-hand context.
        return isLeftHand(bone)
            ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, RenegadeEntity animatable, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        // Offset the item from the bone pivot so it sits in the hand.
        poseStack.translate(0.0f, 0.125f, -0.125f);
        // The translation above moves the item two sixteenths of a block up and toward negative z.
        // The left-hand flag comes from the bone, and the entity id seeds the model so the item
        // keeps the same variant every frame.
        Minecraft.getInstance().getItemRenderer().renderStatic(
            animatable, stack, getTransformTypeForStack(bone, stack, animatable), isLeftHand(bone), poseStack, bufferSource,
            animatable.level(), packedLight, packedOverlay, animatable.getId()
        );
    }

    /**
     * The context choice and the render call share this check, so they always agree on which bone
     * is the left hand.
     */
    private static boolean isLeftHand(GeoBone bone) {
        return "leftItemBone".equals(bone.getName());
    }
}
