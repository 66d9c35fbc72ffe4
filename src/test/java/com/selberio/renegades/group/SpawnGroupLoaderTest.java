/*
 * Checks the spawn group loader. Files given as id and JSON pairs go through apply, then
 * SpawnGroups is queried for all groups, for lookups by full id or bare path, and for the class
 * that kept a file out. The host is booted once with no extra mods, so the classes named in the
 * class comment are unavailable. Each load replaces every group and every set-aside record, which
 * keeps the tests independent of their order.
 */
package com.selberio.renegades.group;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.equipment.EquipmentConditions;
import com.selberio.renegades.equipment.IntBounds;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod is booted without the RPG mods, so berserker, bard, forcemaster and elemental wizard are unavailable. */
class SpawnGroupLoaderTest {
    @BeforeAll
    static void boot(@TempDir Path runDir) {
        Host.boot(Set.of(), runDir);
    }

    private static void load(String... idsAndJson) {
        new SpawnGroupLoader().apply(TestServer.dataFiles(idsAndJson), null, InactiveProfiler.INSTANCE);
    }

    private static Set<String> loadedIds() {
        // Compared as a set, so nothing depends on the order SpawnGroups.all returns.
        return Set.copyOf(SpawnGroups.all().stream().map(group -> group.id().toString()).toList());
    }

    private static Optional<SpawnGroupTemplate> find(String id) {
        return SpawnGroups.find(ResourceLocation.parse(id));
    }

    private static Optional<EntityType<?>> unavailable(String id) {
        // Gives the entity type that kept the file with this id (or path) out, or empty if no
        // class did.
        return SpawnGroups.unavailableClass(ResourceLocation.parse(id));
    }

    @Test
    void aGoodFileLoadsWithItsMembersAndABrokenFileIsSkipped() {
        // band exercises the member defaults. No min or max gives 1 to 1, a min alone sets max to
        // the same value, and 0 to 16 is the full allowed range. broken has weight 0, which is
        // rejected.
        load("s:band", "{'leader':'renegades:warrior','weight':3,'conditions':{'max_y':80},'members':["
                        + "{'entity':'renegades:archer','min':1,'max':2},{'entity':'renegades:priest'},"
                        + "{'entity':'renegades:rogue','min':3},{'entity':'renegades:paladin','min':0,'max':16}]}",
                "s:solo", "{'leader':'renegades:wizard'}",
                "s:broken", "{'leader':'renegades:warrior','weight':0}");

        assertEquals(Set.of("s:band", "s:solo"), loadedIds());
        // max_y 80 becomes IntBounds(null, 80), with the other bounds ANY.
        assertEquals(new SpawnGroupTemplate(ResourceLocation.parse("s:band"), ModEntityTypes.WARRIOR.get(), 3,
                new EquipmentConditions(Set.of(), IntBounds.ANY, new IntBounds(null, 80), IntBounds.ANY), List.of(
                        new SpawnGroupTemplate.Member(ModEntityTypes.ARCHER.get(), 1, 2),
                        new SpawnGroupTemplate.Member(ModEntityTypes.PRIEST.get(), 1, 1),
                        new SpawnGroupTemplate.Member(ModEntityTypes.ROGUE.get(), 3, 3),
                        new SpawnGroupTemplate.Member(ModEntityTypes.PALADIN.get(), 0, 16))),
                find("s:band").orElseThrow());
        // solo sets no weight, conditions or members, so it gets weight 1,
        // EquipmentConditions.NONE and an empty member list.
        assertEquals(new SpawnGroupTemplate(ResourceLocation.parse("s:solo"), ModEntityTypes.WIZARD.get(), 1,
                EquipmentConditions.NONE, List.of()), find("s:solo").orElseThrow());
    }

