/*
 * Checks that the rare-item loader turns data files into per-entity entries. Each test feeds id
 * and JSON pairs straight into the loader's apply step, then reads back what RareItems holds for
 * the warrior, and in one case the rogue. The host is booted once for the class. Test order is not
 * fixed, and the exact-list assertions only hold if each load replaces the entries left by earlier
 * loads.
 */
package com.selberio.renegades.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RareItemLoaderTest {
    @BeforeAll
    static void boot(@TempDir Path runDir) {
        Host.boot(Set.of(), runDir);
    }

    private static void load(String... idsAndJson) {
        // The arguments come in pairs, an id then its JSON body, which TestServer.dataFiles turns
        // into the file map. The resource manager is passed as null and the profiler is the no-op
        // one, so apply must work without either here.
        new RareItemLoader().apply(TestServer.dataFiles(idsAndJson), null, InactiveProfiler.INSTANCE);
    }

    /** A warrior main-hand file with the given chance and further members. */
    private static String warrior(String chance, String more) {
        // For example, warrior("0.1", "'items':'bow'") gives
        // {'entity':'renegades:warrior','slot':'mainhand','chance':0.1,'items':'bow'}. The chance
        // is spliced in as raw text, so out-of-range values such as 1.01 can be written.
        return "{'entity':'renegades:warrior','slot':'mainhand','chance':" + chance + "," + more + "}";
    }

    private static List<String> warriorIds() {
        // Keeps list order, so assertions check both which files loaded and the order in which
        // they were stored.
        return RareItems.get(ModEntityTypes.WARRIOR.get()).stream().map(entry -> entry.id().toString()).toList();
    }

    @Test
    void aGoodFileLoadsForEachKnownEntityAndABrokenFileIsSkipped() {
        // The first file names two known entities and one from another mod, plus one item that is
        // not registered. The second file uses the unknown slot 'hand' and gives items as a bare
        // string.
        load("r:blade", "{'entity':['renegades:warrior','othermod:knight','renegades:rogue'],'slot':'mainhand',"
                        + "'chance':0.5,'items':['minecraft:diamond_sword','othermod:blade'],'replaces':'#minecraft:swords',"
                        + "'conditions':{'min_y':0},'allow_affixes':false}",
                "r:broken", "{'entity':'renegades:warrior','slot':'hand','chance':0.5,'items':'minecraft:bow'}");

        // In the expected entry the unknown entity and the othermod item are gone. The leading #
        // makes 'replaces' a tag option. min_y 0 becomes the lower bound IntBounds(0, null) with
        // every other bound ANY, and allow_affixes false is carried through.
        RareItemEntry blade = new RareItemEntry(ResourceLocation.parse("r:blade"),
                Set.of(ModEntityTypes.WARRIOR.get(), ModEntityTypes.ROGUE.get()), EquipmentSlot.MAINHAND, 0.5,
                new ItemChoice(List.of(new ItemChoice.ItemOption(Items.DIAMOND_SWORD, Enchanting.NONE))),
                new ItemChoice(List.of(new ItemChoice.TagOption(
                        TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:swords")), Enchanting.NONE))),
                new EquipmentConditions(Set.of(), IntBounds.ANY, new IntBounds(0, null), IntBounds.ANY), false);
        // One equal entry is listed for both entity types, and the broken file contributes
        // nothing.
        assertEquals(List.of(blade), RareItems.get(ModEntityTypes.WARRIOR.get()));
        assertEquals(List.of(blade), RareItems.get(ModEntityTypes.ROGUE.get()));
    }

    @Test
    void goodFilesLoadInIdOrderWithTheirChanceBoundsAndDefaults() {
        // Files are given out of id order. The c file also carries an unknown key 'rarity', which
        // must not reject it, and chances 0 and 1 show that both ends of the range are accepted.
        load("r:c_unknown_key", warrior("0.1", "'items':'bow','rarity':'epic'"),
                "r:a_never", warrior("0", "'items':'bow'"),
                "r:b_always", warrior("1", "'items':'bow'"));

        // Entries are sorted by id, whatever order the files were passed in.
        assertEquals(List.of("r:a_never", "r:b_always", "r:c_unknown_key"), warriorIds());
        // a_never sets no allow_affixes, so this shows the value defaults to true.
        assertTrue(RareItems.get(ModEntityTypes.WARRIOR.get()).getFirst().allowAffixes());
    }

    @Test
    void aBrokenOrGatedFileIsSkippedAndTheOthersLoad() {
        // Each file apart from r:good breaks exactly one rule: a false load condition, no known
        // entity, a missing or unknown slot, a chance just outside 0 to 1, no 'items' member, an
        // item id with a capital and a space, or min_y above max_y.
        load("r:good", warrior("0.1", "'items':'bow'"),
                "r:gated", warrior("0.1", "'items':'bow','neoforge:conditions':[{'type':'neoforge:false'}]"),
                "r:no_known_entity", "{'entity':['othermod:knight'],'slot':'mainhand','chance':0.1,'items':'bow'}",
                "r:no_slot", "{'entity':'renegades:warrior','chance':0.1,'items':'bow'}",
                "r:unknown_slot", "{'entity':'renegades:warrior','slot':'hand','chance':0.1,'items':'bow'}",
                "r:chance_above_1", warrior("1.01", "'items':'bow'"),
                "r:chance_below_0", warrior("-0.01", "'items':'bow'"),
                "r:no_items", warrior("0.1", "'replaces':'bow'"),
                "r:invalid_item", warrior("0.1", "'items':['bow','Iron Sword']"),
                "r:bad_condition", warrior("0.1", "'items':'bow','conditions':{'min_y':5,'max_y':4}"));

        // A bad file never blocks the others. A malformed id in a list rejects the whole file,
        // unlike an unknown but well-formed id in the next test.
        assertEquals(List.of("r:good"), warriorIds());
    }

    @Test
    void unknownItemsAreLeftOutAndAFileWithoutAnyExistingItemIsDropped() {
        // Well-formed ids of unregistered items are not errors: they are removed, and a file
        // survives only if an item remains. The same goes for replaces, because
        // replaces_none_known has a usable item but still drops.
        load("r:some_known", warrior("0.1", "'items':['othermod:blade','minecraft:bow']"),
                "r:none_known", warrior("0.1", "'items':['othermod:blade']"),
                "r:empty_list", warrior("0.1", "'items':[]"),
                "r:replaces_none_known", warrior("0.1", "'items':'bow','replaces':'othermod:blade'"));

        assertEquals(List.of("r:some_known"), warriorIds());
        // Only minecraft:bow is left, and since no enchanting was given, its option uses
        // Enchanting.NONE.
        assertEquals(new ItemChoice(List.of(new ItemChoice.ItemOption(Items.BOW, Enchanting.NONE))),
                RareItems.get(ModEntityTypes.WARRIOR.get()).getFirst().items());
    }
}
