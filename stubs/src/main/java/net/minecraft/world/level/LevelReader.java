// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends CollisionGetter {
    /** The y just above the highest block the heightmap type counts at this column. */
    int getHeight(Heightmap.Types type, int x, int z);

    int getSkyDarken();

    Holder<Biome> getBiome(BlockPos pos);

    boolean isClientSide();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    default int getMinBuildHeight() {
        return dimensionType().minY();
    }

    default int getMaxBuildHeight() {
        return dimensionType().minY() + dimensionType().height();
    }

    /** Sky light is full above the ground and none below; nothing here emits block light. */
    default int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK || !dimensionType().hasSkyLight()) {
            return 0;
        }
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) ? 15 : 0;
    }

    default int getRawBrightness(BlockPos pos, int amount) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - amount);
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, getSkyDarken());
    }
}
