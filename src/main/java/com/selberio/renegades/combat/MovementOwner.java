package com.selberio.renegades.combat;

/**
 * Who currently holds a mob's movement, ordered from lowest to highest priority.
 */
public enum MovementOwner {
    /**
     * Declared lowest priority first; add new owners in priority order.
     */
    NAVIGATION,           // goal pathfinding
    COMBAT_STEERING,      // a pattern's continuous steering
    ATTACK_MOTION         // discrete launches such as leaps and charges
}
