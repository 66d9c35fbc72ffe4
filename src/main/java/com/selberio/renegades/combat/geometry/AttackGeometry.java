/*
 * Turns an attack volume into tests in the world: capture fixes the frame from the attacker's body
 * yaw and the volume's offsets, bounds gives a coarse box for picking candidates, hits makes the
 * exact test, and pointAt places visuals. hits lays the target box flat as a quad in the frame's
 * (forward, right) coordinates. It clips that quad to the lane or to the swept wedge with
 * half-plane cuts, then compares the part's nearest and farthest distance from the origin with the
 * two radii. Passing the previous tick's frame to bounds or hits also covers where the attack
 * stood then; each recurses one level only.
 */
package com.selberio.renegades.combat.geometry;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Places an {@link AttackVolume} in the world and tests boxes against it. A target's box is cut to the
 * part that lies inside the swept angles (or the lane), and the test is exact for that part: a sweep
 * hits when some point of it lies between the inner radius and the reach.
 */
public final class AttackGeometry {

    private AttackGeometry() {}

    /** The frame of an attack by {@code attacker}, turned {@code yawOffset} degrees from its body facing. */
    public static AttackFrame capture(AttackVolume volume, LivingEntity attacker, boolean mirrored, float yawOffset) {
        // Uses the body rotation plus the offset; e.g. body 30 with offset -30 gives yaw 0, facing
        // +Z.
        float yaw = (attacker.yBodyRot + yawOffset) * Mth.DEG_TO_RAD;
        // Yaw 0 faces +Z and yaw 90 faces -X.
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        // This frame at the feet only supplies the right-hand vector for this facing and
        // mirroring, so a lateral offset lands on the other side when mirrored.
        AttackFrame feet = new AttackFrame(attacker.position(), forward, mirrored);
        Vec3 origin = feet.origin().add(forward.scale(volume.offsetForward()))
                .add(feet.right().scale(volume.offsetLateral()));
        return new AttackFrame(origin, forward, mirrored);
    }

    /** A box holding the whole volume, and its place in {@code previous} when given: the broad pass. */
    public static AABB bounds(AttackVolume volume, AttackFrame frame, @Nullable AttackFrame previous) {
        Vec3 o = frame.origin();
        double centre = o.y + volume.offsetVertical();
        AABB box;
        // A lane's box spans the near and far ends of its centre line, widened by the x and z
        // parts of its half-width; e.g. facing +Z from the origin with inner 0, range 4 and width
        // 1, it covers x -0.5..0.5 and z 0..4.
        if (volume.shape() == AttackShape.THRUST_LANE) {
            Vec3 along = laneDirection(volume, frame);
            Vec3 side = new Vec3(-along.z, 0.0, along.x).scale(volume.width() / 2.0);
            Vec3 near = o.add(along.scale(volume.innerRadius()));
            Vec3 far = o.add(along.scale(volume.range()));
            box = new AABB(
                    Math.min(near.x, far.x) - Math.abs(side.x),
                    centre - volume.height() / 2.0,
                    Math.min(near.z, far.z) - Math.abs(side.z),
                    Math.max(near.x, far.x) + Math.abs(side.x),
                    centre + volume.height() / 2.0,
                    Math.max(near.z, far.z) + Math.abs(side.z));
        } else {
            // A sweep gets a square twice the reach wide around the origin whatever its angles, so
            // the box never cuts into the arc.
            double r = volume.range();
            // A vertical swing reaches the full radius up and down from its pivot.
            double up = volume.path().plane() == AttackPlane.VERTICAL ? r : volume.height() / 2.0;
            box = new AABB(o.x - r, centre - up, o.z - r, o.x + r, centre + up, o.z + r);
        }
        if (previous == null) {
            return box;
        }
        // The union with the previous frame's box covers the volume in both frames; previous is
        // passed as null, so the recursion stops after one level.
        AABB last = bounds(volume, previous, null);
        return new AABB(Math.min(box.minX, last.minX), Math.min(box.minY, last.minY), Math.min(box.minZ, last.minZ),
                Math.max(box.maxX, last.maxX), Math.max(box.maxY, last.maxY), Math.max(box.maxZ, last.maxZ));
    }

