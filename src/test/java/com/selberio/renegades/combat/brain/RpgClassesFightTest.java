/*
 * Boots the server with four RPG mods and checks, from the host's output lines, that each caster
 * class lands its spells. fight boots the world, toughens the player, runs the console lines,
 * finds the named renegade and installs a recorder. The recorder prefixes each line about the
 * player being hurt with that renegade's running action. The tests then match regular expressions
 * against the collected lines, and stopRecording removes the recorder after each test.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.RenegadeEntity;

import host.Host;
import host.Output;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The casters of the RPG mods, booted with those mods, against a player who lasts; read off the host's lines. */
class RpgClassesFightTest {
    /**
     * The mod ids passed to Host.boot, so the classes that depend on them can spawn.
     */
    private static final Set<String> MODS = Set.of("elemental_wizards_rpg", "berserker_rpg", "bards_rpg", "forcemaster_rpg");
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> lines = new ArrayList<>();
    private Host host;

    /** A fresh world, the console lines run, then {@code ticks} ticks; each player hurt line gets the running action of {@code actor}. */
    private void fight(Path runDir, String actor, int ticks, String... console) {
        host = Host.boot(MODS, runDir);
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        host.player().setHealth(1000.0F);
        for (String line : console) {
            host.run(line);
        }
        RenegadeEntity mob = host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(host.player().blockPosition()).inflate(4.0),
                e -> e.getType().toString().contains(actor)).getFirst();
        // The trailing space after the player id keeps a line for, say, #123 from matching player
        // #12. Other lines are stored as they are.
        Output.setRecorder(line -> lines.add(line.startsWith("[hurt] #" + host.player().getId() + " ") && mob.getCombatBrain().actions.current() != null
                ? mob.getCombatBrain().actions.current().id() + " " + line : line));
        host.tick(ticks);
    }

    @AfterEach
    void stopRecording() {
        // The recorder is static, so clearing it keeps a later test's output out of a finished
        // test's list.
        Output.setRecorder(null);
    }

    private boolean seen(String regex) {
        return lines.stream().anyMatch(line -> line.matches(regex));
    }

    private void assertLine(String regex) {
        // On failure only hurt and effect lines are listed, to keep the message short.
        assertTrue(seen(regex), regex + " in " + lines.stream().filter(line -> line.contains("[hurt]") || line.startsWith("[effect]")).toList());
    }

    @Test
    void theElementalWizardHitsThePlayerWithItsKitsMagic(@TempDir Path runDir) {
        fight(runDir, "elemental_wizard", 300, "renegades spawn elemental_wizard");
        // The action prefix is optional because a spell can land while no action is current.
        assertLine("(elemental_\\w+ )?\\[hurt] #\\d+ minecraft:player by #\\d+ renegades:elemental_wizard \\(renegades\\.(water|earth|air)\\).*");
    }

    @Test
    void theBardsSongLandsOnItsBandAndItsSpellsOnThePlayer(@TempDir Path runDir) {
        fight(runDir, "bard", 400, "renegades spawn bard", "renegades spawn warrior");
        assertLine("\\[effect] #\\d+ renegades:(warrior|bard) gets bards_rpg:(tale_of_the_dragonslayer|troubadours_minuet) .*renegades:bard\\)");
        assertLine("(bard_\\w+ )?\\[hurt] #\\d+ minecraft:player by #\\d+ renegades:bard \\(renegades\\.\\w+\\).*");
    }

    @Test
    void theForcemasterLandsItsSonicHandAndItsCombo(@TempDir Path runDir) {
        String sonicHand = "forcemaster_sonic_hand \\[hurt] #\\d+ minecraft:player by #\\d+ renegades:forcemaster .*";
        String jab = "forcemaster_jab \\[hurt] #\\d+ minecraft:player by #\\d+ renegades:forcemaster .*";
        // Zero ticks, so the caster can be moved before its brain runs even once.
        fight(runDir, "forcemaster", 0, "renegades spawn forcemaster");
        // From hand-to-hand range the volley opens; from farther the combo does, and its jabs may keep the player out of the volley's reach.
        host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(host.player().blockPosition()).inflate(4.0), e -> true).getFirst()
                .moveTo(host.player().getX() + 2.0, host.player().getY(), host.player().getZ(), 90.0F, 0.0F);
        // Ticks one at a time and stops as soon as both lines are seen, or after 300 ticks.
        for (int i = 0; i < 300 && !(seen(sonicHand) && seen(jab)); i++) {
            host.tick(1);
        }
        assertLine(sonicHand);
        assertLine(jab);
    }
}
