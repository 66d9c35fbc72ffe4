package com.selberio.renegades.magic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Particle emitters for spells. Spells call emitters, not particle types, so the look of
 * "a fire burst" is one decision.
 */
public final class MagicParticles {

    private MagicParticles() {}

    /** A point of light at a cast or an impact. */
    public static void pulse(ServerLevel level, MagicSchool school, Vec3 at, float size) {
        // There are always at least 4 particles; size 2 gives 16, plus 12 dust.
        level.sendParticles(school.particle(), at.x, at.y, at.z,
                Math.max(4, (int) (8 * size)), 0.15 * size, 0.15 * size, 0.15 * size, 0.02);
        level.sendParticles(school.dust(1.2f), at.x, at.y, at.z,
                Math.max(3, (int) (6 * size)), 0.2 * size, 0.2 * size, 0.2 * size, 0.0);
    }

    /** A burst of particles, with a ring for larger ones. */
    public static void explosion(ServerLevel level, MagicSchool school, Vec3 at, float power) {
        // The count grows with power squared and is held between 12 and 120. Power 3 gives 54;
        // power 1 would give 6, raised to 12.
        int count = Mth.clamp((int) (power * power * 6), 12, 120);
        level.sendParticles(school.particle(), at.x, at.y + 0.3, at.z,
                count, power * 0.4, 0.4, power * 0.4, 0.06);
        level.sendParticles(school.dust(1.6f), at.x, at.y + 0.3, at.z,
                count / 2, power * 0.4, 0.3, power * 0.4, 0.0);
        // Only bursts of power 2 or more get a ring.
        if (power >= 2.0f) {
            ring(level, school, at, power);
        }
    }

    /** Concentric rings out to {@code radius}. */
    public static void nova(ServerLevel level, MagicSchool school, Vec3 at, float radius) {
        // Rings fall at 1, 2.25, 3.5 and so on. A radius below 1 draws no ring, only the spray
        // below.
        for (float r = 1.0f; r <= radius; r += 1.25f) {
            ring(level, school, at, r);
        }
        level.sendParticles(school.particle(), at.x, at.y + 0.5, at.z,
                30, radius * 0.35, 0.3, radius * 0.35, 0.08);
    }

    /** A flat circle of dust at the given radius. */
    public static void ring(ServerLevel level, MagicSchool school, Vec3 at, float radius) {
        // This is about one point per tenth of a block of radius, held between 12 and 80. Radius 3
        // gives 30 points.
        int points = Mth.clamp((int) (radius * 10), 12, 80);
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            // Each point is sent with count 1 and zero spread, so it lands exactly on the circle.
            level.sendParticles(school.dust(1.0f),
                    at.x + Math.cos(angle) * radius, at.y + 0.1, at.z + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** A loose drift of the school's particle; {@code size} spreads it. */
    public static void wisp(ServerLevel level, MagicSchool school, Vec3 at, float size) {
        level.sendParticles(school.particle(), at.x, at.y + 0.4, at.z,
                Math.max(6, (int) (4 * size)), 0.5 * size, 0.3, 0.5 * size, 0.01);
    }

    /** Impact audio, for impacts that are not already doing their own. */
    public static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // The sound plays for every nearby player, under the hostile sound category.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.HOSTILE, volume, pitch);
    }
}
