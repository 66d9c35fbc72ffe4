package com.selberio.renegades.magic;

import com.selberio.renegades.combat.ActionContext;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Where a spell was aimed, resolved from an {@link ActionContext} into the things
 * spells actually read: an entity, a position and a direction.
 */
public record CastTarget(@Nullable LivingEntity entity, Vec3 position, float yaw) {

    /** Resolve a commit from its {@link ActionContext}. Falls back to the committed origin. */
    public static CastTarget of(ActionContext context) {
        LivingEntity entity = context.target();
        // The position comes from the committed target position first, then the target entity's
        // feet, then the committed origin.
        Vec3 position = context.committedTargetPos() != null ? context.committedTargetPos()
                : entity != null ? entity.position() : context.committedOrigin();
        // Yaw follows the committed forward direction, not the line towards the resolved position.
        return new CastTarget(entity, position, yawOf(context.committedForward()));
    }

    /** Aim straight at an entity. */
    public static CastTarget at(LivingEntity caster, LivingEntity target) {
        // Yaw is taken between the two entities' feet positions.
        return new CastTarget(target, target.position(),
                yawOf(target.position().subtract(caster.position())));
    }

    /** Aim at a point — a teleport destination, the far end of a beam. */
    public static CastTarget at(LivingEntity caster, Vec3 position) {
        return new CastTarget(null, position, yawOf(position.subtract(caster.position())));
    }

    /** Vanilla's yaw convention: 0 is +Z, 90 is -X. */
    public static float yawOf(Vec3 direction) {
        // A direction with no horizontal length, such as straight up or down, has no meaningful
        // yaw, so it falls back to 0 (+Z).
        if (direction.horizontalDistanceSqr() < 1.0e-8) {
            return 0.0f;
        }
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }
}
