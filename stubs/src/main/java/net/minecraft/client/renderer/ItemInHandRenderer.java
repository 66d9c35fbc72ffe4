// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ItemInHandRenderer (only a type here).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
