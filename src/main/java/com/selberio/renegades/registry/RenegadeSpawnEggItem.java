/*
 * Stops a spawn egg from spawning its mob when that renegade class is unavailable. Both use on a
 * block and use in the air first ask RenegadeClasses whether the egg's entity type is available,
 * and only then fall through to the normal spawn egg behavior. When it is not, the interaction
 * ends as consumed without spawning, and the server side shows the player the class's unavailable
 * message.
 */
package com.selberio.renegades.registry;

import com.selberio.renegades.entity.RenegadeClasses;

import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/**
 * Spawn egg that respects the class gates: for an unavailable class the use is consumed
 * without spawning and the reason is shown to the player.
 */
public class RenegadeSpawnEggItem extends DeferredSpawnEggItem {

    public RenegadeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type,
                                int backgroundColor, int highlightColor, Item.Properties props) {
        super(type, backgroundColor, highlightColor, props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // CONSUME rather than PASS marks the click as handled, so nothing spawns and this method
        // leaves the stack as it is.
        if (!available(context.getItemInHand(), context.getPlayer())) {
            return InteractionResult.CONSUME;
        }
        return super.useOn(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!available(stack, player)) {
            return InteractionResultHolder.consume(stack);
        }
        return super.use(level, player, hand);
    }

    /**
     * The check runs on both client and server, so the message is sent only from the server side;
     * a null player, which UseOnContext allows, still gets the check but no message.
     */
    private boolean available(ItemStack stack, Player player) {
        // The type is taken from this stack, so the gate judges the mob this particular egg would
        // spawn.
        EntityType<?> type = getType(stack);
        if (RenegadeClasses.isAvailable(type)) {
            return true;
        }
        if (player != null && !player.level().isClientSide()) {
            player.displayClientMessage(RenegadeClasses.unavailableMessage(type), false);
        }
        return false;
    }
}