    /**
     * Whether the part of the swing between progress {@code from} and {@code to} (0..1 over the active
     * phase) touches {@code target}, in this frame or in {@code previous}. A lane covers its whole length
     * whatever the progress.
     */
    public static boolean hits(AttackVolume volume, AttackFrame frame, float from, float to, AABB target,
                               @Nullable AttackFrame previous) {
        // Tested first with no previous of its own, so a hit in the last frame returns at once and
        // the recursion goes one level deep.
        if (previous != null && hits(volume, previous, from, to, target, null)) {
            return true;
        }
        double centre = frame.origin().y + volume.offsetVertical();
        // The footprint ignores height: a lane and a level sweep check it through reachesHeight,
        // and a vertical swing rebuilds it from the box's minY and maxY.
        List<double[]> footprint = footprint(frame, target);
        if (volume.shape() == AttackShape.THRUST_LANE) {
            if (!reachesHeight(volume, frame.origin().y, target)) {
                return false;
            }
            // Turn the footprint so the lane runs along the first axis.
            double a = Math.toRadians(volume.path().startDegrees());
            // After this rotation the first coordinate runs along the lane and the second across
            // it, so four axis cuts do the test: inner radius to range along, and within half the
            // width across. Progress plays no part.
            double cos = Math.cos(a), sin = Math.sin(a);
            List<double[]> lane = new ArrayList<>();
            for (double[] p : footprint) {
                lane.add(new double[] {p[0] * cos + p[1] * sin, -p[0] * sin + p[1] * cos});
            }
            lane = clip(lane, 1.0, 0.0, volume.innerRadius());
            lane = clip(lane, -1.0, 0.0, -volume.range());
            lane = clip(lane, 0.0, 1.0, -volume.width() / 2.0);
            lane = clip(lane, 0.0, -1.0, -volume.width() / 2.0);
            return !lane.isEmpty();
        }
        // Angles pass through the path's dynamics; a right-to-left path falls, e.g.
        // rightToLeft(90) over 0..0.5 gives 45 then 0, hence the swap to lo 0 and hi 45.
        double lo = volume.path().angleAt(Math.min(from, to));
        double hi = volume.path().angleAt(Math.max(from, to));
        if (lo > hi) {
            double swap = lo;
            lo = hi;
            hi = swap;
        }
        List<double[]> plane = footprint;
        // A level sweep is tested in the top-down footprint, with height checked by reachesHeight;
        // a vertical swing is moved into its own plane first.
        if (volume.path().plane() == AttackPlane.VERTICAL) {
            // Keep the part across the blade's breadth, then look at it side-on: forward against height.
            plane = clip(plane, 0.0, 1.0, -volume.width() / 2.0);
            plane = clip(plane, 0.0, -1.0, -volume.width() / 2.0);
            if (plane.isEmpty()) {
                return false;
            }
            // The forward span of the kept part and the box's height relative to the pivot form a
            // rectangle whose first axis is forward and second is up, the axes the vertical path's
            // angles are measured in.
            double near = Double.MAX_VALUE, far = -Double.MAX_VALUE;
            for (double[] p : plane) {
                near = Math.min(near, p[0]);
                far = Math.max(far, p[0]);
            }
            double bottom = target.minY - centre, top = target.maxY - centre;
            plane = List.of(new double[] {near, bottom}, new double[] {far, bottom},
                    new double[] {far, top}, new double[] {near, top});
        } else if (!reachesHeight(volume, frame.origin().y, target)) {
            return false;
        }
        // Wedges wider than half a turn are tested in halves, so each stays convex.
        double start = lo;
        // Runs once even when lo equals hi, which tests a single ray; e.g. lo -135 and hi 135 are
        // tested as -135..45, then 45..135.
        do {
            double end = Math.min(hi, start + 180.0);
            if (sectorHits(plane, start, end, volume.innerRadius(), volume.range())) {
                return true;
            }
            start = end;
        } while (start < hi);
        return false;
    }

    /** Whether the target's box overlaps the volume's height band, standing on {@code feetY}. */
    public static boolean reachesHeight(AttackVolume volume, double feetY, AABB target) {
        double centre = feetY + volume.offsetVertical();
        // A vertical sweep stands its full reach above and below the pivot, anything else half its
        // height. The comparisons are strict, so a box that only touches the band misses; e.g. a
        // sweep 2 tall from feet at 64 has centre 65 and band 64..66.
        double half = volume.shape() == AttackShape.SWEEP && volume.path().plane() == AttackPlane.VERTICAL
                ? volume.range() : volume.height() / 2.0;
        return target.maxY > centre - half && target.minY < centre + half;
    }

    /** Where the swing is at {@code progress}: on the arc at the reach, or along the lane. For visuals. */
    public static Vec3 pointAt(AttackVolume volume, AttackFrame frame, float progress) {
        Vec3 centre = frame.origin().add(0.0, volume.offsetVertical(), 0.0);
        if (volume.shape() == AttackShape.THRUST_LANE) {
            // A lane point moves evenly from the inner radius to the range, with no dynamics; e.g.
            // inner 1 and range 5 at 0.5 gives 3 along the lane.
            double d = volume.innerRadius() + (volume.range() - volume.innerRadius()) * progress;
            return centre.add(laneDirection(volume, frame).scale(d));
        }
        // A sweep point sits on the arc at full reach: cos goes forward, and sin goes right or, in
        // a vertical swing, up.
        double a = Math.toRadians(volume.path().angleAt(progress));
        double r = volume.range();
        if (volume.path().plane() == AttackPlane.VERTICAL) {
            return centre.add(frame.forward().scale(Math.cos(a) * r)).add(0.0, Math.sin(a) * r, 0.0);
        }
        return centre.add(frame.forward().scale(Math.cos(a) * r)).add(frame.right().scale(Math.sin(a) * r));
    }

