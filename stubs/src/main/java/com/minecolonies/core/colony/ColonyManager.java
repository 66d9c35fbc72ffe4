// Stand-in for MineColonies (1.21.1)'s com.minecolonies.core.colony.ColonyManager.
package com.minecolonies.core.colony;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The colonies; each claims the chunks that reach within its radius (in blocks, on x and z) of its town hall. */
public final class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();

    private final List<Colony> colonies = new CopyOnWriteArrayList<>();

    private ColonyManager() {
    }

    /** Host hook: founds a colony with its town hall at {@code center}, claiming {@code radius} blocks around it. */
    public void createColony(Level level, BlockPos center, int radius) {
        colonies.add(new Colony(level.dimension(), (center.getX() - radius) >> 4, (center.getZ() - radius) >> 4,
                (center.getX() + radius) >> 4, (center.getZ() + radius) >> 4));
    }

    @Override
    public boolean isCoordinateInAnyColony(Level level, BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (Colony colony : colonies) {
            if (colony.dimension().equals(level.dimension())
                    && chunkX >= colony.minChunkX() && chunkX <= colony.maxChunkX()
                    && chunkZ >= colony.minChunkZ() && chunkZ <= colony.maxChunkZ()) {
                return true;
            }
        }
        return false;
    }

    private record Colony(ResourceKey<Level> dimension, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
    }
}
