// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.client.render.SpellProjectileRenderer.
package net.spell_engine.client.render;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;

public final class SpellProjectileRenderer {
    private SpellProjectileRenderer() {
    }

    /**
     * Draws each model of {@code model} (an item model, by item id) at the entity, turned to the
     * entity's heading, scaled, and spun when {@code allowSpin}. The two directions would orient
     * the model along the flight; without them the entity's rotation is used, as it is here.
     */
    public static void renderComposite(float scale, EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer,
            Spell.ProjectileModel model, @Nullable Vec3 previousDirection, @Nullable Vec3 direction, Entity entity,
            float tickDelta, boolean allowSpin, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-Mth.lerp(tickDelta, entity.yRotO, entity.getYRot())));
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(tickDelta, entity.xRotO, entity.getXRot())));
        poseStack.scale(scale, scale, scale);
        for (Spell.ProjectileModel.Model part : model.models) {
            ResourceLocation id = part.model_id == null ? null : ResourceLocation.tryParse(part.model_id);
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            if (item == null) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            if (stack.isEmpty()) {
                continue;
            }
            poseStack.pushPose();
            if (allowSpin) {
                poseStack.mulPose(Axis.ZP.rotationDegrees((entity.tickCount + tickDelta) * part.rotate_degrees_per_tick));
            }
            poseStack.scale(part.scale, part.scale, part.scale);
            itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, poseStack, buffers,
                    entity.level(), entity.getId());
            poseStack.popPose();
        }
        poseStack.popPose();
    }
}
