/*
 * Chooses which axes hits and pointAt measure swing angles in.
 */
package com.selberio.renegades.combat.geometry;

/** The plane a swing travels in: a level sweep, or an overhead swing in the vertical plane of the facing. */
public enum AttackPlane {
    HORIZONTAL,
    VERTICAL
}
