package com.selberio.renegades.compat.minecolonies;

import com.selberio.renegades.config.RenegadesConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Optional MineColonies bridge: natural spawns can be denied inside a MineColonies colony.
 *
 * <p>Soft dependency. {@link ColonyLookup} is the only class that references {@code com.minecolonies.*};
 * it is reached only behind {@link #blocksNaturalSpawn}'s config and {@code isLoaded} checks.
 */
public final class MineColoniesCompat {

    public static final String MOD_ID = "minecolonies";

    private MineColoniesCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Whether natural spawns at {@code pos} should be denied by the MineColonies rule. The config switch is
     * consulted first, then whether MineColonies is installed, so the MineColonies API is only touched when both
     * hold.
     */
    public static boolean blocksNaturalSpawn(Level level, BlockPos pos) {
        // Order matters: the && short-circuits, so with the switch off or the mod absent
        // ColonyLookup never runs and no MineColonies class is loaded. Moving the lookup to the
        // front would break installs without MineColonies.
        return RenegadesConfig.NO_SPAWN_IN_COLONIES.get() && isLoaded() && ColonyLookup.isInColony(level, pos);
    }
}
