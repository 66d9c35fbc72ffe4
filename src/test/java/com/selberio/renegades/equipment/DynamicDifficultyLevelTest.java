/*
 * Checks that a warrior's equipment entry is chosen by the level the dynamic_difficulty mod gives
 * its spawn spot. A pool with a low-level and a high-level entry is loaded directly, then warriors
 * are summoned near and far along x. The near one must get the wooden sword and the far one the
 * diamond sword.
 */
package com.selberio.renegades.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.selberio.renegades.entity.RenegadeEntity;

import host.Host;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicDifficultyLevelTest {
    @Test
    void aSpawnedMobGetsItsLevelFromDynamicDifficultyAndOnlyEntriesForThatLevel(@TempDir Path runDir) {
        // dynamic_difficulty supplies the level the conditions are checked against.
        Host host = Host.boot(Set.of("dynamic_difficulty"), runDir);
        // Far from the world spawn the level grows; the high-level entry outweighs the other by far.
        new EquipmentPoolLoader().apply(Map.of(ResourceLocation.parse("test:warrior"), JsonParser.parseString(
                "{'entity':'renegades:warrior','entries':["
                        + "{'id':'novice','conditions':{'max_level':1},'equipment':{'mainhand':'minecraft:wooden_sword'}},"
                        + "{'id':'veteran','weight':1000,'conditions':{'min_level':3},'equipment':{'mainhand':'minecraft:diamond_sword'}}]}")),
                null, InactiveProfiler.INSTANCE);

        // At x 10 the level is low enough that only novice applies.
        assertEquals(Items.WOODEN_SWORD, summonedWith(host, 10));
        // At x 200 the level has reached at least 3, so veteran applies.
        assertEquals(Items.DIAMOND_SWORD, summonedWith(host, 200));
    }

    /**
     * Summons a warrior at the given x and returns its main-hand item.
     */
    private static Item summonedWith(Host host, int x) {
        host.run("summon renegades:warrior " + x + " 64 0");
        // The warrior is matched by its X being exactly equal to the x passed in; orElseThrow
        // fails when none matches.
        return host.level().getAllEntities().stream()
                .filter(entity -> entity instanceof RenegadeEntity && entity.getX() == x).findFirst()
                .map(renegade -> ((RenegadeEntity) renegade).getItemBySlot(EquipmentSlot.MAINHAND).getItem()).orElseThrow();
    }
}
