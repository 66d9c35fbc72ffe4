package com.selberio.renegades.combat;

/**
 * How strongly a body's facing follows its target, as a turn budget in degrees per tick.
 */
public enum TrackingMode {

    /**
     * FULL turns over four times as fast as REDUCED.
     */
    FULL(20.0f),

    REDUCED(4.5f),

    MINIMAL(1.2f),

    /** No turning at all. */
    LOCKED(0.0f);

    private final float degreesPerTick;

    TrackingMode(float degreesPerTick) {
        this.degreesPerTick = degreesPerTick;
    }

    public float degreesPerTick() {
        return degreesPerTick;
    }
}
