// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType.
// The game's type also carries the codecs that send its options; there is no network here.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimitter;

    protected ParticleType(boolean overrideLimitter) {
        this.overrideLimitter = overrideLimitter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimitter;
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return key == null ? "[unregistered particle]" : key.toString();
    }
}
