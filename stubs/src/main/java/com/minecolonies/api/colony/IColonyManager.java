// Stand-in for MineColonies (1.21.1)'s com.minecolonies.api.colony.IColonyManager.
package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Knows the colonies of all levels and which chunks they claim. */
public interface IColonyManager {
    static IColonyManager getInstance() {
        return ColonyManager.INSTANCE;
    }

    boolean isCoordinateInAnyColony(Level level, BlockPos pos);
}
