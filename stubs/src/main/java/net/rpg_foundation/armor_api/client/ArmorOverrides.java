// Stand-in for the RPG armor API (1.21.1)'s net.rpg_foundation.armor_api.client.ArmorOverrides.
package net.rpg_foundation.armor_api.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Whether the API takes over drawing a stack, by rules registered per item. */
public final class ArmorOverrides {
    private static final Map<Item, Predicate<ItemStack>> RULES = new ConcurrentHashMap<>();

    private final boolean takesOver;

    private ArmorOverrides(boolean takesOver) {
        this.takesOver = takesOver;
    }

    /** Registers a rule: stacks of {@code item} that match it are drawn by the API. */
    public static void register(Item item, Predicate<ItemStack> rule) {
        RULES.put(item, rule);
    }

    public static ArmorOverrides of(ItemStack stack) {
        Predicate<ItemStack> rule = RULES.get(stack.getItem());
        return new ArmorOverrides(rule != null && rule.test(stack));
    }

    public boolean takesOver() {
        return takesOver;
    }
}
