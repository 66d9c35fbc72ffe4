package com.selberio.renegades.combat;

import com.selberio.renegades.entity.RenegadeEntity;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Selects the creatures affected by an area strike.
 *
 * <p>A box search is narrowed by horizontal distance from the strike centre, and each target must be
 * visible from a point raised slightly above the centre.</p>
 */
public final class AreaStrike {
    private static final double BELOW = 0.5;

    private AreaStrike() {}

    public static List<LivingEntity> victims(RenegadeEntity attacker, Vec3 centre, double radius, double height) {
        // The box reaches BELOW the centre, so creatures standing slightly lower are still caught.
        AABB bounds = new AABB(
                centre.x - radius, centre.y - BELOW, centre.z - radius,
                centre.x + radius, centre.y + height, centre.z + radius);
        // The sight origin is raised by half the height, capped at 1: a height of 4 gives 1.0 and
        // a height of 1 gives 0.5.
        Vec3 eye = centre.add(0, Math.min(1, height * 0.5), 0);

        // Cheap checks run before the raycast. A target counts only if no block collider lies
        // between the sight origin and its box centre.
        return attacker.level().getEntitiesOfClass(LivingEntity.class, bounds, victim -> attacker.canHarm(victim)
                && victim.getBoundingBox().minY < centre.y + height
                && horizontalDistanceToBox(centre, victim.getBoundingBox()) <= radius
                && attacker.level().clip(new ClipContext(
                eye, victim.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                victim)).getType() == HitResult.Type.MISS);
    }

    /** Knocks a target away from the impact point along the horizontal plane. */
    public static void knockAway(LivingEntity victim, Vec3 centre, double strength) {
        Vec3 away = GroundLocomotion.horizontal(victim.position().subtract(centre));
        // A target at the exact centre is skipped because its zero offset cannot be normalized.
        if (strength > 0.0 && away.lengthSqr() > 1.0E-6) {
            away = away.normalize();
            // knockback pushes opposite the given direction, so negating the offset sends the
            // victim outward.
            victim.knockback(strength, -away.x, -away.z);
        }
    }

    /** Distance from a point to the nearest point of a box, using only horizontal components. */
    private static double horizontalDistanceToBox(Vec3 point, AABB box) {
        double dx = Math.max(0.0, Math.max(box.minX - point.x, point.x - box.maxX));
        double dz = Math.max(0.0, Math.max(box.minZ - point.z, point.z - box.maxZ));
        return Math.sqrt(dx * dx + dz * dz);
    }
}
