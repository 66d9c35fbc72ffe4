// Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/** A set of registries found by their registry key. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
        return registries().map(RegistryEntry::key);
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    /** All registries held by the root registry of registries, e.g. BuiltInRegistries.REGISTRY. */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<Registry<T>> root = (Registry<Registry<T>>) registries;
                return root.getOptional((ResourceKey<Registry<T>>) key);
            }

            @Override
            public Stream<RegistryEntry<?>> registries() {
                return registries.entrySet().stream().map(entry -> RegistryEntry.fromMapEntry(entry));
            }
        };
    }

    /** Freezes every registry held here and answers an immutable access over them. */
    default Frozen freeze() {
        class FrozenAccess extends ImmutableRegistryAccess implements Frozen {
            FrozenAccess(Stream<RegistryEntry<?>> entries) {
                super(entries);
            }
        }
        return new FrozenAccess(registries().map(RegistryEntry::freeze));
    }

    interface Frozen extends RegistryAccess {
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        @SuppressWarnings("unchecked")
        private static <T, R extends Registry<? extends T>> RegistryEntry<T> fromMapEntry(
                Map.Entry<? extends ResourceKey<? extends Registry<?>>, R> entry) {
            return fromUntyped(entry.getKey(), entry.getValue());
        }

        @SuppressWarnings("unchecked")
        private static <T> RegistryEntry<T> fromUntyped(ResourceKey<? extends Registry<?>> key, Registry<?> value) {
            return new RegistryEntry<>((ResourceKey<? extends Registry<T>>) key, (Registry<T>) value);
        }

        private RegistryEntry<T> freeze() {
            return new RegistryEntry<>(key, value.freeze());
        }
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries;

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            // A duplicate registry key silently replaces the earlier registry here. The game
            // collects these into a Guava ImmutableMap, which throws IllegalArgumentException on a
            // duplicate key.
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
            registries.forEach(registry -> map.put(registry.key(), registry));
            this.registries = map;
        }

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        public ImmutableRegistryAccess(Stream<RegistryEntry<?>> entries) {
            // As with the list constructor, a repeated key keeps the last registry here, where the
            // game's ImmutableMap collection throws.
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
            entries.forEach(entry -> map.put(entry.key(), entry.value()));
            this.registries = map;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable(registries.get(key)).map(registry -> (Registry<E>) registry);
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            return registries.entrySet().stream().map(entry -> RegistryEntry.fromUntyped(entry.getKey(), entry.getValue()));
        }
    }
}
