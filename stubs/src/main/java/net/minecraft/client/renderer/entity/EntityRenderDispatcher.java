// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher (only a type here).
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
