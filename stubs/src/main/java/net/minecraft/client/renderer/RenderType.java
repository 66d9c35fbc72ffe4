// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** How geometry is drawn: a named state and the texture it binds. One instance per texture, as in the game. */
public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation location) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(location, texture -> new RenderType("entity_cutout_no_cull", texture));
    }

    @Override
    public String toString() {
        return this.name + "[" + this.texture + "]";
    }
}
