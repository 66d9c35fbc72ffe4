/*
 * Checks AttackGeometry.hits and bounds against a fixed attacker at the origin facing +Z. body
 * builds a player-sized box placed ahead and to the right, and hits tests the full swing. The
 * Sweep cases cover arc, reach, height, inner radius, a partial progress window and an overhead
 * swing. The Lane cases cover a straight thrust's length, width and height, and its bounding box.
 */
package com.selberio.renegades.combat.geometry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class AttackGeometryTest {
    /** Attacker at the origin facing +Z; its right hand points to -X. */
    private static final AttackFrame FRAME = new AttackFrame(Vec3.ZERO, new Vec3(0, 0, 1), false);

    /** A 0.6-wide, 1.8-tall body standing {@code ahead} blocks in front and {@code right} to the right, feet at {@code y}. */
    private static AABB body(double ahead, double right, double y) {
        // Right maps to -X in this frame, so body(1.0, 2.0, 0.0) is centred at x = -2, z = 1.
        double x = -right, z = ahead;
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    private static boolean hits(AttackVolume volume, AABB target) {
        // The progress window 0 to 1 is the whole swing.
        return AttackGeometry.hits(volume, FRAME, 0f, 1f, target, null);
    }

    @Nested
    class Sweep {
        /** 140 degrees from the right to the left, reach 3.2, 2.4 tall, nothing inside 1.0. */
        private final AttackVolume sweep = AttackVolume.sweep(SwingPath.rightToLeft(140f), 3.2, 2.4).withInnerRadius(1.0);

        @Test
        void hitsInsideItsArcReachAndHeight() {
            assertTrue(hits(sweep, body(2.0, 0.0, 0.0)));
            // A 140-degree arc reaches 70 degrees to each side. A body 1 ahead and 2 to the side
            // sits about 63 degrees off forward, so it is inside.
            assertTrue(hits(sweep, body(1.0, 2.0, 0.0)), "right side, inside the arc");
            assertTrue(hits(sweep, body(1.0, -2.0, 0.0)), "left side, inside the arc");
            // The box's near face is at 3.0, within the 3.2 reach. Its feet at 1.5 are below the
            // 2.4 top, so it overlaps the volume.
            assertTrue(hits(sweep, body(3.3, 0.0, 1.5)), "box edge within reach, partly within height");
        }

        @Test
        void missesBehindBeyondReachAndInsideInnerRadius() {
            assertFalse(hits(sweep, body(-2.0, 0.0, 0.0)), "behind");
            // Centred about 101 degrees off forward and nearest corner about 95, so the whole box
            // is beyond the 70-degree half arc.
            assertFalse(hits(sweep, body(-0.5, 2.5, 0.0)), "right side but behind the arc's 70 degrees");
            assertFalse(hits(sweep, body(4.0, 0.0, 0.0)), "beyond the reach");
            // Feet at 2.5 are above the 2.4 top.
            assertFalse(hits(sweep, body(2.0, 0.0, 2.5)), "above the height");
            AttackVolume wideInner = AttackVolume.sweep(SwingPath.rightToLeft(140f), 3.2, 2.4).withInnerRadius(1.5);
            // The box's farthest corner is about 0.73 from the attacker, which is inside the 1.5
            // inner radius, so the whole body is in the dead zone.
            assertFalse(hits(wideInner, new AABB(-0.2, 0, 0.3, 0.2, 1.8, 0.7)), "inside the inner radius");
        }

        @Test
        void aProgressWindowCoversOnlyItsPartOfTheArc() {
            // Right to left: the first tenth of the swing is on the right.
            assertTrue(AttackGeometry.hits(sweep, FRAME, 0f, 0.1f, body(1.0, 2.2, 0.0), null));
            // Worked: the first tenth of 140 degrees runs from 70 to 56 degrees on the right. A
            // body 1 ahead and 2.2 right sits at about 66 degrees, inside that window. Its mirror
            // on the left is not.
            assertFalse(AttackGeometry.hits(sweep, FRAME, 0f, 0.1f, body(1.0, -2.2, 0.0), null));
        }

        @Test
        void anOverheadSwingHitsInFrontFromHighToLow() {
            AttackVolume slam = AttackVolume.sweep(SwingPath.overhead(70f, AttackPlane.VERTICAL), 4.0, 3.0);
            assertTrue(hits(slam, body(3.0, 0.0, 0.0)));
            // A vertical overhead swing only passes straight ahead, so a body 2 to the side
            // misses.
            assertFalse(hits(slam, body(3.0, 2.0, 0.0)), "beside the blade");
            assertFalse(hits(slam, body(-3.0, 0.0, 0.0)), "behind");
        }
    }

    @Nested
    class Lane {
        /** 3 long, 1.4 wide, 2.2 tall, centred at 1.1. */
        private final AttackVolume lane =
                new AttackVolume(AttackShape.THRUST_LANE, SwingPath.lane(0f), 3.0, 0.0, 1.4, 2.2, 0.0, 0.0, 1.1);

        @Test
        void hitsAlongItsLength() {
            assertTrue(hits(lane, body(0.5, 0.0, 0.0)));
            // The box's near face is at 2.9, inside the 3.0 length.
            assertTrue(hits(lane, body(3.2, 0.0, 0.0)), "box edge at the far end");
            // Half the 1.4 width is 0.7. This box reaches in to 0.6 from the centre line, so it
            // overlaps.
            assertTrue(hits(lane, body(1.5, 0.9, 0.0)), "box edge inside the width");
        }

        @Test
        void missesOutsideIt() {
            // The near face is at 3.2, beyond 3.0.
            assertFalse(hits(lane, body(3.5, 0.0, 0.0)), "beyond the end");
            assertFalse(hits(lane, body(-1.0, 0.0, 0.0)), "behind");
            // Its inner edge is 0.9 from the centre line, outside the 0.7 half width.
            assertFalse(hits(lane, body(1.5, 1.2, 0.0)), "beside the lane");
            // Height 2.2 centred at 1.1 spans 0 to 2.2, so feet at 2.5 are above it.
            assertFalse(hits(lane, body(1.5, 0.0, 2.5)), "above it");
        }

        @Test
        void boundsHoldTheWholeLane() {
            AABB box = AttackGeometry.bounds(lane, FRAME, null);
            // Covering z from 0 to 3 and x from -0.7 to 0.7 means the box holds the full length
            // and the full 1.4 width.
            assertTrue(box.minZ <= 0.0 && box.maxZ >= 3.0 && box.minX <= -0.7 && box.maxX >= 0.7);
        }
    }
}
