// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Pose.
package net.minecraft.world.entity;

/**
 * Holds only eight poses, where Minecraft's enum also has others such as CROAKING, SITTING and
 * DIGGING.
 */
public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    LONG_JUMPING,
    DYING
}
