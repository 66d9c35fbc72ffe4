// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.SpawnPlacementTypes.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    /** Sturdy ground below, and an empty (no collision, no fluid) block at the feet and above. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        if (type == null) {
            return false;
        }
        BlockPos below = pos.below();
        // Minecraft also checks the world border and asks the block below for isValidSpawn here;
        // this stub only tests for a sturdy top face.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }
        return isValidEmptySpawnBlock(level, pos) && isValidEmptySpawnBlock(level, pos.above());
    };

    private static boolean isValidEmptySpawnBlock(LevelReader level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }
}
