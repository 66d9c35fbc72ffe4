/*
 * GeckoLib model shared by every renegade: geometry and animations come from the "renegade" path
 * in this mod's namespace, and the texture is always the vanilla wide Steve skin, whatever the
 * entity.
 */
package com.selberio.renegades.client.model;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.entity.RenegadeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class RenegadeModel extends DefaultedEntityGeoModel<RenegadeEntity>
{
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public RenegadeModel()
    {
        // The true flag makes GeckoLib turn the head bone to follow the entity's look direction.
        super(ResourceLocation.fromNamespaceAndPath(Renegades.MODID, "renegade"), true);
    }

    @Override
    public ResourceLocation getTextureResource(RenegadeEntity animatable)
    {
        return TEXTURE;
    }
}
