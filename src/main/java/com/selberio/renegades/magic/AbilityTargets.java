package com.selberio.renegades.magic;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds the living entities a shape covers. Callers layer their own filter (hostility,
 * faction, force) on top rather than baking one in.
 *
 * <p>An entity behind solid cover is not in the list. The line of sight is taken from a
 * point just above the origin to the entity's box centre.
 */
public final class AbilityTargets {

    private AbilityTargets() {}

    /** Entities of {@code filter} inside {@code shape}, unobstructed from {@code origin}. */
    public static List<LivingEntity> within(ServerLevel level, AreaShape shape, Vec3 origin,
            float casterYaw, double height, Predicate<LivingEntity> filter) {
        double extent = shape.extent();
        // The box reaches half a block below the origin and up to the full height, then widens one
        // block on X and Z. This catches entities whose box only pokes past the edge;
        // shape.contains makes the exact decision.
        AABB search = new AABB(origin.x - extent, origin.y - 0.5, origin.z - extent,
                origin.x + extent, origin.y + height, origin.z + extent)
                .inflate(1.0, 0.0, 1.0);
        // The eye rises half the height, capped at one block: height 3 puts it 1.0 up, height 1
        // puts it 0.5 up.
        Vec3 eye = origin.add(0.0, Math.min(1.0, height * 0.5), 0.0);
        // The clip only runs for entities that pass both the filter and the shape test. Any
        // collider block between the eye and the box centre drops the entity; fluids never block.
        return level.getEntitiesOfClass(LivingEntity.class, search, entity ->
                filter.test(entity)
                        && shape.contains(origin, casterYaw, entity.getBoundingBox(), height)
                        && level.clip(new ClipContext(eye, entity.getBoundingBox().getCenter(),
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType()
                                == HitResult.Type.MISS);
    }

    /** The entities {@code caster} may harm inside {@code shape}. */
    public static List<LivingEntity> harmable(ServerLevel level, LivingEntity caster,
            AreaShape shape, Vec3 origin, float casterYaw, double height) {
        return within(level, shape, origin, casterYaw, height,
                target -> Relations.canHarm(caster, target));
    }
}
