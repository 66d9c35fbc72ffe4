// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents.
package net.minecraft.core.component;

import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The vanilla item data components that the mod and the stand-ins read or write. */
public final class DataComponents {
    /**
     * Each builder passes through unchanged, so these types have no codecs; in the game they are
     * persistent and network-synchronized, and max stack size accepts only 1 to 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", builder -> builder);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", builder -> builder);
    public static final DataComponentType<Integer> DAMAGE = register("damage", builder -> builder);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", builder -> builder);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", builder -> builder);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            register("attribute_modifiers", builder -> builder);
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", builder -> builder);
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES =
            register("charged_projectiles", builder -> builder);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
    }
}
