// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /**
     * Unlike the game, these join no set of layers.
     */
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = createLocation("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = createLocation("player", "outer_armor");

    private static ModelLayerLocation createLocation(String path, String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(path), model);
    }
}
