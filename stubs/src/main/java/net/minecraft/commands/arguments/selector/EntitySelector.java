// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.selector.EntitySelector.
// The game's selector holds the many @-options; this one holds the three target forms the stand-in
// EntityArgument reads, so its constructor differs from the game's.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Finds the target in the source's level: the nearest player, the entity with a number, or the nearest of a type. */
public class EntitySelector {
    private final boolean nearestPlayer;
    private final int entityId;
    @Nullable
    private final EntityType<?> type;

    /** @param entityId the entity's number, or -1 when the target is not given by number */
    public EntitySelector(boolean nearestPlayer, int entityId, @Nullable EntityType<?> type) {
        this.nearestPlayer = nearestPlayer;
        this.entityId = entityId;
        this.type = type;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        Vec3 origin = source.getPosition();
        Entity found = null;
        Iterable<Entity> entities = source.getLevel().getAllEntities();
        for (Entity entity : entities) {
            boolean matches = nearestPlayer ? entity instanceof Player
                    : entityId >= 0 ? entity.getId() == entityId
                    : entity.getType() == type;
            if (matches && (found == null || entity.distanceToSqr(origin) < found.distanceToSqr(origin))) {
                found = entity;
            }
        }
        if (found == null) {
            throw EntityArgument.NO_ENTITIES_FOUND.create();
        }
        return found;
    }
}
