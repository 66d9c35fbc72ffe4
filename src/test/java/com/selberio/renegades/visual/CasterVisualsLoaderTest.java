/*
 * Checks the caster visuals loader. Files given as id and JSON pairs go through apply, then
 * CasterVisuals.all is read as a map from entity type to ability name to entry. The wizard helper
 * resolves an ability for one variant into a VisualRef, which holds a spell id and flags for
 * model, particles and sounds. The tests cover which files and abilities are kept, how files for
 * one entity merge, and how a variant falls back to the base.
 */
package com.selberio.renegades.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CasterVisualsLoaderTest {
    @BeforeAll
    static void boot(@TempDir Path runDir) {
        Host.boot(Set.of(), runDir);
    }

    private static void load(String... idsAndJson) {
        new CasterVisualsLoader().apply(TestServer.dataFiles(idsAndJson), null, InactiveProfiler.INSTANCE);
    }

    private static Map<String, CasterVisualEntry> abilities(EntityType<?> type) {
        // An entity with no loaded file gives an empty map instead of null.
        return CasterVisuals.all().getOrDefault(type, Map.of());
    }

    /** The look the ability of a wizard resolves to for {@code variant}. */
    private static VisualRef wizard(String ability, String variant) {
        // Fails with a NullPointerException if the ability was not loaded. A null variant asks for
        // the base look.
        return abilities(ModEntityTypes.WIZARD.get()).get(ability).forVariant(variant);
    }

    private static VisualRef ref(String spell, boolean model, boolean particles, boolean sounds) {
        return new VisualRef(ResourceLocation.parse(spell), model, particles, sounds);
    }

    @Test
    void abilitiesReachEveryKnownEntityOfAFileAndABrokenOrGatedFileIsSkipped() {
        // Loaded and then replaced by the next load, so the rogue must be absent afterwards.
        load("c:before_reload", "{'entity':'renegades:rogue','abilities':{'nova':'spells:nova'}}");
        // othermod:mage is unknown and left out. no_abilities adds nothing for the bard, and gated
        // needs bards_rpg, which is not present here.
        load("c:casters", "{'entity':['renegades:wizard','othermod:mage','renegades:priest'],"
                        + "'abilities':{'nova':'spells:nova','heal':{'spell':'spells:heal','sounds':false}}}",
                "c:no_abilities", "{'entity':'renegades:bard'}",
                "c:gated", "{'neoforge:conditions':[{'type':'neoforge:mod_loaded','modid':'bards_rpg'}],"
                        + "'entity':'renegades:bard','abilities':{'song':'spells:song'}}");

        assertEquals(Set.of(ModEntityTypes.WIZARD.get(), ModEntityTypes.PRIEST.get()), CasterVisuals.all().keySet());
        assertEquals(abilities(ModEntityTypes.WIZARD.get()), abilities(ModEntityTypes.PRIEST.get()));
        // A bare spell string turns all three flags on, while in the object form sounds false
        // turns off only sounds.
        assertEquals(ref("spells:nova", true, true, true), wizard("nova", null));
        assertEquals(ref("spells:heal", true, true, false), wizard("heal", null));
    }

    @Test
    void aBrokenAbilityIsSkippedAndItsSiblingsStay() {
        // Each broken ability breaks one rule: neither spell nor variants, an id with capitals, a
        // flag given as an object, or a variant with an invalid id.
        load("c:wizard", "{'entity':'renegades:wizard','abilities':{'nova':'spells:nova',"
                + "'no_spell':{'model':false},'invalid_spell':'Spells:Nova','flag_not_boolean':{'spell':'spells:x','model':{}},"
                + "'broken_variant':{'spell':'spells:x','variants':{'fire':'Not Valid'}}}}");

        // Only the broken abilities are dropped, and the valid one from the same file stays.
        assertEquals(Set.of("nova"), abilities(ModEntityTypes.WIZARD.get()).keySet());
    }

    @Test
    void filesMergePerEntityAndTheLaterFileByIdWinsAKey() {
        // c:late is given first, but c:early sorts before it, so c:late is applied last and its
        // nova replaces the earlier one. Keys found in only one file are kept.
        load("c:late", "{'entity':'renegades:wizard','abilities':{'nova':'spells:late_nova','homing_bolts':'spells:bolts'}}",
                "c:early", "{'entity':'renegades:wizard','abilities':{'nova':'spells:early_nova','double_bolt':'spells:double'}}");

        assertEquals(Set.of("nova", "homing_bolts", "double_bolt"), abilities(ModEntityTypes.WIZARD.get()).keySet());
        assertEquals(ref("spells:late_nova", true, true, true), wizard("nova", null));
    }

    @Test
    void aVariantsSpellAndLayersWinOverTheBaseWhatNeitherSetsIsOn() {
        // nova sets model false at the base. frost overrides the spell and particles, fire sets
        // model and sounds, and arcane is a bare spell string. homing_bolts has variants but no
        // base spell.
        load("c:wizard", "{'entity':'renegades:wizard','abilities':{"
                + "'nova':{'spell':'spells:nova','model':false,'variants':{'frost':{'spell':'spells:frost_nova','particles':false},"
                + "'fire':{'model':true,'sounds':false},'arcane':'spells:arcane_nova'}},"
                + "'homing_bolts':{'variants':{'fire':'spells:fire_bolts'}}}}");

        assertEquals(ref("spells:nova", false, true, true), wizard("nova", null));
        // An unknown variant falls back to the base look.
        assertEquals(ref("spells:nova", false, true, true), wizard("nova", "unknown_variant"));
        // frost uses its own spell with particles off and takes model off from the base. Sounds
        // stays on because neither level sets it.
        assertEquals(ref("spells:frost_nova", false, false, true), wizard("nova", "frost"));
        // fire keeps the base spell, and its model true wins over the base's false.
        assertEquals(ref("spells:nova", true, true, false), wizard("nova", "fire"));
        // A bare-string variant replaces only the spell, so the base's model false still applies.
        assertEquals(ref("spells:arcane_nova", false, true, true), wizard("nova", "arcane"));
        // With no base spell, the variant's spell stands alone with every flag on.
        assertEquals(ref("spells:fire_bolts", true, true, true), wizard("homing_bolts", "fire"));
        assertNull(wizard("homing_bolts", "frost"), "no spell for the variant or the base: the built-in look");
    }
}
