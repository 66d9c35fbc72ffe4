/*
 * Draws the archer trap entity through GeckoLib at half size, turned by hand to the trap's yaw.
 * render hides the trap for its first two ticks. After that it pushes a pose, scales and rotates
 * it, and passes a yaw of zero on to the GeckoLib render. applyRotations is left empty, so the
 * manual turn here is the only rotation.
 */
package com.selberio.renegades.client.renderer;

import com.selberio.renegades.entity.ArcherTrap;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ArcherTrapRenderer extends GeoEntityRenderer<ArcherTrap> {

    public ArcherTrapRenderer(EntityRendererProvider.Context context) {
        super(context, new TrapModel());
        // A 0.2 shadow radius keeps the ground shadow small to suit the half-size model.
        this.shadowRadius = 0.2f;
    }

    @Override
    public void render(ArcherTrap trap, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Skip the first ticks so the trap doesn't flash at its spawn
        // position before it snaps to its facing direction.
        if (trap.tickCount < 2) {
            return;
        }

        poseStack.pushPose();
        // The uniform 0.5 scale halves the model on every axis and lasts until the pop below.
        poseStack.scale(0.5f, 0.5f, 0.5f);
        // Rotate the model to the trap's yaw, offset by 90 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(-trap.getYRot() - 90f));
        // At yaw 0 the model is already turned by -90 degrees, and at yaw 90 by -180. Passing 0 as
        // the yaw here, with applyRotations empty, keeps that the only turn.
        super.render(trap, 0f, partialTick, poseStack, bufferSource, packedLight);
        // Popping undoes the scale and rotation, so later draws on the same pose stack start from
        // the caller's frame.
        poseStack.popPose();
    }

    /**
     * The empty override drops the base renderer's own rotation step. If it ran, the model would
     * be turned a second time on top of the turn in render.
     */
    @Override
    protected void applyRotations(ArcherTrap trap, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Disabled - handled manually in render()
    }

    /**
     * Each lookup ignores the trap passed in, so every trap shares one model, texture and
     * animation file under the renegades namespace.
     */
    private static class TrapModel extends GeoModel<ArcherTrap> {

        private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("renegades", "geo/entity/trap.geo.json");
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("renegades", "textures/entity/trap.png");
        private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("renegades", "animations/entity/trap.animation.json");

        @Override
        public ResourceLocation getModelResource(ArcherTrap trap) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(ArcherTrap trap) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(ArcherTrap trap) {
            return ANIMATIONS;
        }
    }
}
