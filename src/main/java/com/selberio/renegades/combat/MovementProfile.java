package com.selberio.renegades.combat;

/**
 * A named locomotion feel: how a body accelerates, turns, brakes, and snaps to the ground.
 *
 * <p>Fields: {@code maxSpeed} (speed at full drive), {@code accel} and {@code arrest} (rates for gaining speed /
 * bleeding it off), {@code launchFloor} (minimum speed wanted at entry), {@code snap} (ground height correction rate),
 * and {@code turnDegrees + lateralAuthority} (movement-direction rotation budget + fraction of the move that may be
 * sideways).
 */
public record MovementProfile(
    double maxSpeed,
    double accel,
    double arrest,
    double launchFloor,
    double snap,
    float turnDegrees,
    double lateralAuthority
) {

    /** Slow to wind up, slow to turn. */
    public static final MovementProfile HEAVY_ADVANCE = new MovementProfile(0.24, 0.13, 0.55, 0.02, 0.03, 7.0F, 0.30);

    /** A faster, harder variant of HEAVY_ADVANCE. */
    public static final MovementProfile HEAVY_DESPERATE = new MovementProfile(0.29, 0.20, 0.62, 0.03, 0.03, 9.0F, 0.38);

    /**
     * Quicker to accelerate and steer than the heavy profiles: 11 degrees and 0.55 lateral.
     */
    public static final MovementProfile RELENTLESS = new MovementProfile(0.27, 0.22, 0.62, 0.03, 0.028, 11.0F, 0.55);

    /**
     * Beats RELENTLESS on speed, accel, arrest and turn, but has less lateral authority (0.45 vs
     * 0.55).
     */
    public static final MovementProfile CONDEMN = new MovementProfile(0.36, 0.28, 0.66, 0.04, 0.028, 12.0F, 0.45);

    /** Fast acceleration, full lateral authority and the highest turn rate. */
    public static final MovementProfile AGILE_ORBIT = new MovementProfile(0.25, 0.34, 0.70, 0.04, 0.025, 16.0F, 1.0);

    /** A faster sprint with high lateral authority. */
    public static final MovementProfile AGILE_BURST = new MovementProfile(0.42, 0.45, 0.75, 0.06, 0.025, 13.0F, 0.85);

    /**
     * Low top speed, but turns quickly and can move mostly sideways.
     */
    public static final MovementProfile DISCIPLINED = new MovementProfile(0.18, 0.26, 0.72, 0.03, 0.03, 14.0F, 0.8);

    /**
     * Highest arrest and snap of the moving profiles, with narrow lateral authority.
     */
    public static final MovementProfile TACTICAL_SPRINT = new MovementProfile(0.38, 0.30, 0.80, 0.05, 0.035, 10.0F, 0.4);

    /**
     * Near AGILE_ORBIT, but slower to accelerate and slightly less lateral.
     */
    public static final MovementProfile ELASTIC = new MovementProfile(0.22, 0.30, 0.68, 0.035, 0.026, 15.0F, 0.95);

    /** Very low speed with full lateral authority. */
    public static final MovementProfile CASTING_DRIFT = new MovementProfile(0.09, 0.22, 0.70, 0.02, 0.02, 9.0F, 1.0);

    /** Zero speed goal with a strong arrest. */
    public static final MovementProfile HARD_STOP = new MovementProfile(0.0, 0.5, 0.85, 0.05, 0.045, 10.0F, 0.0);

    /** The same feel with a different maximum speed. */
    public MovementProfile withMaxSpeed(double speed) {
        return new MovementProfile(speed, accel, arrest, launchFloor, snap, turnDegrees, lateralAuthority);
    }

    /** Urgent variant: speed, turn rate, accel, arrest and launch floor scaled (rates capped at 1). */
    public MovementProfile urgent(double speedScale, double accelScale, float turnScale) {
        // Only accel and arrest are capped. Launch floor follows accelScale, and snap and lateral
        // stay fixed. HEAVY_ADVANCE.urgent(1.5, 2.0, 1.5) gives speed 0.36, accel 0.26, arrest
        // 1.0, floor 0.04 and turn 10.5.
        return new MovementProfile(
            maxSpeed * speedScale,
            Math.min(1.0, accel * accelScale),
            Math.min(1.0, arrest * accelScale),
            launchFloor * accelScale,
            snap,
            turnDegrees * turnScale,
            lateralAuthority
        );
    }
}
