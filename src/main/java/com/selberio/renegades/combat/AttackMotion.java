/*
 * Attack movement styles, each fixing whether the attack drives the attacker's motion and whether
 * windup holds the attacker still; only MOBILE gives up movement, and only PRESSING and MOBILE are
 * not held during windup.
 */
package com.selberio.renegades.combat;

/** How an attack moves the attacker. */
public enum AttackMotion {
    PLANTED(true, true),
    PRESSING(true, false),
    MOBILE(false, false),
    COMMITTED_VECTOR(true, true),
    CROSS_THROUGH(true, true),
    RETREATING(true, true),
    SIDESTEP(true, true);

    private final boolean ownsMovement;
    private final boolean arrestsOnWindup;

    AttackMotion(boolean ownsMovement, boolean arrestsOnWindup) {
        this.ownsMovement = ownsMovement;
        this.arrestsOnWindup = arrestsOnWindup;
    }

    public boolean ownsMovement() { return ownsMovement; }

    /** Whether the attacker is held still during the windup. */
    public boolean arrestsOnWindup() { return arrestsOnWindup; }

    /**
     * PLANTED has the same flags as these four styles but is left out, so commitment cannot be
     * read from the flags.
     */
    public boolean isCommitted() {
        return this == COMMITTED_VECTOR || this == CROSS_THROUGH
                || this == RETREATING || this == SIDESTEP;
    }
}
