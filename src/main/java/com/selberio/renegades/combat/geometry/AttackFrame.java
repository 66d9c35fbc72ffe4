package com.selberio.renegades.combat.geometry;

import net.minecraft.world.phys.Vec3;

/**
 * A snapshot of where an attack stands: the volume's origin at foot height and the horizontal unit
 * facing. A mirrored frame swaps the sides, so a right-to-left swing runs left to right.
 */
public record AttackFrame(Vec3 origin, Vec3 forward, boolean mirrored) {

    /** The horizontal unit vector to the right of the facing. */
    public Vec3 right() {
        // Minecraft's axes: facing +Z, the right hand points to -X.
        return mirrored ? new Vec3(forward.z, 0.0, -forward.x) : new Vec3(-forward.z, 0.0, forward.x);
    }
}
