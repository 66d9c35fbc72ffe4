package com.selberio.renegades.equipment;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

/**
 * The parameters {@link EquipmentConditions} match against.
 *
 * @param dimension key of the level the mob is in
 * @param pos       block position of the mob (x/z feed the distance)
 * @param distance  horizontal distance from the overworld spawn point, in blocks
 * @param level     the mob's level, if one is known
 */
public record SpawnContext(ResourceLocation dimension, BlockPos pos, double distance, OptionalInt level) {

    public static SpawnContext of(Mob mob, ServerLevel level, OptionalInt mobLevel) {
        return at(level, mob.blockPosition(), mobLevel);
    }

    public static SpawnContext at(ServerLevel level, BlockPos pos, OptionalInt mobLevel) {
        // Distance is always measured from the overworld spawn, even in other dimensions, and
        // height is ignored.
        BlockPos worldSpawn = level.getServer().overworld().getSharedSpawnPos();
        double dx = pos.getX() - worldSpawn.getX();
        double dz = pos.getZ() - worldSpawn.getZ();
        // Horizontal distance: with the mob at x 300, z 400 and spawn at 0, 0, the distance is
        // 500.
        return new SpawnContext(level.dimension().location(), pos, Math.sqrt(dx * dx + dz * dz), mobLevel);
    }

    /** One-line summary of this context's match inputs, for debug logging. */
    public String describe() {
        return "dimension=" + dimension
                + ", distance=" + Math.round(distance)
                + ", y=" + pos.getY()
                + ", level=" + (level.isPresent() ? level.getAsInt() : "none");
    }
}
