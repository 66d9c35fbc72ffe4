// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus; listeners set where and when their entity types may spawn. */
public class RegisterSpawnPlacementsEvent extends Event {
    private final Map<EntityType<?>, MergedSpawnPredicate<?>> map;

    /** {@code map} holds the placements known so far and receives the registered ones. */
    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, MergedSpawnPredicate<?>> map) {
        this.map = map;
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        switch (operation) {
            case REPLACE -> map.put(entityType, new MergedSpawnPredicate<>(placementType, heightmap, predicate));
        }
    }

    /**
     * This stub has only REPLACE, so every call overwrites the earlier placement; NeoForge also
     * has AND and OR, which combine the new predicate with the one registered before.
     */
    public enum Operation {
        /** Replaces the placement type, heightmap and predicate registered before. */
        REPLACE
    }

    /** The placement registered for one entity type. */
    public static class MergedSpawnPredicate<T extends Entity> {
        private final SpawnPlacementType spawnType;
        private final Heightmap.Types heightmapType;
        private final SpawnPlacements.SpawnPredicate<T> predicate;

        public MergedSpawnPredicate(SpawnPlacementType spawnType, Heightmap.Types heightmapType,
                SpawnPlacements.SpawnPredicate<T> predicate) {
            this.spawnType = spawnType;
            this.heightmapType = heightmapType;
            this.predicate = predicate;
        }

        public SpawnPlacementType getSpawnType() {
            return spawnType;
        }

        public Heightmap.Types getHeightmapType() {
            return heightmapType;
        }

        public SpawnPlacements.SpawnPredicate<T> build() {
            return predicate;
        }
    }
}
