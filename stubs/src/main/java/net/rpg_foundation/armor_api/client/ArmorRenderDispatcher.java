// Stand-in for the RPG armor API (1.21.1)'s net.rpg_foundation.armor_api.client.ArmorRenderDispatcher.
package net.rpg_foundation.armor_api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ArmorRenderDispatcher {
    private ArmorRenderDispatcher() {
    }

    /** Draws the stack with the renderer registered for its item; nothing when there is none. */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, LivingEntity entity,
            EquipmentSlot slot, int light, HumanoidModel<LivingEntity> contextModel) {
        ArmorRenderers.ArmorRenderer renderer = ArmorRenderers.get(stack.getItem());
        if (renderer != null) {
            // Stand-in: the piece is reported, then the registered renderer runs.
            Minecraft.getInstance().reportDraw(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " as "
                    + slot.getName() + " armor through the Armor Model API");
            renderer.render(poseStack, buffers, stack, entity, slot, light, contextModel);
        }
    }
}
