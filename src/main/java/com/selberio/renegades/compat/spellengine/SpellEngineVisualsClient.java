package com.selberio.renegades.compat.spellengine;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.client.render.SpellProjectileRenderer;

/**
 * Client half of the Spell Engine bridge: the projectile model draw. Particle and sound emission live in
 * {@link SpellEngineVisuals}.
 */
public final class SpellEngineVisualsClient {

    private SpellEngineVisualsClient() {
    }

    /**
     * Draw the spell's {@code client_data.composite_model} through Spell Engine's own projectile renderer.
     *
     * @return {@code true} when a model was drawn, {@code false} when {@code id} names no model-bearing spell and
     *     the caller should fall back to its own render.
     */
    public static boolean renderProjectile(Entity projectile, ResourceLocation id,
            EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        // This resolves the spell through the registry of the projectile's level, the same lookup
        // the server side uses.
        Spell.ProjectileData data = SpellEngineVisuals.projectileData(
                SpellEngineVisuals.spell(projectile.level(), id));
        // Only a missing composite model falls back. An empty model list still draws and returns
        // true, although projectileLook sets PROJECTILE_MODEL only when models is non-empty.
        if (data == null || data.client_data == null || data.client_data.composite_model == null) {
            return false;
        }
        SpellProjectileRenderer.renderComposite(1.0F, dispatcher, itemRenderer, data.client_data.composite_model,
                null, null, projectile, partialTick, true, poseStack, buffers, light);
        return true;
    }
}
