// Stand-in for Placebo (1.21.1)'s dev.shadowsoffire.placebo.reload.DynamicHolder.
package dev.shadowsoffire.placebo.reload;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** A reference by id to an entry of a data-driven registry; bound while the registry holds that id. */
public class DynamicHolder<T> {
    /** The id of the holder that refers to nothing. */
    public static final ResourceLocation EMPTY = ResourceLocation.fromNamespaceAndPath("placebo", "empty");

    private final ResourceLocation id;
    private final Function<ResourceLocation, ? extends T> lookup;

    /** {@code lookup} is the registry's lookup by id, returning null for an unknown id. */
    public DynamicHolder(ResourceLocation id, Function<ResourceLocation, ? extends T> lookup) {
        this.id = id;
        this.lookup = lookup;
    }

    public boolean isBound() {
        return lookup.apply(id) != null;
    }

    public ResourceLocation getId() {
        return id;
    }
}
