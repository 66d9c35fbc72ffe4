// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType.
// The game's builder also takes the codecs that save and send a component; there is no saving or network here.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The type (and registry entry) of one kind of data an item stack can carry. */
public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        public DataComponentType<T> build() {
            return new SimpleType<>();
        }

        static class SimpleType<T> implements DataComponentType<T> {
            @Override
            public String toString() {
                ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                if (key == null) {
                    // The game's toString looks only in DATA_COMPONENT_TYPE, so an enchantment
                    // effect component type prints as [unregistered] there. This stub also finds
                    // its key.
                    key = BuiltInRegistries.ENCHANTMENT_EFFECT_COMPONENT_TYPE.getKey(this);
                }
                return key == null ? "[unregistered]" : key.toString();
            }
        }
    }
}
