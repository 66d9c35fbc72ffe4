// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape: a shape made of boxes in block-local space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Shared unmodifiable list here; the game builds a new list each call.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }
}
