// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.BlockRenderDispatcher (only a type here).
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
