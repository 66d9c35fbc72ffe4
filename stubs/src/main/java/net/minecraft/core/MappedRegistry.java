// Stand-in for Minecraft 1.21.1's net.minecraft.core.MappedRegistry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry kept in maps: key to holder, name to holder, value to holder, in registration order. */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
        }
        if (byLocation.containsKey(key.location())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        byId.add(holder);
        byLocation.put(key.location(), holder);
        byKey.put(key, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public boolean isEmpty() {
        return byKey.isEmpty();
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> key) {
        Holder.Reference<T> holder = byKey.get(key);
        return holder == null ? null : holder.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation name) {
        Holder.Reference<T> holder = byLocation.get(name);
        return holder == null ? null : holder.value();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // This stub builds a copy, so entries registered later do not show in the returned set;
        // the game returns a live view over its key map.
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        byKey.forEach((k, holder) -> entries.put(k, holder.value()));
        return Collections.unmodifiableSet(entries.entrySet());
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return byLocation.containsKey(name);
    }

    @Override
    public boolean containsKey(ResourceKey<T> key) {
        return byKey.containsKey(key);
    }

    @Override
    public int size() {
        return byKey.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) {
        return Optional.ofNullable(byLocation.get(location));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return byId.stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> key) {
        return Optional.ofNullable(tags.get(key));
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tagMap) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> tagsOfHolder = new IdentityHashMap<>();
        byId.forEach(holder -> tagsOfHolder.put(holder, new HashSet<>()));
        tagMap.forEach((tag, holders) -> {
            for (Holder<T> holder : holders) {
                if (!(holder instanceof Holder.Reference<T> reference) || byKey.get(reference.key()) != reference) {
                    throw new IllegalStateException("Can't create named set " + tag + " containing value " + holder
                            + " from outside registry " + this);
                }
                tagsOfHolder.get(reference).add(tag);
            }
        });
        Map<TagKey<T>, HolderSet.Named<T>> named = new LinkedHashMap<>();
        tagMap.forEach((tag, holders) -> {
            HolderSet.Named<T> set = new HolderSet.Named<>(tag);
            set.bind(holders);
            named.put(tag, set);
        });
        tags = named;
        tagsOfHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public void resetTags() {
        tags = new LinkedHashMap<>();
        byId.forEach(holder -> holder.bindTags(Set.of()));
    }

    @Override
    public Registry<T> freeze() {
        // This stub only sets the flag, while the game's freeze also checks that every holder has
        // its value bound and that no intrusive holders remain, and throws otherwise.
        frozen = true;
        return this;
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return getHolder(key);
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return getTag(tag);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return holders();
            }
        };
    }

    @Override
    public String toString() {
        // This stub's text lists the entry count and tag ids; the game's prints the key and the
        // registry's lifecycle instead.
        return "Registry[" + key + " (" + byKey.size() + " entries, tags " + tags.keySet().stream()
                .map(tag -> tag.location().toString()).collect(Collectors.joining(", ")) + ")]";
    }
}
