// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.renderer.GeoEntityRenderer.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Renders a GeckoLib entity: turns the pose stack to the entity's body yaw, runs the model's
 * animations for the frame, then walks the model's bones through the hooks and layers.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected Matrix4f modelRenderTranslations = new Matrix4f();

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public long getInstanceId(T animatable) {
        return animatable.getId();
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return GeoRenderer.super.getTextureLocation(animatable);
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, @Nullable RenderType renderType,
            MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        LivingEntity livingEntity = animatable instanceof LivingEntity entity ? entity : null;
        // Body yaw is read as it stands, unlike GeckoLib, which blends it from the previous tick's
        // value by partialTick.
        float bodyYaw = livingEntity == null ? 0 : livingEntity.yBodyRot;
        float ageInTicks = animatable.tickCount + partialTick;
        float nativeScale = livingEntity == null ? 1 : livingEntity.getScale();

        poseStack.scale(nativeScale, nativeScale, nativeScale);
        applyRotations(animatable, poseStack, ageInTicks, bodyYaw, partialTick, nativeScale);

        if (!isReRender) {
            Vec3 velocity = animatable.getDeltaMovement();
            // A living entity in GeckoLib also needs a nonzero limb swing amount to count as
            // moving; this stub looks at velocity alone.
            boolean isMoving = (Math.abs(velocity.x) + Math.abs(velocity.z)) / 2 >= getMotionAnimThreshold(animatable);
            // Limb swing and its amount are fixed at 0 in this stub, unlike GeckoLib, which takes
            // them from a living entity's walk animation.
            AnimationState<T> animationState = new AnimationState<>(animatable, 0, 0, partialTick, isMoving);
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), animationState, partialTick);
        }

        poseStack.translate(0, 0.01f, 0);
        this.modelRenderTranslations = new Matrix4f(poseStack.last().pose());
        // The bones of an entity the viewer can't see are not walked. The stand-in's viewer is a
        // plain player (no spectator, no team), to whom that is any invisible entity.
        if (!animatable.isInvisible()) {
            GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    /** Bones with tracking on get their model-space matrix (at the pivot) stored as they are walked. */
    @Override
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        RenderUtil.translateMatrixToBone(poseStack, bone);
        RenderUtil.translateToPivotPoint(poseStack, bone);
        RenderUtil.rotateMatrixAroundBone(poseStack, bone);
        RenderUtil.scaleMatrixForBone(poseStack, bone);
        // Tracked at the pivot: the matrix places the bone's pivot, turned and scaled like the bone.
        if (bone.isTrackingMatrices()) {
            // Only the model-space matrix is stored in this stub; GeckoLib also stores local-space
            // and world-space matrices for a tracked bone.
            Matrix4f poseState = new Matrix4f(poseStack.last().pose());
            bone.setModelSpaceMatrix(RenderUtil.invertAndMultiplyMatrices(poseState, this.modelRenderTranslations));
        }
        RenderUtil.translateAwayFromPivotPoint(poseStack, bone);
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if (!isReRender) {
            // Stand-in: what the layers draw here is reported as drawn on this bone.
            Minecraft.getInstance().setDrawBone(bone.getName());
            applyRenderLayersForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
            Minecraft.getInstance().setDrawBone(null);
        }
        renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** Spectators get no layers. */
    @Override
    public void applyRenderLayers(PoseStack poseStack, T animatable, BakedGeoModel model, @Nullable RenderType renderType,
            MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (!animatable.isSpectator()) {
            GeoRenderer.super.applyRenderLayers(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
    }

    /** Ends with the base renderer's own render (the name tag in the game). */
    @Override
    public void renderFinal(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        // A leashed mob's leash is not drawn in this stub, unlike GeckoLib, which draws it here as
        // well.
        super.render(animatable, 0, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Turns the model to face the entity's yaw (models face south, +z). */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Only the yaw turn is made in this stub; GeckoLib's version also handles shaking, the
        // death tip-over, spin attacks, sleeping and upside-down names.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - rotationYaw));
    }

    /** The horizontal speed from which the entity counts as moving. */
    public float getMotionAnimThreshold(T animatable) {
        return 0.015f;
    }
}
