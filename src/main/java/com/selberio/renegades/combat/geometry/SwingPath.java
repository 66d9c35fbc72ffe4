/*
 * Describes a swing as start and end angles plus a timing curve; AttackGeometry reads angleAt for
 * wedges and the start angle alone for lanes.
 */
package com.selberio.renegades.combat.geometry;

/**
 * The angles a swing travels through, in degrees from the facing: in the horizontal plane positive is
 * the attacker's right, in the vertical plane positive is up.
 */
public record SwingPath(AttackPlane plane, float startDegrees, float endDegrees, SwingDynamics dynamics) {

    /** A level swing from the right side over to the left, {@code arc} degrees wide around the facing. */
    public static SwingPath rightToLeft(float arc) {
        // The start is half the arc to the right and the end half to the left; e.g. 90 runs from
        // 45 to -45.
        return new SwingPath(AttackPlane.HORIZONTAL, arc / 2.0f, -arc / 2.0f, SwingDynamics.LINEAR);
    }

    /** A level swing from the left side over to the right. */
    public static SwingPath leftToRight(float arc) {
        return new SwingPath(AttackPlane.HORIZONTAL, -arc / 2.0f, arc / 2.0f, SwingDynamics.LINEAR);
    }

    /** A swing from high to low, {@code arc} degrees around the facing, in the given plane. */
    public static SwingPath overhead(float arc, AttackPlane plane) {
        // A positive start is up in the vertical plane, so 120 runs from 60 up to 60 down.
        return new SwingPath(plane, arc / 2.0f, -arc / 2.0f, SwingDynamics.LINEAR);
    }

    /** A straight thrust, turned {@code angle} degrees from the facing. */
    public static SwingPath lane(float angle) {
        // Start equals end, so angleAt gives the same angle at every progress.
        return new SwingPath(AttackPlane.HORIZONTAL, angle, angle, SwingDynamics.LINEAR);
    }

    public SwingPath withDynamics(SwingDynamics dynamics) {
        return new SwingPath(plane, startDegrees, endDegrees, dynamics);
    }

    /** The angle reached at the given progress (0..1) of the active phase. */
    public float angleAt(float progress) {
        // E.g. 45 to -45 at progress 0.5 gives 0 when linear and 22.5 when forceful.
        return startDegrees + (endDegrees - startDegrees) * dynamics.apply(progress);
    }
}
