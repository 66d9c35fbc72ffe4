// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.CollisionGetter (block collisions only).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface CollisionGetter extends BlockGetter {
    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** Whether no block shape overlaps the box (the entity does not change that for these blocks). */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only block shapes count here; the game's noCollision also fails on colliding entities
        // and, given an entity, on the world border.
        int minX = Mth.floor(box.minX);
        int minY = Mth.floor(box.minY);
        int minZ = Mth.floor(box.minZ);
        int maxX = Mth.ceil(box.maxX);
        int maxY = Mth.ceil(box.maxY);
        int maxZ = Mth.ceil(box.maxZ);
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB shape : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (shape.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
