/*
 * Boots one server for the whole class, with an empty config. Through TestServer this means no
 * timed spawns. The tests then read what registration and data loading left behind. The first test
 * walks every registered renegade class and checks its key, spawn egg, max health and spawn
 * placement. The other two tests check the spawn-egg tab and the loaded equipment pools and spawn
 * groups. All three tests share the static host.
 */
package com.selberio.renegades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.RenegadeClasses;
import com.selberio.renegades.equipment.EquipmentPools;
import com.selberio.renegades.group.SpawnGroupTemplate;
import com.selberio.renegades.group.SpawnGroups;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the game start leaves behind: registered classes, their attributes and placements, the egg tab and the data. */
class StartTest {
    /**
     * The keys are the ten registry paths. The same key set is compared against the registered
     * classes and against the equipment pools, so adding a class means adding its health here.
     */
    private static final Map<String, Double> MAX_HEALTH = Map.of("warrior", 60.0, "rogue", 45.0, "paladin", 75.0,
            "archer", 40.0, "wizard", 35.0, "priest", 40.0, "elemental_wizard", 35.0, "berserker", 65.0, "bard", 35.0,
            "forcemaster", 50.0);
    /**
     * The order matters because the egg-tab test compares lists, not sets. It has to match the
     * order in which the eggs are added to the tab.
     */
    private static final List<String> AVAILABLE = List.of("warrior", "rogue", "paladin", "archer", "wizard", "priest");

    /**
     * Set once in boot and read by every test, so no test should change world state that another
     * test relies on.
     */
    static Host host;

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        // The empty string adds no settings, so TestServer appends only a zero spawn chance.
        host = TestServer.boot(runDir, "");
    }

    private static String path(EntityType<?> type) {
        return EntityType.getKey(type).getPath();
    }

    @Test
    void everyClassHasItsTypeEggAttributesAndGroundPlacement() {
        BlockPos ground = new BlockPos(5, 64, 5);
        for (RenegadeClasses.RenegadeClass renegadeClass : RenegadeClasses.all()) {
            EntityType<?> type = renegadeClass.entityType();
            String name = path(type);
            // The type key is checked against the mod id, so a type registered in another
            // namespace fails here.
            assertEquals(ResourceLocation.fromNamespaceAndPath(Renegades.MODID, name), EntityType.getKey(type));
            // The egg is looked up by the convention of the class name plus "_spawn_egg". The cast
            // on the next line throws if that id names something other than a SpawnEggItem.
            ItemStack egg = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(Renegades.MODID, name + "_spawn_egg")));
            assertSame(type, ((SpawnEggItem) egg.getItem()).getType(egg), name);
            // A fresh entity is created in the server level so the attribute holds its registered
            // default, here for example 60.0 for the warrior.
            assertEquals(MAX_HEALTH.get(name), ((LivingEntity) type.create(host.level())).getAttributeValue(Attributes.MAX_HEALTH), name);
            assertEquals(SpawnPlacementTypes.ON_GROUND, SpawnPlacements.getPlacementType(type), name);
            assertEquals(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpawnPlacements.getHeightmapType(type), name);
            // The placement's rule lets only available classes spawn.
            assertEquals(AVAILABLE.contains(name), SpawnPlacements.checkSpawnRules(type, host.level(), MobSpawnType.NATURAL,
                    ground, host.level().getRandom()), name);
        }
        // Together with the loop, this makes the set of classes exactly the ten keys, with none
        // missing and none extra.
        assertEquals(MAX_HEALTH.keySet(), RenegadeClasses.all().stream().map(c -> path(c.entityType())).collect(Collectors.toSet()));
    }

    @Test
    void theSpawnEggTabListsTheAvailableClassesOnly() {
        // The event is posted on the mod bus, as the game does when building the tab. The
        // listeners fill its parent entries.
        BuildCreativeModeTabContentsEvent tab = Host.modBus().post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.SPAWN_EGGS));
        // Eggs of the four gated classes must not appear, and the six that do must come in
        // AVAILABLE's order.
        assertEquals(AVAILABLE.stream().map(name -> name + "_spawn_egg").toList(),
                tab.getParentEntries().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList());
    }

    @Test
    void theModsDataLoadsAndGroupsOfUnavailableClassesAreSetAside() {
        // Gated classes still get equipment pools, so all ten types are present.
        assertEquals(MAX_HEALTH.keySet(), EquipmentPools.entityTypes().stream().map(StartTest::path).collect(Collectors.toSet()));
        // The bard's main file needs its mod; only its fallback file is loaded.
        EquipmentPools.Pool bard = EquipmentPools.get(ModEntityTypes.BARD.get());
        // With the bard's main file skipped, its single entry comes from the fallback file, so the
        // entry count and the fallback count are both 1.
        assertEquals(1, bard.entries().size());
        assertEquals(1, bard.fallbackCount());
        // warrior_band is the one group id that is not a class name. The groups of the four gated
        // classes are absent from this set.
        assertEquals(Set.of("archer", "paladin", "priest", "rogue", "warrior", "warrior_band", "wizard"),
                SpawnGroups.all().stream().map(group -> group.id().getPath()).collect(Collectors.toSet()));
        for (String gated : List.of("bard", "berserker", "elemental_wizard", "forcemaster")) {
            // A set-aside group is still known by its id, and unavailableClass returns the class
            // that keeps it out.
            Optional<EntityType<?>> leader = SpawnGroups.unavailableClass(ResourceLocation.fromNamespaceAndPath(Renegades.MODID, gated));
            assertEquals(gated, leader.map(StartTest::path).orElse(null));
        }
        // The biome tags are bound: every available leader spawns in the world's plains.
        for (SpawnGroupTemplate group : SpawnGroups.all()) {
            assertTrue(host.level().getBiome(BlockPos.ZERO).is(SpawnGroups.spawnBiomeTag(group.leader())), group.id()::toString);
        }
        // An entity type with no spawn biome tag of this mod gives a tag the plains do not carry.
        // This shows the check above can fail.
        assertFalse(host.level().getBiome(BlockPos.ZERO).is(SpawnGroups.spawnBiomeTag(EntityType.ARROW)));
    }
}
