/*
 * Renders a renegade through GeckoLib in two cooperating steps. preRender hides the reference-only
 * bones and turns on the Armor Model API's bone tracking before GeckoLib walks the bones.
 * actuallyRender lets GeckoLib draw, then, on the first pass only, restores the model-space pose.
 * For an invisible renegade it walks the bones a second time with bodyHidden set, so
 * renderCubesOfBone skips every cube while the armor and held-item layers still draw. The compat
 * renderer draws last, in that same restored pose.
 */
package com.selberio.renegades.client.renderer;

import com.selberio.renegades.client.model.RenegadeBones;
import com.selberio.renegades.client.model.RenegadeModel;
import com.selberio.renegades.client.renderer.layer.RenegadeArmorLayer;
import com.selberio.renegades.client.renderer.layer.RenegadeHeldItemLayer;
import com.selberio.renegades.compat.armormodelapi.ArmorModelApiCompat;
import com.selberio.renegades.compat.armormodelapi.ArmorModelApiRenderer;
import com.selberio.renegades.entity.RenegadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The one renderer of all ten renegade classes: the shared geo model, worn armor on the armor
 * bones, held items on the item bones, and, with the Armor Model API loaded, the pieces that API
 * draws itself.
 */
public class RenegadeRenderer extends GeoEntityRenderer<RenegadeEntity> {

    /** Only built when the Armor Model API is loaded, since the class links against it. */
    @Nullable
    private final ArmorModelApiRenderer armorModelApi;

    /** Set while the bones of an invisible renegade are walked: layers draw, the body does not. */
    private boolean bodyHidden;

    /**
     * Builds the shared model and both layers. Without the compat renderer the armor layer gets a
     * predicate that always answers false, so the layer draws every piece itself.
     */
    public RenegadeRenderer(EntityRendererProvider.Context context) {
        super(context, new RenegadeModel());
        this.shadowRadius = 0.5f;
        this.armorModelApi = ArmorModelApiCompat.isLoaded() ? new ArmorModelApiRenderer() : null;
        // Pieces the Armor Model API draws are left off the armor bones.
        addRenderLayer(new RenegadeArmorLayer(this, this.armorModelApi == null ? stack -> false : this.armorModelApi::handles));
        addRenderLayer(new RenegadeHeldItemLayer(this));
    }

    @Override
    public void preRender(PoseStack poseStack, RenegadeEntity animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // The reference bones only place armor; their own cubes are never drawn.
        for (String name : RenegadeBones.REFERENCE_ONLY) {
            // getBone returns an Optional, so a model that lacks one of these bones is skipped
            // without error.
            model.getBone(name).ifPresent(bone -> bone.setHidden(true));
        }
        // Tracking has to be on before the bones are walked, or their matrices stay empty.
        if (this.armorModelApi != null) {
            this.armorModelApi.trackBones(model);
        }
        // The super call comes last so that the walk it starts already sees the hidden bones and
        // the active tracking.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, RenegadeEntity animatable, BakedGeoModel model, @Nullable RenderType renderType,
            MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        // A re-render pass skips the extra walk and the API pieces, so they are not drawn a second
        // time in that pass.
        if (isReRender) {
            return;
        }
        // Back in the space the bones were walked in: posed, turned and scaled like the model.
        poseStack.pushPose();
        // Overwrites the pushed top matrix with modelRenderTranslations, the model-space transform
        // kept from GeckoLib's walk, so everything drawn below lines up with the bones.
        poseStack.last().pose().set(this.modelRenderTranslations);
        // GeckoLib walks no bones of an invisible entity. A stealthed renegade keeps its armor and
        // held items visible, so its bones are walked here for the layers, without the body.
        if (animatable.isInvisible()) {
            this.bodyHidden = true;
            for (GeoBone bone : model.topLevelBones()) {
                // The extra walk passes isReRender as false, so each layer runs just as it does on
                // a normal walk.
                renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, colour);
            }
            // Cleared straight after the walk, so the next visible renegade's ordinary walk draws
            // its cubes again.
            this.bodyHidden = false;
        }
        if (this.armorModelApi != null) {
            this.armorModelApi.render(poseStack, bufferSource, animatable, model, packedLight);
        }
        // Restores the caller's pose, undoing the overwritten matrix.
        poseStack.popPose();
    }

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        // bodyHidden is true only during the invisible walk in actuallyRender; at all other times
        // this defers to GeckoLib.
        if (!this.bodyHidden) {
            super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        }
    }
}
