/*
 * Drives the /renegades command through the server's dispatcher and checks both the replies and
 * the world. Each test boots a fresh server whose spawn timer attempts a spawn but never succeeds,
 * so renegades() only finds what the commands made. said runs a command as a capturing source at
 * world spawn with a chosen permission level and collects every message; run does the same at
 * level 2 and joins the texts. The nested groups cover spawn, group, reequip and inspect. The
 * remaining tests cover the pools, rare-item and visuals listings, spawn statistics, the profiler
 * and the operator-only gate.
 */
package com.selberio.renegades.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selberio.renegades.TestServer;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test gets a fresh server whose spawn timer tries every 200 ticks and always fails its chance roll. */
class RenegadesCommandTest {
    Host host;

    @BeforeEach
    void boot(@TempDir Path runDir) {
        // 10 seconds is 200 ticks at 20 ticks per second. A chance of 0 makes every attempt fail,
        // which the stats test counts.
        host = TestServer.boot(runDir, "[spawns]\nspawnIntervalSeconds = 10\nspawnChance = 0.0\n");
    }

    /** What the command says to a source at the world spawn with the given permission level (a failure's text unwrapped). */
    private List<Component> said(String command, int permission) {
        List<Component> said = new ArrayList<>();
        // Both success and failure replies are collected, and nothing is broadcast to admins.
        CommandSource to = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                // A message with siblings is reduced to its first sibling. That unwraps a
                // failure's text so it can equal bardUnavailable().
                said.add(message.getSiblings().isEmpty() ? message : message.getSiblings().getFirst());
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
        // Placing the source at the bottom centre of the world spawn is why a spawned warrior
        // stands on the spawn block at x and z 0.5. There is no entity, so @p is resolved from the
        // position.
        CommandSourceStack source = new CommandSourceStack(to, Vec3.atBottomCenterOf(host.level().getSharedSpawnPos()),
                host.level(), permission, "Test", Component.literal("Test"), host.server(), null);
        try {
            host.dispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            // Parse failures, including an unknown command or one the source lacks permission for,
            // come back as a literal message with the position appended.
            said.add(Component.literal(e.getMessage()));
        }
        return said;
    }

    private String run(String command) {
        // Level 2 is enough for every subcommand. The replies are joined with newlines so
        // multi-line checks can use lines().
        return String.join("\n", said(command, 2).stream().map(Component::getString).toList());
    }

    private static Component bardUnavailable() {
        // Components compare by key and arguments, so this equals the reply only when the class
        // name and the mod id "bards_rpg" both match.
        return Component.translatable("message.renegades.class_unavailable", ModEntityTypes.BARD.get().getDescription(), "bards_rpg");
    }

