package com.selberio.renegades.equipment;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One gear slot: a uniform random pick from a list of {@link Option}s (items
 * or tags). Every option carries its own {@link Enchanting}.
 */
public record ItemChoice(List<ItemChoice.Option> options) {

    /** Picks one option at random and applies its enchanting to the stack. */
    public ItemStack pick(RandomSource random, RegistryAccess registries) {
        // Options are equally likely whatever a tag's size. An item plus a four-item tag gives the
        // item a 1-in-2 chance. There must be at least one option.
        Option option = options.get(random.nextInt(options.size()));
        return option.enchanting().apply(option.pick(random), random, registries);
    }

    /** Whether a stack is one of this choice's items or a member of one of its tags. */
    public boolean matches(ItemStack stack) {
        for (Option option : options) {
            // Option is sealed to these two records, so anything that is not an ItemOption is a
            // TagOption.
            boolean same = option instanceof ItemOption item
                    ? stack.is(item.item())
                    : stack.is(((TagOption) option).tag());
            if (same) {
                return true;
            }
        }
        return false;
    }

    /** A single resolvable item source: one item or one tag. */
    public sealed interface Option permits ItemOption, TagOption {
        ItemStack pick(RandomSource random);

        Enchanting enchanting();

        /** Copy carrying {@code enchanting} instead. */
        Option withEnchanting(Enchanting enchanting);
    }

    /** A single fixed item. */
    public record ItemOption(Item item, Enchanting enchanting) implements Option {
        @Override
        public ItemStack pick(RandomSource random) {
            return new ItemStack(item);
        }

        @Override
        public Option withEnchanting(Enchanting enchanting) {
            return new ItemOption(item, enchanting);
        }

        @Override
        public String toString() {
            return BuiltInRegistries.ITEM.getKey(item) + (enchanting.isNone() ? "" : " " + enchanting);
        }
    }

    /** An item tag; a random member is picked via the registry tag set. */
    public record TagOption(TagKey<Item> tag, Enchanting enchanting) implements Option {
        @Override
        public ItemStack pick(RandomSource random) {
            List<Holder<Item>> items = items();
            if (items.isEmpty()) {
                // An unknown or empty tag yields an empty stack, leaving the slot empty.
                return ItemStack.EMPTY;
            }
            return new ItemStack(items.get(random.nextInt(items.size())));
        }

        @Override
        public Option withEnchanting(Enchanting enchanting) {
            return new TagOption(tag, enchanting);
        }

        /** Whether the tag is unknown or has no items. */
        public boolean isEmpty() {
            return items().isEmpty();
        }

        private List<Holder<Item>> items() {
            // Looked up on every call, so it follows the tag's current contents. An unbound tag
            // gives an empty list.
            return BuiltInRegistries.ITEM.getTag(tag).map(set -> set.stream().toList()).orElse(List.of());
        }

        @Override
        public String toString() {
            return "#" + tag.location() + (enchanting.isNone() ? "" : " " + enchanting);
        }
    }

    @Override
    public String toString() {
        // A single option prints bare; several print in list form.
        return options.size() == 1 ? options.getFirst().toString() : options.toString();
    }
}
