// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexConsumer (only a type here: no vertices are built).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
