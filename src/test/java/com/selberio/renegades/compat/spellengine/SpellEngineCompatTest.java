/*
 * Checks that, with Spell Engine loaded, a wizard's bolt takes its look from the spell named in
 * the test data pack's caster visuals. It spawns a wizard, resolves the visual for one of its bolt
 * attacks and casts that spell while recording Output lines. Then it checks the projectile's look
 * flags and the particle line, and that a visual naming an unknown spell resolves to nothing. The
 * recorder must be set before the cast and cleared after it, because Output is shared state.
 */
package com.selberio.renegades.compat.spellengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.visual.CasterVisuals;
import com.selberio.renegades.visual.VisualRef;

import host.Host;
import host.Output;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the caster visuals of the test data pack (data/renegades_test/renegades/caster_visuals/wizard.json). */
class SpellEngineCompatTest {
    /**
     * Shared by the class's only test; booted once with Spell Engine compat.
     */
    private static Host host;

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        host = Host.boot(Set.of(SpellEngineCompat.MOD_ID), runDir);
    }

    @Test
    void aWizardsBoltTakesTheLookOfItsDataPackSpellAndAMissingSpellKeepsTheBuiltInLook() {
        // The spawned wizard is taken as the first renegade within 9 blocks horizontally and from
        // height 0 to 99.
        host.run("renegades spawn wizard");
        RenegadeEntity wizard = host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(-9, 0, -9, 9, 99, 9), e -> true)
                .getFirst();
        // Resolution goes through the data-pack caster visuals for this wizard's attack key.
        VisualRef bolt = CasterVisuals.resolve(wizard, "double_bolt");
        List<String> lines = new ArrayList<>();
        // Every Output line from the cast is collected in lines, so the particle check below can
        // read what the cast printed.
        Output.setRecorder(lines::add);
        SpellEngineCompat.cast(host.level(), wizard, bolt.spell(), true, true);
        // Clearing the recorder stops later output from being added to this test's list.
        Output.setRecorder(null);

        assertEquals(ResourceLocation.fromNamespaceAndPath("spell_engine", "fire_bolt"), bolt.spell());
        // projectileLook returns a bit set, so the expected value ORs together the model, trail
        // and travel-sound flags. A spell with a fourth flag or a missing one fails.
        assertEquals(SpellEngineCompat.PROJECTILE_MODEL | SpellEngineCompat.PROJECTILE_TRAIL
                | SpellEngineCompat.PROJECTILE_TRAVEL_SOUND, SpellEngineCompat.projectileLook(host.level(), bolt.spell()));
        // Matching is by prefix, so only the particle id, shape and count at the start of the line
        // are checked; the whole list is the failure message.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[spell particles] minecraft:flame sphere x 6")), lines.toString());
        // homing_bolts resolves to null because its spell is unknown, instead of falling back to
        // another spell.
        assertNull(CasterVisuals.resolve(wizard, "homing_bolts"), "spell_engine:unknown_bolt is no spell");
    }
}
