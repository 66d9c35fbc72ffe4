// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.DustParticleOptions.
package net.minecraft.core.particles;

import net.minecraft.util.Mth;
import org.joml.Vector3f;

/** Coloured dust: an RGB colour (0..1 each) and a size (clamped to 0.01..4 as in the game). */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Mth.clamp(scale, 0.01F, 4.0F);
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    @Override
    public String toString() {
        return getType() + " " + color.x() + " " + color.y() + " " + color.z() + " " + scale;
    }
}
