// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState (full solid cube or nothing).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final boolean hasCollision;
    private final boolean isAir;

    public BlockState(Block owner, boolean hasCollision, boolean isAir) {
        this.owner = owner;
        this.hasCollision = hasCollision;
        this.isAir = isAir;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return isAir;
    }

    /**
     * This follows collision, whereas Minecraft uses the state's solidity.
     */
    public boolean blocksMotion() {
        return hasCollision;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Every colliding block here is a full cube, so each of its faces is sturdy. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return hasCollision;
    }

    /**
     * Always empty here; Minecraft returns the state's own fluid, such as water.
     */
    public FluidState getFluidState() {
        return Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public String toString() {
        return "Block{" + owner + "}";
    }
}
