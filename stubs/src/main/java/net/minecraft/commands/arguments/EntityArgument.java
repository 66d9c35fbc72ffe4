// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.EntityArgument (one entity, no suggestions).
// The game's selector syntax (@e[...], player names, UUIDs) is not read; the host's targets are
// {@code @p}, an entity's number, or an entity type id (the nearest entity of that type).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A target that names one entity. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    /** The game's selector parser has its own errors for these. */
    private static final SimpleCommandExceptionType ERROR_INVALID_TARGET =
            new SimpleCommandExceptionType(new LiteralMessage("Expected @p, an entity number or an entity type"));

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String token = reader.getString().substring(start, reader.getCursor());
        if (token.equals("@p")) {
            return new EntitySelector(true, -1, null);
        }
        if (!token.isEmpty() && token.chars().allMatch(Character::isDigit)) {
            try {
                return new EntitySelector(false, Integer.parseInt(token), null);
            } catch (NumberFormatException ignored) {
                // too long for an entity number: reported below
            }
        }
        ResourceLocation id = token.startsWith("@") ? null : ResourceLocation.tryParse(token);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        if (type == null) {
            reader.setCursor(start);
            throw ERROR_INVALID_TARGET.createWithContext(reader);
        }
        return new EntitySelector(false, -1, type);
    }
}
