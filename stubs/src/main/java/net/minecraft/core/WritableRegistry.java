// Stand-in for Minecraft 1.21.1's net.minecraft.core.WritableRegistry.
// The game's register also takes a RegistrationInfo (known pack, lifecycle); nothing here uses it, so it is left out.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    boolean isEmpty();
}
