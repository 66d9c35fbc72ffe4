// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.ItemRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Draws item models. Item models are not rebuilt here (design.md): both calls end in one plain
 * draw, reported to the client as the item and its display context.
 */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        renderStatic(null, stack, displayContext, false, poseStack, bufferSource, level, combinedLight, combinedOverlay, seed);
    }

    public void renderStatic(@Nullable LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext,
            boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level,
            int combinedLight, int combinedOverlay, int seed) {
        // This stub ignores the entity, hand, pose, light, overlay and seed, which the game uses
        // to pick and place the model; here only the item id and display context are reported.
        if (itemStack.isEmpty()) {
            return;
        }
        Minecraft.getInstance().reportDraw(BuiltInRegistries.ITEM.getKey(itemStack.getItem()) + " in "
                + displayContext.name().toLowerCase(Locale.ROOT));
    }
}
