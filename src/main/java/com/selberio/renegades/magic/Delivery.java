package com.selberio.renegades.magic;

import javax.annotation.Nullable;

/**
 * How a spell gets from the hand to the world, described as data.
 */
public sealed interface Delivery {

    // ---- Starting points and frames ----

    /** Where an area pools from, or a bolt leaves from. */
    enum Anchor {
        /** Under the caster's feet. */
        CASTER,
        /** At the target. */
        TARGET
    }

    // ---- Descriptors ----

    /** Damage or effects apply at the caster — detonations, self buffs. */
    record Direct() implements Delivery {}

    /** Something that pools and vanishes. */
    record Area(AreaShape shape, Anchor anchor, double height) implements Delivery {
        public static Area around(AreaShape shape) {
            // Both factories use a column 3 blocks tall.
            return new Area(shape, Anchor.CASTER, 3.0);
        }

        public static Area at(AreaShape shape) {
            return new Area(shape, Anchor.TARGET, 3.0);
        }
    }

    /** Something that travels and either bursts or sticks. */
    record Projectile(ProjectileSpec spec) implements Delivery {}

    /** Something that falls to earth and bursts where it lands. */
    record Meteor(ProjectileSpec spec, double height) implements Delivery {}

    /** A reach in front of the caster. */
    record Beam(double range, float halfAngle) implements Delivery {}

    /** A field that persists and pulses: plague, weather, frost. */
    record Cloud(CloudSpec spec, Anchor anchor) implements Delivery {}

    // ---- Parts ----

    record ProjectileSpec(double speed, double gravity, float homingDegrees,
            int homingDelay, int homingEnd, int lifetimeTicks, int pierce,
            @Nullable Area burst) {

        public static ProjectileSpec straight(double speed) {
            // A straight projectile has no gravity, homing or piercing, no burst, and a lifetime
            // of 100 ticks.
            return new ProjectileSpec(speed, 0.0, 0.0f, 0, 0, 100, 0, null);
        }

        /**
         * Every builder below returns a new spec and leaves this one unchanged, so chained calls
         * copy each time.
         */
        public ProjectileSpec withSpeed(double v) {
            return new ProjectileSpec(v, gravity, homingDegrees, homingDelay,
                    homingEnd, lifetimeTicks, pierce, burst);
        }

        public ProjectileSpec homing(float degreesPerTick) {
            // Homing starts from tick 0.
            return homing(degreesPerTick, 0);
        }

        public ProjectileSpec homing(float degreesPerTick, int afterTicks) {
            // The homing end tick is kept, so homingUntil can come before or after this call.
            return new ProjectileSpec(speed, gravity, degreesPerTick, afterTicks,
                    homingEnd, lifetimeTicks, pierce, burst);
        }

        /** Stop steering at this tick. */
        public ProjectileSpec homingUntil(int tick) {
            return new ProjectileSpec(speed, gravity, homingDegrees, homingDelay,
                    tick, lifetimeTicks, pierce, burst);
        }

        public ProjectileSpec withGravity(double v) {
            return new ProjectileSpec(speed, v, homingDegrees, homingDelay,
                    homingEnd, lifetimeTicks, pierce, burst);
        }

        public ProjectileSpec withLifetime(int ticks) {
            return new ProjectileSpec(speed, gravity, homingDegrees, homingDelay,
                    homingEnd, ticks, pierce, burst);
        }

        /**
         * The value is stored as given, counting targets beyond the first.
         */
        public ProjectileSpec piercing(int extraTargets) {
            return new ProjectileSpec(speed, gravity, homingDegrees, homingDelay,
                    homingEnd, lifetimeTicks, extraTargets, burst);
        }

        /**
         * The burst is always anchored at TARGET, where the projectile lands, whatever the spell's
         * own anchor is.
         */
        public ProjectileSpec bursting(AreaShape shape, double height) {
            return new ProjectileSpec(speed, gravity, homingDegrees, homingDelay,
                    homingEnd, lifetimeTicks, pierce, new Area(shape, Anchor.TARGET, height));
        }
    }

    /**
     * The shape, height and tick counts are stored as given, with no range checks.
     */
    record CloudSpec(AreaShape shape, double height, int durationTicks, int intervalTicks) {}
}
