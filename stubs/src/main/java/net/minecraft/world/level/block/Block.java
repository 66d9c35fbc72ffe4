// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block (one state per block).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this, hasCollision, isAir);
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }
}
