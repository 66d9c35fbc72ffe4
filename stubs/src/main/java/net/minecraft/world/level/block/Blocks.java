// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: air, the flat world's ground, and the blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollission().air());
    public static final Block GRASS_BLOCK = new Block(BlockBehaviour.Properties.of());
    public static final Block COARSE_DIRT = new Block(BlockBehaviour.Properties.of());

    private Blocks() {
    }
}
