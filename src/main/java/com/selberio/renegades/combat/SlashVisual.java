package com.selberio.renegades.combat;

import net.minecraft.core.particles.ParticleOptions;

/**
 * Particle settings for a melee swing: which particle, how many per tick, their speed and scatter.
 */
public record SlashVisual(ParticleOptions particle, int perTick, double speed, double scatter) {

    /** Dense, slower arc. */
    public static SlashVisual heavy(ParticleOptions particle) {
        // Light has the highest speed and tightest scatter. Blunt has the fewest particles and
        // widest scatter.
        return new SlashVisual(particle, 26, 0.24, 0.08);
    }

    /** A quicker, tighter arc. */
    public static SlashVisual light(ParticleOptions particle) {
        return new SlashVisual(particle, 16, 0.32, 0.05);
    }

    /** Sparse, slow and widely scattered. */
    public static SlashVisual blunt(ParticleOptions particle) {
        return new SlashVisual(particle, 10, 0.16, 0.12);
    }

    /** The same visual with a different particle count per tick. */
    public SlashVisual withCount(int perTick) {
        return new SlashVisual(particle, perTick, speed, scatter);
    }
}
