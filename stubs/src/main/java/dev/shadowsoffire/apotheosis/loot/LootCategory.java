// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.loot.LootCategory.
package dev.shadowsoffire.apotheosis.loot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A kind of item that can take affixes (e.g. swords, bows, helmets), with the affixes it can roll. */
public final class LootCategory {
    public static final LootCategory NONE = new LootCategory("none", stack -> false, List.of());

    private static final List<LootCategory> CATEGORIES = new CopyOnWriteArrayList<>();

    private final String name;
    private final Predicate<ItemStack> validator;
    private final List<ResourceLocation> affixes;

    public LootCategory(String name, Predicate<ItemStack> validator, List<ResourceLocation> affixes) {
        this.name = name;
        this.validator = validator;
        this.affixes = List.copyOf(affixes);
    }

    /** Host hook: adds a category; the first registered category that accepts an item is its category. */
    public static LootCategory register(LootCategory category) {
        CATEGORIES.add(category);
        return category;
    }

    public static LootCategory forItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return NONE;
        }
        for (LootCategory category : CATEGORIES) {
            if (category.validator.test(stack)) {
                return category;
            }
        }
        return NONE;
    }

    public boolean isNone() {
        return this == NONE;
    }

    List<ResourceLocation> affixes() {
        return affixes;
    }

    @Override
    public String toString() {
        return "LootCategory[" + name + "]";
    }
}
