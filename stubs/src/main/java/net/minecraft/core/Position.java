// Stand-in for Minecraft 1.21.1's net.minecraft.core.Position (implemented by Vec3).
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
