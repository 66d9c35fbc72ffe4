package com.selberio.renegades.combat;

/** The phase of an attack swing. */
public enum AttackPhase {
    /**
     * The constants are declared in swing order, ending at FINISHED.
     */
    WINDUP,
    ACTIVE,
    RECOVERY,
    FINISHED
}
