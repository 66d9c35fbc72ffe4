package com.selberio.renegades.combat;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Validation for leap-style movement: the planned landing must be at a reasonable range, within a reachable height
 * change, and the path across must be free of collision at arc height with safe ground the whole way.
 */
public final class LeapPath {

    private LeapPath() {
    }

    /**
     * Returns true if the arced hop from the mob to {@code landingTarget} clears the body the whole way and passes
     * over safe ground (no liquid, a solid floor at most {@code maxDrop} blocks below each sampled point).
     */
    public static boolean isSafe(
        Mob mob,
        Vec3 landingTarget,
        double minRange,
        double maxRange,
        double arcHeight,
        double maxHeightChange,
        int maxDrop
    ) {
        Vec3 start = mob.position();
        Vec3 flat = GroundLocomotion.horizontal(landingTarget.subtract(start));
        double distance = flat.length();
        double heightChange = landingTarget.y - start.y;
        if (distance < minRange || distance > maxRange || Math.abs(heightChange) > maxHeightChange) {
            return false;
        }
        Level level = mob.level();
        // Body box shifted to be relative to the mob's feet so it can be re-placed at each sample
        // point; the slight horizontal shrink keeps walls that only touch the sides from counting
        // as collision.
        AABB offsetBody = mob.getBoundingBox().move(start.scale(-1.0)).deflate(0.05, 0.0, 0.05);
        // Two samples per block of horizontal distance, e.g. 3.2 blocks gives ceil(6.4) = 7
        // samples; i starts at 1, so the start is skipped and t = 1 tests the landing.
        int steps = Mth.ceil(distance * 2.0);
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            // Parabola that is zero at both ends and peaks at arcHeight when t = 0.5, e.g.
            // arcHeight 2 gives 4 * 2 * 0.25 = 2.
            double arc = 4.0 * arcHeight * t * (1.0 - t);
            Vec3 point = start.add(flat.scale(t)).add(0.0, heightChange * t, 0.0);
            // The box is stretched up by the arc plus 0.1 and lifted 0.05, so resting on the floor
            // is not a collision.
            AABB moving = offsetBody.move(point).expandTowards(0.0, arc + 0.1, 0.0).move(0.0, 0.05, 0.0);
            if (!level.noCollision(mob, moving) || !hasSafeGround(level, point, maxDrop)) {
                return false;
            }
        }
        return true;
    }

    /** Safe ground = no liquid directly below the leap line, and a solid dry floor within the allowed drop. */
    private static boolean hasSafeGround(Level level, Vec3 point, int maxDrop) {
        // The small lift keeps a point on a block top from falling into the block below by
        // rounding.
        BlockPos cell = BlockPos.containing(point.x, point.y + 0.01, point.z);
        // Drop 0 is the point's own cell and can never be the floor, so maxDrop 0 always fails.
        for (int drop = 0; drop <= maxDrop; drop++) {
            BlockPos check = cell.below(drop);
            if (!level.getFluidState(check).isEmpty() || !level.getFluidState(check.above()).isEmpty()) {
                return false;
            }
            if (drop > 0 && !level.getBlockState(check).getCollisionShape(level, check).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
