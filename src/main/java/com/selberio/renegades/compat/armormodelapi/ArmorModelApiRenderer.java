package com.selberio.renegades.compat.armormodelapi;

import com.selberio.renegades.entity.RenegadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.rpg_foundation.armor_api.client.ArmorOverrides;
import net.rpg_foundation.armor_api.client.ArmorRenderDispatcher;
import net.rpg_foundation.armor_api.client.ArmorRenderers;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Renders Armor API's armor models onto a Renegade's GeckoLib model, posed through
 * a humanoid model fed from the model's armor locator bones.
 */
public final class ArmorModelApiRenderer {

    /**
     * Only armor slots; held items never go through Armor API here.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** The locators the models define for armor placement. */
    private static final String[] POSE_BONES = {
            "armorHead", "armorBody", "armorRightArm", "armorLeftArm", "armorRightLeg", "armorLeftLeg"
    };

    /**
     * Vanilla humanoid-model space has its origin at y = 1.5 and X and Y flipped
     * against the GeckoLib model; bones are converted back with this lift and flip
     * before being copied to a HumanoidModel part.
     */
    private static final float HUMANOID_ORIGIN_Y = 1.5F;
    /**
     * A scaling of (-1, -1, 1) is its own inverse, so one matrix serves both directions of the
     * conversion.
     */
    private static final Matrix4f FLIP_XY = new Matrix4f().scaling(-1.0F, -1.0F, 1.0F);

    /** Fed from the baked model's bones in {@link #applyPose}. */
    private final HumanoidModel<LivingEntity> poseModel;

    public ArmorModelApiRenderer() {
        // Baked from the client's entity models, so this renderer can only be built on the client.
        this.poseModel = new HumanoidModel<>(Minecraft.getInstance().getEntityModels()
                .bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
    }

    /**
     * Whether Armor API renders the stack: a renderer registered for its item, or an
     * {@code ArmorOverrides} request on the stack.
     */
    public boolean handles(ItemStack stack) {
        // Empty stacks are never handled.
        return !stack.isEmpty() && (ArmorRenderers.get(stack.getItem()) != null
                || ArmorOverrides.of(stack).takesOver());
    }

    /** Has GeckoLib track the matrices of the locator bones. */
    public void trackBones(BakedGeoModel bakedModel) {
        for (String name : POSE_BONES) {
            // Tracking must be on for getModelSpaceMatrix to hold the bone's transform. Bones the
            // model lacks are skipped here and reset later in copyBonePose.
            bakedModel.getBone(name).ifPresent(bone -> bone.setTrackingMatrices(true));
        }
    }

    public void render(PoseStack poseStack, MultiBufferSource buffer, RenegadeEntity renegade,
                       BakedGeoModel bakedModel, int packedLight) {
        boolean posed = false;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = renegade.getItemBySlot(slot);
            if (!handles(stack)) continue;

            // The pose is built at most once per call, and only when at least one piece is
            // handled.
            if (!posed) {
                applyPose(renegade, bakedModel);
                posed = true;
            }
            // Push and pop keep the flip and lift from leaking into the next slot or back to the
            // caller.
            poseStack.pushPose();
            // Back into humanoid-model space: flip X and Y, move the origin to y = 1.5.
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.translate(0.0F, -HUMANOID_ORIGIN_Y, 0.0F);
            ArmorRenderDispatcher.render(poseStack, buffer, stack, renegade, slot,
                    packedLight, poseModel);
            poseStack.popPose();
        }
    }

    /** Copies the current bone transforms onto the pose model's parts. */
    private void applyPose(RenegadeEntity renegade, BakedGeoModel bakedModel) {
        // The flags are set before the parts are copied.
        poseModel.young = renegade.isBaby();
        poseModel.riding = renegade.isPassenger();
        poseModel.crouching = renegade.isCrouching();

        copyBonePose(bakedModel, "armorHead", poseModel.head);
        // Must follow the head copy, or the hat would take the head's old pose.
        poseModel.hat.copyFrom(poseModel.head); // re-sync the second head layer
        copyBonePose(bakedModel, "armorBody", poseModel.body);
        copyBonePose(bakedModel, "armorRightArm", poseModel.rightArm);
        copyBonePose(bakedModel, "armorLeftArm", poseModel.leftArm);
        copyBonePose(bakedModel, "armorRightLeg", poseModel.rightLeg);
        copyBonePose(bakedModel, "armorLeftLeg", poseModel.leftLeg);
    }

    /**
     * Converts a GeckoLib bone's model-space transform into vanilla humanoid-model space
     * (see {@link #FLIP_XY}) and onto a humanoid part as offset, Z-Y-X Euler angles and
     * scale. A missing bone resets the part.
     */
    private static void copyBonePose(BakedGeoModel bakedModel, String name, ModelPart part) {
        GeoBone bone = bakedModel.getBone(name).orElse(null);
        if (bone == null) {
            // A reset keeps a missing bone from leaving a stale pose from an earlier frame.
            part.resetPose();
            return;
        }
        // Conjugates the bone matrix by the flip, then lifts it to humanoid space. A bone at
        // model-space y = 0 ends up at y = 1.5.
        Matrix4f local = new Matrix4f()
                .translation(0.0F, HUMANOID_ORIGIN_Y, 0.0F)
                .mul(FLIP_XY) // undo the flip (self-inverse)
                .mul(bone.getModelSpaceMatrix()) // from the tracking pass
                .mul(FLIP_XY);
        Vector3f t = local.getTranslation(new Vector3f());
        Vector3f s = local.getScale(new Vector3f());
        // Normalize the rotation block so scale doesn't leak into the Euler angles.
        Vector3f r = local.normalize3x3().getEulerAnglesZYX(new Vector3f());

        // Converts blocks to model units at 16 per block: a translation of 0.75 becomes 12.
        part.x = t.x * 16.0F;
        part.y = t.y * 16.0F;
        part.z = t.z * 16.0F;
        part.xRot = r.x;
        part.yRot = r.y;
        part.zRot = r.z;
        part.xScale = s.x;
        part.yScale = s.y;
        part.zScale = s.z;
    }
}
