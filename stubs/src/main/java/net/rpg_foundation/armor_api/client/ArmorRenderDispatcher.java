// Stand-in for the RPG armor API (1.21.1)'s net.rpg_foundation.armor_api.client.ArmorRenderDispatcher.
package net.rpg_foundation.armor_api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ArmorRenderDispatcher {
    private ArmorRenderDispatcher() {
    }

    /**
     * Draws the stack when the API handles it (a renderer registered for its item, or an override taking it
     * over): the armor's parts posed as the wearer's humanoid model, then the registered renderer, if any.
     */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, LivingEntity entity,
            EquipmentSlot slot, int light, HumanoidModel<LivingEntity> contextModel) {
        ArmorRenderers.ArmorRenderer renderer = ArmorRenderers.get(stack.getItem());
        if (renderer == null && !ArmorOverrides.of(stack).takesOver()) {
            return;
        }
        // Stand-in: no geometry; the piece and where its parts are posed are reported.
        String parts = switch (slot) {
            case HEAD -> part("head", contextModel.head);
            case CHEST -> part("body", contextModel.body) + ", " + part("right arm", contextModel.rightArm)
                    + ", " + part("left arm", contextModel.leftArm);
            case LEGS -> part("body", contextModel.body) + ", " + part("right leg", contextModel.rightLeg)
                    + ", " + part("left leg", contextModel.leftLeg);
            default -> part("right leg", contextModel.rightLeg) + ", " + part("left leg", contextModel.leftLeg);
        };
        Minecraft.getInstance().reportDraw(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " as "
                + slot.getName() + " armor through the Armor Model API (" + parts + ")");
        if (renderer != null) {
            renderer.render(poseStack, buffers, stack, entity, slot, light, contextModel);
        }
    }

    private static String part(String name, ModelPart part) {
        return String.format(Locale.ROOT, "%s at %.1f %.1f %.1f", name, part.x, part.y, part.z);
    }
}
