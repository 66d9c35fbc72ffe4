/*
 * Draws a thrown knife as its item stack, pointed along its flight and spinning. render pushes a
 * pose and applies the interpolated yaw and pitch, a spin that grows with age, a fixed tilt and a
 * 0.8 scale. It then draws the stack in the fixed display context and pops the pose before the
 * base render runs.
 */
package com.selberio.renegades.client.renderer;

import com.selberio.renegades.entity.ThrowingKnife;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

public class ThrowingKnifeRenderer extends EntityRenderer<ThrowingKnife> {

    /**
     * At 40 degrees per tick, one full turn takes 9 ticks. For example, at tickCount 3 and
     * partialTick 0.5 the spin is -(3.5 × 40) = -140 degrees.
     */
    private static final float SPIN_DEGREES_PER_TICK = 40.0f;

    private final ItemRenderer itemRenderer;

    public ThrowingKnifeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(ThrowingKnife knife, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();

        // Orient the knife to its interpolated yaw and pitch
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, knife.yRotO, knife.getYRot()) - 90.0F));
        // Both angles blend last tick's value with the current one by partialTick, so the knife
        // turns smoothly between ticks. The pitch is applied about z after the yaw turn.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTick, knife.xRotO, knife.getXRot())));

        // Spin around the local z axis as it flies
        poseStack.mulPose(Axis.ZP.rotationDegrees(-(knife.tickCount + partialTick) * SPIN_DEGREES_PER_TICK));

        // Fixed tilt of the item model
        poseStack.mulPose(Axis.ZP.rotationDegrees(-45.0F));

        // The 0.8 factor draws the item at four fifths of its fixed-context size.
        poseStack.scale(0.8f, 0.8f, 0.8f);
        // The entity id goes in as the seed, so one knife's model picks the same variant every
        // frame.
        this.itemRenderer.renderStatic(
            knife.getItem(),
            ItemDisplayContext.FIXED,
            packedLight,
            OverlayTexture.NO_OVERLAY,
            poseStack,
            bufferSource,
            knife.level(),
            knife.getId()
        );

        // Popping before super.render leaves the base render, such as the name tag, in the
        // entity's unrotated frame.
        poseStack.popPose();
        super.render(knife, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrowingKnife knife) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
