// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions.
package net.minecraft.core.particles;

/** One particle to show: its type plus the type's options (colour, block, ...). */
public interface ParticleOptions {
    ParticleType<?> getType();
}
