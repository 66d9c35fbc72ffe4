// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TraceableEntity.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface TraceableEntity {
    @Nullable
    Entity getOwner();
}
