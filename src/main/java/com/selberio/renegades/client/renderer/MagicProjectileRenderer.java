package com.selberio.renegades.client.renderer;

import com.selberio.renegades.compat.spellengine.SpellEngineCompat;
import com.selberio.renegades.compat.spellengine.SpellEngineVisualsClient;
import com.selberio.renegades.magic.entity.MagicProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a {@link MagicProjectile} with Spell Engine's projectile visuals for
 * the spell that fired it, when the projectile uses the model part of that look.
 */
public class MagicProjectileRenderer extends EntityRenderer<MagicProjectile> {

    /**
     * Handed to the Spell Engine visuals, which draw the projectile through it.
     */
    private final ItemRenderer itemRenderer;

    public MagicProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(MagicProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only projectiles using the model part get Spell Engine visuals. Any other look draws
        // nothing of the projectile here, and only the base render runs.
        if (entity.usesLookPart(SpellEngineCompat.PROJECTILE_MODEL)) {
            SpellEngineVisualsClient.renderProjectile(entity, entity.lookSpell(), entityRenderDispatcher, itemRenderer, partialTick, poseStack, bufferSource, packedLight);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * There is no texture of its own. The block atlas only fills the location the base class asks
     * for.
     */
    @Override
    public ResourceLocation getTextureLocation(MagicProjectile entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
