package com.selberio.renegades.magic;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The footprint of something on the ground.
 *
 * <p>Deliberately no {@code Predicate<LivingEntity>} here: whether an entity inside the
 * footprint gets hit is a caster question (hostility, faction, force).
 */
public sealed interface AreaShape permits AreaShape.Circle, AreaShape.Cone {

    /** How far out from the anchor this can reach — for scanning. */
    double extent();

    /** Whether a box is inside the footprint, anchored at {@code origin}. */
    boolean contains(Vec3 origin, float casterYaw, AABB box, double height);

    // ---- Shapes ----

    /** A column of the given radius. */
    static Circle circle(double radius) { return new Circle(radius); }

    /** A cone reaching {@code radius} out, {@code halfAngle} degrees to either side of the look axis. */
    static Cone cone(double radius, float halfAngle) { return new Cone(radius, halfAngle); }

    /** A horizontal circle. */
    record Circle(double radius) implements AreaShape {

        @Override
        public double extent() {
            return radius;
        }

        @Override
        public boolean contains(Vec3 origin, float casterYaw, AABB box, double height) {
            // The reach is measured to the nearest edge of the box, so a large entity counts as
            // soon as its side enters the radius.
            return withinHeight(origin, box, height)
                    && horizontalDistance(origin, box) <= radius;
        }
    }

    /** A forward cone. */
    record Cone(double radius, float halfAngleDegrees) implements AreaShape {

        @Override
        public double extent() {
            return radius;
        }

        @Override
        public boolean contains(Vec3 origin, float casterYaw, AABB box, double height) {
            // Range is measured to the nearest edge of the box, but the angle test below uses the
            // box centre.
            if (!withinHeight(origin, box, height) || horizontalDistance(origin, box) > radius) {
                return false;
            }
            // Vanilla's convention: yaw 0 is +Z, 90 is -X.
            Vec3 centre = box.getCenter();
            double dx = centre.x - origin.x;
            double dz = centre.z - origin.z;
            // Something standing on top of the caster is in the cone whatever they faced.
            if (dx * dx + dz * dz < 0.25) {
                return true;
            }
            // atan2(-dx, dz) produces the same yaw numbers as vanilla. A target due +X (dx 1, dz
            // 0) gives -90, and yaw 90 points to -X.
            float toTarget = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // wrapDegrees folds the difference into [-180, 180), so a yaw of 350 facing a target
            // at -10 counts as 0 apart.
            return Math.abs(Mth.wrapDegrees(toTarget - casterYaw)) <= halfAngleDegrees;
        }
    }

    private static boolean withinHeight(Vec3 origin, AABB box, double height) {
        // The comparisons are strict, so a box that only touches the top or bottom of the band is
        // outside.
        return box.maxY > origin.y - 0.5 && box.minY < origin.y + height;
    }

    /**
     * This is the distance to the nearest point of the box's footprint, and it is zero when the
     * origin lies inside it. With origin x 0 and box minX 2, dx is 2.
     */
    private static double horizontalDistance(Vec3 origin, AABB box) {
        double dx = Math.max(0.0, Math.max(box.minX - origin.x, origin.x - box.maxX));
        double dz = Math.max(0.0, Math.max(box.minZ - origin.z, origin.z - box.maxZ));
        return Math.sqrt(dx * dx + dz * dz);
    }
}
