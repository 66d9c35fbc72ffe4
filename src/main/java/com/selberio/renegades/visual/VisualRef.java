package com.selberio.renegades.visual;

import net.minecraft.resources.ResourceLocation;

/** One resolved cast look. The layer flags say what the spell itself may still play. */
public record VisualRef(ResourceLocation spell, boolean model, boolean particles, boolean sounds) {}
