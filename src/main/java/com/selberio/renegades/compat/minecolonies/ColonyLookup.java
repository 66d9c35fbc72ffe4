package com.selberio.renegades.compat.minecolonies;

import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Isolated MineColonies API access, the only class here that references {@code com.minecolonies.*}. It is
 * reached only through {@link MineColoniesCompat}'s guarded code path.
 */
final class ColonyLookup {

    private ColonyLookup() {
    }

    /**
     * Callers must check that MineColonies is installed first, or IColonyManager cannot be
     * resolved.
     */
    static boolean isInColony(Level level, BlockPos pos) {
        return IColonyManager.getInstance().isCoordinateInAnyColony(level, pos);
    }
}
