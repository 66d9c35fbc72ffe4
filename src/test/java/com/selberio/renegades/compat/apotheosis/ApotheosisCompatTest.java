/*
 * Checks the Apotheosis compat against a live host booted with only that mod: renegades are
 * spawned by console command and their worn gear, elite result and display name are inspected. One
 * test forces an elite full set and expects affix loot in every armor and main-hand slot. The
 * other keeps spawning plain warriors until one gets Apotheosis's random augment, then checks that
 * the affixes ended up on the renegade's own gear. Both tests share one host, so renegades from
 * earlier spawns stay in the level.
 */
package com.selberio.renegades.compat.apotheosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.registry.ModEntityTypes;

import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.affix.AffixHelper;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApotheosisCompatTest {
    /**
     * Rarity id that the forced "epic" spawn must give every checked piece.
     */
    private static final ResourceLocation EPIC = ResourceLocation.fromNamespaceAndPath("apotheosis", "epic");
    /**
     * Booted once per class and shared by both tests, so the level keeps every renegade spawned so
     * far.
     */
    private static Host host;

    /**
     * The temporary run folder holds the host's config and world, and the set names the mods the
     * host loads.
     */
    @BeforeAll
    static void boot(@TempDir Path runDir) {
        host = Host.boot(Set.of(ApotheosisCompat.MOD_ID), runDir);
    }

    /**
     * Runs a spawn command and returns the last renegade the level lists within 50 blocks of the
     * origin on both horizontal axes and from height 0 to 300. It assumes the one just spawned is
     * listed last. Earlier renegades are still in the level, so taking the first would return an
     * old one.
     */
    private static RenegadeEntity spawnWarrior(String command) {
        host.run(command);
        List<RenegadeEntity> renegades = host.level().getEntitiesOfClass(RenegadeEntity.class,
                new AABB(-50, 0, -50, 50, 300, 50), renegade -> true);
        // An empty list makes getLast throw, which fails the test when the command spawned nothing
        // inside the box.
        return renegades.getLast();
    }

    @Test
    void aForcedFullSetEliteWearsItsOwnGearAsAffixLootAndCarriesTheRarityTitleInItsColour() {
        // Asks for an elite warrior with a forced epic full set instead of leaving rarity and set
        // to chance.
        RenegadeEntity warrior = spawnWarrior("renegades spawn warrior elite epic set");

        // The offhand is left out, so only the weapon and the four armor pieces must carry
        // affixes.
        for (EquipmentSlot slot : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack piece = warrior.getItemBySlot(slot);
            // The slot name is the failure message, so a failure names the slot whose rarity is
            // wrong.
            assertEquals(EPIC, AffixHelper.getRarity(piece).getId(), slot.getName());
            assertEquals(4, AffixHelper.getAffixes(piece).size(), "an epic piece rolls four affixes");
            // FROM_MOB must be exactly TRUE, so a missing component, which reads as null, also
            // fails.
            assertEquals(Boolean.TRUE, piece.get(Apoth.Components.FROM_MOB));
        }
        // The name must equal the translatable elite-set title built from the rarity's title and
        // the warrior type's description, tinted with the given colour. Both the text and the
        // colour are compared.
        assertEquals(Component.translatable("entity.renegades.elite_set", Component.translatable("rarity.apotheosis:epic"),
                ModEntityTypes.WARRIOR.get().getDescription()).withColor(0xBB00BB), warrior.getName());
    }

    @Test
    void theAffixItemApotheosisPutsOnASpawningMonsterMovesOntoTheRenegadesOwnGear() {
        // The first spawn may already carry the augment, and then the loop below never runs.
        RenegadeEntity warrior = spawnWarrior("renegades spawn warrior");
        // The augment comes at Apotheosis's rate (12 %), so a few spawns are made until one has it.
        for (int i = 0; i < 100 && warrior.getLastEliteResult().upgraded().isEmpty(); i++) {
            warrior = spawnWarrior("renegades spawn warrior");
        }
        // getFirst throws when no spawn got the augment, so that rare case fails here and not in a
        // later assertion.
        ApotheosisCompat.Upgraded piece = warrior.getLastEliteResult().upgraded().getFirst();
        ItemStack stack = warrior.getItemBySlot(piece.slot());
        // The upgraded slot now holds an item with affixes, and its rarity is the one the elite
        // result reported.
        assertTrue(AffixHelper.hasAffixes(stack));
        assertEquals(piece.rarity(), AffixHelper.getRarity(stack).getId());
        // The renegade's own elite rarity follows the moved item.
        assertEquals(piece.rarity(), warrior.getEliteRarity());
    }
}
