package com.selberio.renegades.group;

import com.selberio.renegades.equipment.SpawnContext;
import com.selberio.renegades.level.RenegadeLevels;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;

/** The loaded group templates, and the groups left out because their leader is unavailable. */
public final class SpawnGroups {
    /**
     * Both maps are only ever replaced whole by set and never changed in place, so a reader sees
     * one complete snapshot or the next.
     */
    private static volatile Map<ResourceLocation, SpawnGroupTemplate> templates = Map.of();
    private static volatile Map<ResourceLocation, EntityType<?>> unavailable = Map.of();

    private SpawnGroups() {}

    /** Replaces the loaded templates and the left-out groups' leaders. */
    static void set(Map<ResourceLocation, SpawnGroupTemplate> loaded,
                    Map<ResourceLocation, EntityType<?>> leftOut) {
        // Map.copyOf makes immutable copies, so later changes to the caller's maps don't reach
        // these fields. It throws on a null key or value.
        templates = Map.copyOf(loaded);
        unavailable = Map.copyOf(leftOut);
    }

    /** The leader type of a left-out group, found by full id or by a path that matches exactly one group. */
    public static Optional<EntityType<?>> unavailableClass(ResourceLocation groupId) {
        EntityType<?> exact = unavailable.get(groupId);
        if (exact != null) {
            return Optional.of(exact);
        }
        // The path fallback only answers when it is unambiguous. If "a:x" and "b:x" are both left
        // out, a request for "c:x" finds two and returns empty.
        List<EntityType<?>> byPath = unavailable.entrySet().stream()
                .filter(entry -> entry.getKey().getPath().equals(groupId.getPath()))
                .map(Map.Entry::getValue)
                .toList();
        return byPath.size() == 1 ? Optional.of(byPath.getFirst()) : Optional.empty();
    }

    /**
     * This is a view of the current immutable snapshot; it can't be modified and won't follow a
     * later set.
     */
    public static Collection<SpawnGroupTemplate> all() {
        return templates.values();
    }

    /**
     * A loaded group found by full id or, failing that, by path — but only when that path resolves to exactly
     * one group.
     */
    public static Optional<SpawnGroupTemplate> find(ResourceLocation request) {
        SpawnGroupTemplate exact = templates.get(request);
        if (exact != null) {
            return Optional.of(exact);
        }
        // The same rule as unavailableClass: if two namespaces share the requested path, nothing
        // is returned rather than an arbitrary one.
        List<SpawnGroupTemplate> byPath = templates.values().stream()
                .filter(group -> group.id().getPath().equals(request.getPath()))
                .toList();
        return byPath.size() == 1 ? Optional.of(byPath.getFirst()) : Optional.empty();
    }

    /**
     * Picks one group to spawn behind {@code leader}: a group whose leader type matches and whose conditions
     * hold, chosen by weight.
     */
    @Nullable
    public static SpawnGroupTemplate pick(Mob leader, ServerLevel level) {
        // The leader's level is known only when a provider is installed and it can tell. Otherwise
        // conditions see an empty level.
        OptionalInt mobLevel = RenegadeLevels.provider()
                .map(provider -> provider.currentLevel(leader))
                .orElse(OptionalInt.empty());
        var context = SpawnContext.of(leader, level, mobLevel);
        List<SpawnGroupTemplate> matching = templates.values().stream()
                .filter(group -> group.leader() == leader.getType() && group.conditions().test(context))
                .toList();
        return pickWeighted(matching, leader.getRandom());
    }

    /**
     * Picks a group, by weight, whose {@linkplain #spawnBiomeTag leader-type spawn biome tag} contains the
     * biome at {@code pos} and whose conditions hold there.
     */
    @Nullable
    public static SpawnGroupTemplate pickForPosition(ServerLevel level, BlockPos pos, RandomSource random) {
        var biome = level.getBiome(pos);
        // There is no mob at a bare position, so the context carries no level.
        var context = SpawnContext.at(level, pos, OptionalInt.empty());
        List<SpawnGroupTemplate> matching = templates.values().stream()
                .filter(group -> biome.is(spawnBiomeTag(group.leader())) && group.conditions().test(context))
                .toList();
        return pickWeighted(matching, random);
    }

    /**
     * The biome tag naming where {@code leader} spawns: {@code renegades:spawns/<path>} for this mod's own
     * leaders, {@code renegades:spawns/<ns>/<path>} for any other namespace, so two namespaces sharing a path
     * never collide on the tag.
     */
    public static TagKey<Biome> spawnBiomeTag(EntityType<?> leader) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(leader);
        // Example: leader "renegades:x" gives tag "renegades:spawns/x", and leader
        // "minecraft:zombie" gives "renegades:spawns/minecraft/zombie".
        String sub = "renegades".equals(key.getNamespace()) ? key.getPath() : key.getNamespace() + "/" + key.getPath();
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("renegades", "spawns/" + sub));
    }

    @Nullable
    private static SpawnGroupTemplate pickWeighted(List<SpawnGroupTemplate> matching, RandomSource random) {
        // Returning null here avoids nextInt(0), which would throw.
        if (matching.isEmpty()) {
            return null;
        }
        // The roll falls in [0, total). Weights 3 and 1 give total 4: rolls 0–2 pick the first
        // group and roll 3 picks the second. A zero-weight group is never chosen. The total must
        // be positive, or nextInt throws.
        int roll = random.nextInt(matching.stream().mapToInt(SpawnGroupTemplate::weight).sum());
        for (SpawnGroupTemplate group : matching) {
            roll -= group.weight();
            if (roll < 0) {
                return group;
            }
        }
        // Reached only if weights are negative or their int sum overflows. With non-negative
        // weights the running roll always drops below zero.
        throw new IllegalStateException("Weighted pick out of range");
    }
}
