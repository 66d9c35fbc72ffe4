/*
 * Holds the sizes and offsets that AttackGeometry reads, with factories that stand a volume on the
 * feet by centring it at half its height.
 */
package com.selberio.renegades.combat.geometry;

/**
 * The space an attack covers, relative to the attacker's feet and facing. {@code range} is the reach of
 * a sweep or the far end of a lane, {@code innerRadius} the near limit of either, {@code width} the
 * breadth of a lane or of a vertical swing, {@code height} the vertical extent centred on
 * {@code offsetVertical} (a vertical swing pivots there). The two offsets move the origin forward and
 * to the right.
 */
public record AttackVolume(
        AttackShape shape,
        SwingPath path,
        double range,
        double innerRadius,
        double width,
        double height,
        double offsetForward,
        double offsetLateral,
        double offsetVertical) {

    /** Breadth of the blade across a vertical swing. */
    private static final double SWING_WIDTH = 1.0;

    /** An arc swept around the attacker, reaching {@code reach} and standing {@code height} tall from the feet. */
    public static AttackVolume sweep(SwingPath path, double reach, double height) {
        // A sweep starts at its pivot (inner radius 0) with a blade one block wide; e.g. height 2
        // centres the band at 1, covering the feet up to 2 above them.
        return new AttackVolume(AttackShape.SWEEP, path, reach, 0.0, SWING_WIDTH, height, 0.0, 0.0, height / 2.0);
    }

    /** A lane straight ahead, {@code length} long and {@code width} wide, standing {@code height} tall from the feet. */
    public static AttackVolume path(double length, double width, double height) {
        // A lane always points along the facing at path angle 0 and runs from the feet out to its
        // length.
        return new AttackVolume(AttackShape.THRUST_LANE, SwingPath.lane(0.0f), length, 0.0, width, height, 0.0, 0.0,
                height / 2.0);
    }

    /**
     * Copies every other component; targets nearer than the new inner radius are then missed.
     */
    public AttackVolume withInnerRadius(double innerRadius) {
        return new AttackVolume(shape, path, range, innerRadius, width, height, offsetForward, offsetLateral,
                offsetVertical);
    }
}
