/*
 * Checks how EquipmentPoolLoader reads pool files into EquipmentPools. Files naming one entity
 * merge in file-id order, and a broken file or one with an unknown entity is skipped. Each load
 * replaces every pool, and a file with unmet load conditions is skipped. The nested groups check,
 * one case per reason, that a broken entry or item choice drops only that entry while its siblings
 * stay, and how defaults, conditions and item choices come out. All tests share one host booted
 * with no mods, and each load replaces what the previous test left.
 */
package com.selberio.renegades.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EquipmentPoolLoaderTest {
    @BeforeAll
    static void boot(@TempDir Path runDir) {
        // Booted only so that registries such as entity types and items exist; the value is not
        // kept.
        Host.boot(Set.of(), runDir);
    }

    /**
     * Takes alternating file ids and JSON texts, builds data files from them and applies the
     * loader without a resource manager.
     */
    private static void load(String... idsAndJson) {
        new EquipmentPoolLoader().apply(TestServer.dataFiles(idsAndJson), null, InactiveProfiler.INSTANCE);
    }

    /** A warrior pool file with the given entries. */
    private static String warrior(String entries) {
        // Wraps entry JSON in a file for the warrior entity; the single quotes are accepted by the
        // JSON reader used.
        return "{'entity':'renegades:warrior','entries':[" + entries + "]}";
    }

    /**
     * Entries of the warrior pool in merged order.
     */
    private static List<EquipmentPoolEntry> warriorEntries() {
        return EquipmentPools.get(ModEntityTypes.WARRIOR.get()).entries();
    }

    /**
     * Only the entry ids, so whole lists can be compared in one assertion.
     */
    private static List<String> warriorIds() {
        return warriorEntries().stream().map(EquipmentPoolEntry::id).toList();
    }

    @Test
    void filesForOneEntityMergeInIdOrderAndABrokenFileIsSkipped() {
        // late is listed before early, but the merged order must follow the file ids.
        // broken_entries has an object where a list belongs and unknown_entity names an entity
        // type that does not exist, so both files are skipped.
        load("p:late", warrior("{'id':'late','equipment':{}}"),
                "p:early", warrior("{'id':'early','equipment':{'mainhand':'minecraft:iron_sword'}}"),
                "p:rogue", "{'entity':'renegades:rogue','entries':[{'equipment':{}}]}",
                "p:broken_entries", "{'entity':'renegades:warrior','entries':{'id':'x'}}",
                "p:unknown_entity", "{'entity':'renegades:dragon','entries':[]}");

        EquipmentPools.Pool pool = EquipmentPools.get(ModEntityTypes.WARRIOR.get());
        // Only the two valid warrior files are recorded for the warrior pool.
        assertEquals(Set.of(ResourceLocation.parse("p:early"), ResourceLocation.parse("p:late")), pool.files());
        assertEquals(List.of("early", "late"), warriorIds());
        // Only entity types with a valid file have a pool; the skipped files add neither warrior
        // nor dragon.
        assertEquals(Set.of(ModEntityTypes.WARRIOR.get(), ModEntityTypes.ROGUE.get()), EquipmentPools.entityTypes());
    }

    @Test
    void aReloadReplacesEveryPoolAndUnmetLoadConditionsSkipAFile() {
        // The first load gives the warrior a pool, which the second load has to clear.
        load("p:warrior", warrior("{'equipment':{}}"));
        // The warrior file needs berserker_rpg loaded, and the host runs without it, so the file
        // is skipped.
        load("p:rogue", "{'entity':'renegades:rogue','entries':[{'equipment':{}}]}",
                "p:warrior", "{'neoforge:conditions':[{'type':'neoforge:mod_loaded','modid':'berserker_rpg'}],"
                        + "'entity':'renegades:warrior','entries':[{'equipment':{}}]}");

        // The warrior pool still exists but has no files, showing the second load replaced the
        // first instead of merging with it.
        assertTrue(EquipmentPools.get(ModEntityTypes.WARRIOR.get()).files().isEmpty());
        assertEquals(Set.of(ModEntityTypes.ROGUE.get()), EquipmentPools.entityTypes());
    }

    @Nested
    class Entries {
        @Test
        void aBrokenEntryIsSkippedAndItsSiblingsStay() {
            // Every entry but good has one fault: a weight of 0, an unknown slot name, no
            // equipment, an unknown condition key, min_y above max_y, or not being an object at
            // all.
            load("p:w", warrior("{'id':'good','equipment':{}},"
                    + "{'id':'zero_weight','weight':0,'equipment':{}},"
                    + "{'id':'unknown_slot','equipment':{'hands':'minecraft:iron_sword'}},"
                    + "{'id':'no_equipment'},"
                    + "{'id':'unknown_condition','conditions':{'biomes':['plains']},'equipment':{}},"
                    + "{'id':'min_above_max','conditions':{'min_y':10,'max_y':9},'equipment':{}},"
                    + "'not an entry'"));

            // Only good is left, so each fault removed its own entry and nothing else.
            assertEquals(List.of("good"), warriorIds());
        }

        @Test
        void idAndWeightDefaultAndTheFileFallbackFlagReachesEveryEntry() {
            // fallback is set once on the file, not on the entries.
            load("p:w", "{'entity':'renegades:warrior','fallback':true,'entries':["
                    + "{'id':'named','weight':4,'equipment':{},'variant':'fire'},{'equipment':{}}]}");

            EquipmentPoolEntry named = warriorEntries().get(0);
            EquipmentPoolEntry unnamed = warriorEntries().get(1);
            assertEquals(4, named.weight());
            assertEquals("fire", named.variant());
            // An entry without an id is named after its file, a hash sign and its position from 0,
            // so the second entry of p:w is p:w#1.
            assertEquals("p:w#1", unnamed.id());
            // Weight defaults to 1 and variant to null.
            assertEquals(1, unnamed.weight());
            assertNull(unnamed.variant());
            assertTrue(named.fallback() && unnamed.fallback());
        }

        @Test
        void conditionsAreInclusiveBoundsWhoseSidesMayBeLeftOpen() {
            // the_nether has no namespace and is read as minecraft:the_nether. Each condition
            // gives one side of a bound, and min_level and max_level together give 3 to 3.
            load("p:w", warrior("{'id':'set','conditions':{'dimensions':['the_nether','minecraft:the_end'],"
                    + "'min_distance':100,'max_y':64,'min_level':3,'max_level':3},'equipment':{}},"
                    + "{'id':'unset','equipment':{}}"));

            // The order is dimensions, distance bounds, height bounds, level bounds; a null side
            // of IntBounds is open.
            assertEquals(new EquipmentConditions(
                    Set.of(ResourceLocation.parse("minecraft:the_nether"), ResourceLocation.parse("minecraft:the_end")),
                    new IntBounds(100, null), new IntBounds(null, 64), new IntBounds(3, 3)),
                    warriorEntries().get(0).conditions());
            // An entry without conditions gets the shared NONE value.
            assertEquals(EquipmentConditions.NONE, warriorEntries().get(1).conditions());
        }
    }

    @Nested
    class ItemChoices {
        @Test
        void aChoiceIsAnIdATagAnObjectOrAListOfThem() {
            // The main hand is one item id. The off hand lists a tag, an object with fixed
            // enchantments and a table-roll minimum, and an object with a table-roll range.
            load("p:w", warrior("{'equipment':{'mainhand':'minecraft:iron_sword','offhand':['#minecraft:swords',"
                    + "{'item':'bow','enchantments':{'minecraft:power':1,'flame':255},'enchant_with_levels':{'min':5}},"
                    + "{'item':'shield','enchant_with_levels':{'min':1,'max':30}}]}}"));

            Map<EquipmentSlot, ItemChoice> equipment = warriorEntries().getFirst().equipment();
            // A single id becomes a one-option choice with no enchanting.
            assertEquals(new ItemChoice(List.of(new ItemChoice.ItemOption(Items.IRON_SWORD, Enchanting.NONE))),
                    equipment.get(EquipmentSlot.MAINHAND));
            // Ids without a namespace such as bow and flame get minecraft:. A table roll with only
            // min gives a range from that value to the same value, 5 to 5.
            assertEquals(new ItemChoice(List.of(
                    new ItemChoice.TagOption(TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:swords")),
                            Enchanting.NONE),
                    new ItemChoice.ItemOption(Items.BOW, new Enchanting(Map.of(ResourceLocation.parse("minecraft:power"), 1,
                            ResourceLocation.parse("minecraft:flame"), 255), new Enchanting.Range(5, 5))),
                    new ItemChoice.ItemOption(Items.SHIELD, new Enchanting(Map.of(), new Enchanting.Range(1, 30))))),
                    equipment.get(EquipmentSlot.OFFHAND));
        }

        @Test
        void aBrokenChoiceFailsItsEntry() {
            // Each entry after good breaks its main-hand choice once: an empty list, a tag id that
            // is not a valid resource location, one unknown item in a list, an object without
            // item, an unknown key, enchantment level 0 or 256, a table minimum of 0, and a table
            // maximum below its minimum.
            load("p:w", warrior("{'id':'good','equipment':{'mainhand':['minecraft:iron_sword']}},"
                    + "{'id':'empty_list','equipment':{'mainhand':[]}},"
                    + "{'id':'invalid_tag','equipment':{'mainhand':'#Swords!'}},"
                    + "{'id':'unknown_item','equipment':{'mainhand':['minecraft:iron_sword','othermod:blade']}},"
                    + "{'id':'no_item','equipment':{'mainhand':{'enchantments':{}}}},"
                    + "{'id':'unknown_key','equipment':{'mainhand':{'item':'bow','count':2}}},"
                    + "{'id':'level_0','equipment':{'mainhand':{'item':'bow','enchantments':{'power':0}}}},"
                    + "{'id':'level_256','equipment':{'mainhand':{'item':'bow','enchantments':{'power':256}}}},"
                    + "{'id':'table_min_0','equipment':{'mainhand':{'item':'bow','enchant_with_levels':{'min':0}}}},"
                    + "{'id':'table_max_below_min','equipment':{'mainhand':{'item':'bow','enchant_with_levels':{'min':9,'max':8}}}}"));

            // Enchantment levels are accepted from 1 to 255, so 255 passes above and 0 and 256
            // fail here.
            assertEquals(List.of("good"), warriorIds());
        }
    }
}
