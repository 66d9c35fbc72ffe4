// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font (only a type here: nothing draws text).
package net.minecraft.client.gui;

public class Font {
}
