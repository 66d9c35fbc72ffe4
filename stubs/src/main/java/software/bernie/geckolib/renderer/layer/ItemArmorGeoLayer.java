// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Draws worn armor at the bones that {@link #getArmorItemForBone} gives a piece for, using a part
 * of the vanilla humanoid armor model posed at the bone.
 */
public class ItemArmorGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
    protected static final HumanoidModel<LivingEntity> INNER_ARMOR_MODEL =
            new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
    protected static final HumanoidModel<LivingEntity> OUTER_ARMOR_MODEL =
            new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));

    @Nullable protected ItemStack helmetStack;
    @Nullable protected ItemStack chestplateStack;
    @Nullable protected ItemStack leggingsStack;
    @Nullable protected ItemStack bootsStack;

    public ItemArmorGeoLayer(GeoRenderer<T> geoRenderer) {
        super(geoRenderer);
    }

    @Nullable
    protected ItemStack getArmorItemForBone(GeoBone bone, T animatable) {
        return null;
    }

    protected EquipmentSlot getEquipmentSlotForBone(GeoBone bone, ItemStack stack, T animatable) {
        return EquipmentSlot.CHEST;
    }

    protected ModelPart getModelPartForBone(GeoBone bone, EquipmentSlot slot, ItemStack stack, T animatable, HumanoidModel<?> baseModel) {
        return baseModel.body;
    }

    /** Leggings use the inner armor model, the other pieces the outer one. */
    protected HumanoidModel<?> getModelForItem(GeoBone bone, EquipmentSlot slot, ItemStack stack, T animatable) {
        return slot == EquipmentSlot.LEGS ? INNER_ARMOR_MODEL : OUTER_ARMOR_MODEL;
    }

    /** Reads what the entity wears at the start of the frame. */
    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, @Nullable RenderType renderType,
            MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        this.helmetStack = animatable.getItemBySlot(EquipmentSlot.HEAD);
        this.chestplateStack = animatable.getItemBySlot(EquipmentSlot.CHEST);
        this.leggingsStack = animatable.getItemBySlot(EquipmentSlot.LEGS);
        this.bootsStack = animatable.getItemBySlot(EquipmentSlot.FEET);
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        ItemStack armorStack = getArmorItemForBone(bone, animatable);
        if (armorStack == null) {
            return;
        }
        // Unlike GeckoLib, this stub never draws a skull item as a head and has no branch for
        // armor with its own geo renderer, and it also poses parts on bones without cubes, which
        // GeckoLib skips.
        EquipmentSlot slot = getEquipmentSlotForBone(bone, armorStack, animatable);
        HumanoidModel<?> model = getModelForItem(bone, slot, armorStack, animatable);
        ModelPart modelPart = getModelPartForBone(bone, slot, armorStack, animatable, model);
        poseStack.pushPose();
        // Humanoid-model space has X and Y flipped against the geo model.
        poseStack.scale(-1, -1, 1);
        prepModelPartForRender(poseStack, bone, modelPart);
        renderVanillaArmorPiece(poseStack, animatable, bone, slot, armorStack, modelPart, bufferSource, partialTick, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Puts the part at the bone's pivot with the bone's rotation, both in the flipped space. The
     * part keeps its size: the stand-in has no cube sizes to fit it to the bone with.
     */
    protected void prepModelPartForRender(PoseStack poseStack, GeoBone bone, ModelPart sourcePart) {
        sourcePart.setPos(-bone.getPivotX(), -bone.getPivotY(), bone.getPivotZ());
        sourcePart.xRot = -bone.getRotX();
        sourcePart.yRot = -bone.getRotY();
        sourcePart.zRot = bone.getRotZ();
    }

    /** Draws the posed part with the piece's armor texture; the stand-in builds no geometry and reports the piece instead. */
    protected void renderVanillaArmorPiece(PoseStack poseStack, T animatable, GeoBone bone, EquipmentSlot slot, ItemStack armorStack,
            ModelPart modelPart, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        // GeckoLib also applies the armor's dye colour, trims and enchantment glint when drawing
        // the piece; none of that is modelled here.
        Minecraft.getInstance().reportDraw(BuiltInRegistries.ITEM.getKey(armorStack.getItem()) + " as "
                + slot.getName() + " armor");
    }
}