    @Test
    void aBrokenFileIsSkippedAndTheOthersLoad() {
        // An unknown top-level key such as 'rank' is tolerated, but an unknown member key such as
        // 'minimum' rejects the file. Every other bad file breaks one rule: no or unknown leader,
        // negative weight, a refused condition, an unknown member, min below 0, max below min, or
        // max above 16.
        load("s:good", "{'leader':'renegades:warrior','rank':2}",
                "s:no_leader", "{'members':[]}",
                "s:unknown_leader", "{'leader':'renegades:dragon'}",
                "s:negative_weight", "{'leader':'renegades:warrior','weight':-1}",
                "s:bad_condition", "{'leader':'renegades:warrior','conditions':{'biome':'plains'}}",
                "s:unknown_member", "{'leader':'renegades:warrior','members':[{'entity':'renegades:dragon'}]}",
                "s:unknown_member_key", "{'leader':'renegades:warrior','members':[{'entity':'renegades:priest','minimum':3}]}",
                "s:min_below_0", "{'leader':'renegades:warrior','members':[{'entity':'renegades:priest','min':-1,'max':1}]}",
                "s:max_below_min", "{'leader':'renegades:warrior','members':[{'entity':'renegades:priest','min':2,'max':1}]}",
                "s:max_above_16", "{'leader':'renegades:warrior','members':[{'entity':'renegades:priest','max':17}]}");

        assertEquals(Set.of("s:good"), loadedIds());
    }

    @Test
    void aFileNamingAnUnavailableClassIsSetAsideBeforeItsConditions() {
        // berserkers has an unavailable leader, and escort has an unavailable member after an
        // available one. gated puts an unavailable leader behind a false condition, and off puts
        // an available leader behind one.
        load("s:berserkers", "{'leader':'renegades:berserker'}",
                "s:escort", "{'leader':'renegades:warrior','members':[{'entity':'renegades:priest'},{'entity':'renegades:bard'}]}",
                "s:gated", "{'neoforge:conditions':[{'type':'neoforge:false'}],'leader':'renegades:forcemaster'}",
                "s:off", "{'neoforge:conditions':[{'type':'neoforge:false'}],'leader':'renegades:warrior'}",
                "s:available", "{'leader':'renegades:priest'}");

        assertEquals(Set.of("s:available"), loadedIds());
        assertEquals(Optional.of(ModEntityTypes.BERSERKER.get()), unavailable("s:berserkers"));
        assertEquals(Optional.of(ModEntityTypes.BARD.get()), unavailable("s:escort"));
        // The class is recorded even though the file's condition would drop it, because classes
        // are checked first.
        assertEquals(Optional.of(ModEntityTypes.FORCEMASTER.get()), unavailable("s:gated"));
        // A file dropped only by its conditions leaves no record.
        assertEquals(Optional.empty(), unavailable("s:off"));
        // No file other:berserkers was loaded, yet the lookup reaches s:berserkers through the
        // shared path berserkers.
        assertEquals(Optional.of(ModEntityTypes.BERSERKER.get()), unavailable("other:berserkers"), "found by its path");
    }

    @Test
    void aGroupIsFoundByItsIdOrByAPathThatNamesOnlyOneGroup() {
        load("a:solo", "{'leader':'renegades:warrior'}",
                "b:solo", "{'leader':'renegades:rogue'}",
                "a:band", "{'leader':'renegades:paladin'}");

        // The full id b:solo is found even though two groups share the path solo.
        assertEquals("b:solo", find("b:solo").orElseThrow().id().toString());
        // The bare path band works because a:band is the only group with that path.
        assertEquals("a:band", find("band").orElseThrow().id().toString());
        // c:solo matches no id, and its path solo names two groups, so nothing is found.
        assertEquals(Optional.empty(), find("c:solo"));
    }

    @Test
    void aReloadReplacesEveryGroup() {
        load("s:old", "{'leader':'renegades:warrior'}", "s:left_out", "{'leader':'renegades:bard'}");
        load("s:new", "{'leader':'renegades:rogue'}");

        assertEquals(Set.of("s:new"), loadedIds());
        // left_out was set aside for its bard leader on the first load, and the second load clears
        // that record as well.
        assertEquals(Optional.empty(), unavailable("s:left_out"));
    }
}
