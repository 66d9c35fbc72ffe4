// Stand-in for Dynamic Difficulty (1.21.1)'s dev.muon.dynamic_difficulty.api.LevelingAPI.
package dev.muon.dynamic_difficulty.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/**
 * Mob levels. A mob's level grows with its horizontal distance from the world spawn: level 1
 * within {@link #BLOCKS_PER_LEVEL} blocks, one more for each further step, at most {@link #MAX_LEVEL}.
 */
public final class LevelingAPI {
    public static final int BLOCKS_PER_LEVEL = 64;
    public static final int MAX_LEVEL = 100;

    private static final Map<Mob, Integer> LEVELS = new WeakHashMap<>();

    private LevelingAPI() {
    }

    public static boolean canHaveLevel(Mob mob) {
        return mob.isAlive();
    }

    public static boolean hasLevel(Mob mob) {
        return LEVELS.containsKey(mob);
    }

    public static int calculateLevelForEntity(Mob mob) {
        BlockPos spawn = mob.level().getSharedSpawnPos();
        double dx = mob.getX() - (spawn.getX() + 0.5);
        double dz = mob.getZ() - (spawn.getZ() + 0.5);
        int level = 1 + (int) (Math.sqrt(dx * dx + dz * dz) / BLOCKS_PER_LEVEL);
        return Math.min(level, MAX_LEVEL);
    }

    public static void setAndUpdateLevel(Mob mob, int level) {
        if (level < 1) {
            throw new IllegalArgumentException("Mob level must be at least 1, got " + level);
        }
        LEVELS.put(mob, level);
    }

    public static int getLevel(Mob mob) {
        Integer level = LEVELS.get(mob);
        if (level == null) {
            throw new IllegalStateException(mob + " has no level");
        }
        return level;
    }
}