    private static Vec3 laneDirection(AttackVolume volume, AttackFrame frame) {
        // The facing is turned towards the frame's right by the start angle, so mirroring turns
        // the lane to the other side; hits undoes the same rotation in footprint coordinates.
        double a = Math.toRadians(volume.path().startDegrees());
        return frame.forward().scale(Math.cos(a)).add(frame.right().scale(Math.sin(a)));
    }

    /** The box seen from above, as (forward, right) coordinates around the frame origin. */
    private static List<double[]> footprint(AttackFrame frame, AABB box) {
        Vec3 f = frame.forward(), r = frame.right(), o = frame.origin();
        double[][] corners = {{box.minX, box.minZ}, {box.maxX, box.minZ}, {box.maxX, box.maxZ}, {box.minX, box.maxZ}};
        List<double[]> out = new ArrayList<>();
        for (double[] c : corners) {
            // Each corner's offset is projected on forward and right; as these are horizontal unit
            // vectors at right angles, the quad keeps its shape and stays convex.
            double dx = c[0] - o.x, dz = c[1] - o.z;
            out.add(new double[] {dx * f.x + dz * f.z, dx * r.x + dz * r.z});
        }
        return out;
    }

    /**
     * Whether a convex polygon reaches into the ring sector between {@code lo} and {@code hi} degrees
     * (at most 180 apart, measured from the first axis towards the second) and the two radii.
     */
    private static boolean sectorHits(List<double[]> polygon, double lo, double hi, double inner, double reach) {
        double l = Math.toRadians(lo), h = Math.toRadians(hi), mid = (l + h) / 2.0;
        // The first cut keeps points at angle lo or more within half a turn of it, the second
        // those at hi or less; together they form the wedge when it is at most 180 wide.
        List<double[]> part = clip(polygon, -Math.sin(l), Math.cos(l), 0.0);
        part = clip(part, Math.sin(h), -Math.cos(h), 0.0);
        // The bisector keeps a thin wedge from also taking in the ray behind the origin.
        part = clip(part, Math.cos(mid), Math.sin(mid), 0.0);
        if (part.isEmpty()) {
            return false;
        }
        // On a convex polygon the farthest point is a vertex, so far is taken over vertices only;
        // near is taken over whole edges.
        double far = 0.0, near = Double.MAX_VALUE;
        boolean allLeft = true, allRight = true;
        for (int i = 0; i < part.size(); i++) {
            double[] p = part.get(i), q = part.get((i + 1) % part.size());
            far = Math.max(far, Math.hypot(p[0], p[1]));
            near = Math.min(near, segmentDistance(p, q));
            // The edge's cross product with the vector to the origin; its sign tells which side of
            // the edge the origin lies on.
            double cross = (q[0] - p[0]) * -p[1] - (q[1] - p[1]) * -p[0];
            allLeft &= cross >= 0.0;
            allRight &= cross <= 0.0;
        }
        if (allLeft || allRight) {
            near = 0.0; // the origin lies inside the part
        }
        // The part is connected, so every distance between near and far is taken by some point of it.
        return near <= reach && far >= inner;
    }

    /** Distance from the origin to the segment p-q. */
    private static double segmentDistance(double[] p, double[] q) {
        double dx = q[0] - p[0], dy = q[1] - p[1];
        double len = dx * dx + dy * dy;
        // The origin is projected onto the line and the parameter clamped to the segment; a
        // zero-length edge uses p. E.g. p (1,-1) and q (1,1) give t 0.5 and distance 1.
        double t = len == 0.0 ? 0.0 : Mth.clamp(-(p[0] * dx + p[1] * dy) / len, 0.0, 1.0);
        return Math.hypot(p[0] + dx * t, p[1] + dy * t);
    }

    /** Keeps the part of a convex polygon where {@code nx * x + ny * y >= c}. */
    private static List<double[]> clip(List<double[]> polygon, double nx, double ny, double c) {
        // One pass of clipping against a half-plane: each vertex on the kept side is copied, and
        // each edge that crosses the line adds its crossing point, so a convex polygon stays
        // convex and in order. Points on the line count as kept, and an empty polygon stays empty.
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < polygon.size(); i++) {
            double[] p = polygon.get(i), q = polygon.get((i + 1) % polygon.size());
            double dp = nx * p[0] + ny * p[1] - c, dq = nx * q[0] + ny * q[1] - c;
            if (dp >= 0.0) {
                out.add(p);
            }
            if ((dp >= 0.0) != (dq >= 0.0)) {
                // The signs of dp and dq differ here, so dp - dq is never zero and t lies within
                // 0..1.
                double t = dp / (dp - dq);
                out.add(new double[] {p[0] + (q[0] - p[0]) * t, p[1] + (q[1] - p[1]) * t});
            }
        }
        return out;
    }
}
