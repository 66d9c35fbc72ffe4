/*
 * Shapes the timing of angles for SwingPath.angleAt.
 */
package com.selberio.renegades.combat.geometry;

/** How a swing's progress through its arc follows the progress through the active phase. */
public enum SwingDynamics {
    /** Even speed over the whole arc. */
    LINEAR,
    /** Starts slow and accelerates into the end of the arc. */
    FORCEFUL;

    /** Maps the phase progress (0..1) to the progress along the arc (0..1). */
    public float apply(float t) {
        // Squaring keeps 0 and 1 fixed; t 0.5 gives 0.25.
        return this == FORCEFUL ? t * t : t;
    }
}
