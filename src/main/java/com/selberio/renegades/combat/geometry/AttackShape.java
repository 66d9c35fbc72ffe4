/*
 * Chooses the wedge test or the lane test in AttackGeometry.
 */
package com.selberio.renegades.combat.geometry;

/** What a volume covers: an arc swept around the attacker, or a straight lane ahead of it. */
public enum AttackShape {
    SWEEP,
    THRUST_LANE
}
