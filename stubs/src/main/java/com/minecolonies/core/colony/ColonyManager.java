// Stand-in for MineColonies (1.21.1)'s com.minecolonies.core.colony.ColonyManager.
package com.minecolonies.core.colony;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The colonies; each claims the chunks within {@link #CLAIM_RADIUS} chunks of its town hall's chunk. */
public final class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();
    public static final int CLAIM_RADIUS = 4;

    private final List<Colony> colonies = new CopyOnWriteArrayList<>();

    private ColonyManager() {
    }

    /** Host hook: founds a colony with its town hall at {@code center}. */
    public void createColony(Level level, BlockPos center) {
        colonies.add(new Colony(level.dimension(), center.getX() >> 4, center.getZ() >> 4));
    }

    @Override
    public boolean isCoordinateInAnyColony(Level level, BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (Colony colony : colonies) {
            if (colony.dimension().equals(level.dimension())
                    && Math.abs(chunkX - colony.chunkX()) <= CLAIM_RADIUS
                    && Math.abs(chunkZ - colony.chunkZ()) <= CLAIM_RADIUS) {
                return true;
            }
        }
        return false;
    }

    private record Colony(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
    }
}
