// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.EntityGetter.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }

    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, entity -> !entity.isSpectator());
    }

    /**
     * The nearest player within {@code distance} (any distance when negative); spectators never,
     * creative players only when {@code creativePlayers}.
     */
    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            // Here a true flag lets creative players in; in the game a true flag leaves creative
            // players out instead, and dead players are not skipped.
            if (player.isSpectator() || !player.isAlive() || !creativePlayers && player.isCreative()) {
                continue;
            }
            double dist = player.distanceToSqr(new Vec3(x, y, z));
            if ((distance < 0.0 || dist < distance * distance) && (best == -1.0 || dist < best)) {
                best = dist;
                nearest = player;
            }
        }
        return nearest;
    }
}
