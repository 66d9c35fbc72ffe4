// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out the buffer that geometry of one render type is drawn into. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
