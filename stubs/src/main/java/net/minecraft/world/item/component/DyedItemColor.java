// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.DyedItemColor.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
