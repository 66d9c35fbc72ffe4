// Stand-in for Minecraft 1.21.1's net.minecraft.util.Unit.
package net.minecraft.util;

/** A value that carries no data (for data components that are present or absent). */
public enum Unit {
    INSTANCE
}
