// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.BlockGetter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** Walks the blocks along the segment and stops at the first shape the context sees. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ;
        Direction entered = facing(-delta.x, -delta.y, -delta.z);
        boolean first = true;
        // A zero-length clip still tests the start block here; the game returns a miss at once.
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            // Takes the first box crossed in list order; the game takes the nearest hit among all
            // boxes.
            for (AABB box : context.getBlockShape(getBlockState(pos), this, pos).toAabbs()) {
                AABB placed = box.move(x, y, z);
                if (placed.contains(from)) {
                    return new BlockHitResult(from, entered, pos, true);
                }
                var hit = placed.clip(from, to);
                if (hit.isPresent()) {
                    // The face comes from the last cell boundary crossed or the ray's main axis,
                    // not from the struck box side as in the game.
                    return new BlockHitResult(hit.get(), first ? facing(-delta.x, -delta.y, -delta.z) : entered, pos, false);
                }
            }
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) {
                break;
            }
            first = false;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
                entered = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
                entered = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
                entered = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, facing(-delta.x, -delta.y, -delta.z), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The direction closest to the given vector (along its largest component). */
    private static Direction facing(double dx, double dy, double dz) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        double az = Math.abs(dz);
        if (ay >= ax && ay >= az) {
            return dy > 0 ? Direction.UP : Direction.DOWN;
        }
        if (ax >= az) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