    private List<RenegadeEntity> renegades() {
        // A 40 by 40 area around the origin covering heights 0 to 320 catches anything spawned at
        // the world spawn.
        return host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(-20, 0, -20, 20, 320, 20), e -> true);
    }

    private RenegadeEntity spawnWarrior() {
        run("renegades spawn warrior");
        return renegades().getFirst();
    }

    @Nested
    class Spawn {
        @Test
        void spawnsTheClassAtTheSourceEquippedAndSaysSo() {
            String answer = run("renegades spawn warrior");
            RenegadeEntity warrior = renegades().getFirst();
            assertEquals(ModEntityTypes.WARRIOR.get(), warrior.getType());
            assertEquals(host.level().getSharedSpawnPos(), warrior.blockPosition());
            // A fresh warrior is at full health, 60 of 60. The gear list starts with the head
            // slot.
            assertTrue(answer.startsWith("Spawned renegades:warrior #" + warrior.getId() + " at 0.5, 64.0, 0.5 (health 60.0/60.0)\nGear: head minecraft:"), answer);
            assertTrue(answer.endsWith("\nRare items: none"), answer);
        }

        @Test
        void refusesAnUnavailableOrUnknownClass() {
            // The bard depends on bards_rpg, which this server does not load. That is also why
            // "available" lists six classes without the bard.
            assertEquals(List.of(bardUnavailable()), said("renegades spawn bard", 2));
            assertEquals("Unknown renegade class minecraft:dragon; available: renegades:archer, renegades:paladin, "
                    + "renegades:priest, renegades:rogue, renegades:warrior, renegades:wizard", run("renegades spawn dragon"));
            assertEquals(List.of(), renegades());
        }

        @Test
        void refusesAnEliteWithoutApotheosis() {
            // Asking for an elite without Apotheosis is refused and spawns nothing.
            assertEquals("Elites need Apotheosis, which is not loaded", run("renegades spawn warrior elite rare"));
            assertEquals(List.of(), renegades());
        }
    }

    @Nested
    class Group {
        @Test
        void spawnsTheLeaderWithItsMembersInOneGroup() {
            String answer = run("renegades group warrior_band");
            List<RenegadeEntity> band = renegades();
            assertTrue(band.size() >= 2, answer);
            // The member count is the total found minus the leader.
            assertTrue(answer.endsWith(" with " + (band.size() - 1) + " member(s)"), answer);
            assertTrue(answer.startsWith("Spawned group renegades:warrior_band: renegades:warrior #"), answer);
            // All renegades share exactly one group id, and the next line checks that it is not
            // null.
            assertEquals(1, Set.copyOf(band.stream().map(RenegadeEntity::getGroupId).toList()).size());
            assertTrue(band.getFirst().getGroupId() != null);
        }

        @Test
        void refusesAnUnknownGroupOrOneOfAnUnavailableClass() {
            assertEquals("Unknown spawn group minecraft:nope; groups: renegades:archer, renegades:paladin, renegades:priest, "
                    + "renegades:rogue, renegades:warrior, renegades:warrior_band, renegades:wizard", run("renegades group nope"));
            assertEquals(List.of(bardUnavailable()), said("renegades group bard", 2));
            assertEquals(List.of(), renegades());
        }
    }

    @Nested
    class Reequip {
        @Test
        void rerollsTheGearFromThePoolAndTellsTheEntry() {
            RenegadeEntity warrior = spawnWarrior();
            warrior.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));

            String answer = run("renegades reequip " + warrior.getId());
            // (?s) lets .* cross line breaks. The two entries of the warrior pool carry weights 1
            // and 3.
            assertTrue(answer.matches("(?s)Re-equipped renegades:warrior #\\d+ .* with entry (iron|chainmail) of renegades:warrior, "
                    + "weight [13], one of 2 matching\nEntry conditions: always\nSpawn context: .*"), answer);
            // The golden sword set before the reroll must be gone.
            assertNotEquals(Items.GOLDEN_SWORD, warrior.getMainHandItem().getItem());
        }

        @Test
        void refusesAnEntityThatIsNoMob() {
            // @p selects the player, which is not a mob.
            assertTrue(run("renegades reequip @p").endsWith(" is not a mob"));
        }
    }

    @Nested
    class Inspect {
        @Test
        void describesTheBrainEliteAndGear() {
            RenegadeEntity warrior = spawnWarrior();
            List<String> lines = run("renegades inspect " + warrior.getId()).lines().toList();
            assertTrue(lines.get(1).startsWith("Brain: WarriorBrain"), lines::toString);
            assertEquals("Elite: no", lines.get(2));
            assertTrue(lines.get(3).startsWith("Gear: head minecraft:"), lines::toString);
        }

        @Test
        void refusesAnEntityThatIsNoRenegade() {
            assertTrue(run("renegades inspect @p").endsWith(" is not a renegade"));
        }
    }

    @Test
    void poolsRareItemsAndVisualsListWhatTheDataLoaded() {
        List<String> pools = run("renegades pools").lines().toList();
        // Ten entity types have pools. The bard's pool is loaded even though its mod is absent.
        assertEquals("Equipment pools for 10 entity type(s)", pools.getFirst());
        assertTrue(pools.contains("  renegades:bard: 1 file(s), 1 entries (1 fallback)"), pools::toString);
        assertTrue(pools.contains("  renegades:warrior: 1 file(s), 2 entries (0 fallback)"), pools::toString);
        assertEquals("Rare items for 0 entity type(s)", run("renegades rareitems"));
        // Caster visuals are off here.
        assertEquals("Caster visuals for 0 entity type(s); spell look off (config or Spell Engine missing)", run("renegades visuals"));
    }

    @Test
    void statsCountTheTimersAttemptsPerHourAndReset() {
        host.tick(200);
        List<String> stats = run("renegades stats").lines().toList();
        // Worked: one attempt in 200 ticks, with 72000 ticks in an hour, is 360 per hour. 200
        // ticks are 0.17 minutes, shown as 0.2.
        assertEquals("Spawn statistics over 200 ticks (0.2 min), count and per hour", stats.getFirst());
        assertEquals("  attempts                  1      360.0/h", stats.get(1));
        assertEquals("  failed chance             1      360.0/h", stats.get(2));

        assertEquals("Spawn statistics reset; new window from tick 200", run("renegades stats reset"));
        host.tick(10);
        stats = run("renegades stats").lines().toList();
        // After the reset, 10 ticks are about 0.008 minutes, shown as 0.0. The next attempt is not
        // due yet, so there are 0 attempts.
        assertEquals("Spawn statistics over 10 ticks (0.0 min), count and per hour", stats.getFirst());
        assertEquals("  attempts                  0        0.0/h", stats.get(1));
    }

    @Test
    void theProfilerReportsTheTicksBetweenStartAndStopAndRefusesAStopWhenOff() {
        assertEquals("The Renegade AI profiler is not running", run("renegades profile stop"));
        spawnWarrior();
        // No ticks have run yet, so profiling starts at tick 0, and the report covers the 5 ticks
        // until stop.
        assertEquals("Started profiling the Renegade AI at tick 0; stop with /renegades profile stop", run("renegades profile start"));
        host.tick(5);
        String report = run("renegades profile stop");
        assertTrue(report.startsWith("Renegade AI over 5 ticks"), report);
        assertEquals("The Renegade AI profiler is not running", run("renegades profile stop"));
    }

    @Test
    void onlyOperatorsMayUseIt() {
        for (String command : List.of("renegades pools", "renegades rareitems", "renegades visuals", "renegades stats",
                "renegades spawn warrior")) {
            // At level 0 the dispatcher treats each command as unknown. The text before " at
            // position" is compared.
            assertEquals("Unknown command", said(command, 0).getFirst().getString().split(" at position")[0], command);
        }
        // The refused spawn left the world empty.
        assertEquals(List.of(), renegades());
    }
}
