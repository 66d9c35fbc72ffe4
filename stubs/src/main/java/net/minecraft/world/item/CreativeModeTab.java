// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTab (a type only: tabs are named by key).
package net.minecraft.world.item;

public class CreativeModeTab {
    private CreativeModeTab() {
    }
}
