/*
 * Checks gear drops on death under a config that never drops armor, always drops weapons and sets
 * dropped durability to exactly 40 %. Each test builds a warrior with armor, a sword and a shield,
 * kills it, then collects and removes the item entities around it. A player kill must drop only
 * the sword and shield, worn down, while a death with no player involved drops nothing.
 */
package com.selberio.renegades.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Armor never drops, weapons always do, at 40 % durability; only player kills drop gear (the default). */
class DropsTest {
    /**
     * Shared by both tests; dropsAround discards the items it collects, so one test's drops cannot
     * show up in the other.
     */
    static Host host;

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        // dropDurabilityMin and dropDurabilityMax are both 0.4, so the remaining durability is
        // exact and the test can compare it directly.
        host = TestServer.boot(runDir, "[drops]\narmorDropChance = 0.0\nweaponDropChance = 1.0\n"
                + "dropDurabilityMin = 0.4\ndropDurabilityMax = 0.4\n");
    }

    /** A warrior in iron armor with an iron sword and a shield, 10 blocks from the player. */
    private static RenegadeEntity armedWarrior() {
        // Created directly instead of spawned, so no spawn-time gear is added and the slots hold
        // only what is set here.
        RenegadeEntity warrior = ModEntityTypes.WARRIOR.get().create(host.level());
        // Placed 10 blocks from the origin along z, at block center.
        warrior.moveTo(0.5, 64.0, 10.5, 0.0F, 0.0F);
        warrior.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        warrior.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        warrior.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        warrior.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        // Adding the warrior to the level is needed for its death to drop items into the world.
        host.level().addFreshEntity(warrior);
        return warrior;
    }

    /** The items dropped next to the mob, taken out of the world. */
    private static List<ItemStack> dropsAround(RenegadeEntity mob) {
        // Looks for item entities in the mob's block grown by 2 in each direction, a 5 by 5 by 5
        // block box.
        List<ItemEntity> drops = host.level().getEntitiesOfClass(ItemEntity.class, new AABB(mob.blockPosition()).inflate(2), e -> true);
        // The collected items are removed from the world right away.
        drops.forEach(ItemEntity::discard);
        return drops.stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void aPlayerKillDropsTheWeaponsWornDown() {
        RenegadeEntity warrior = armedWarrior();
        // 1000 damage from the player's attack kills the warrior, so the death counts as a player
        // kill.
        warrior.hurt(host.level().damageSources().playerAttack(host.player()), 1000);

        List<ItemStack> drops = dropsAround(warrior);
        // The order is main hand, then off hand, and no armor appears.
        assertEquals(List.of(Items.IRON_SWORD, Items.SHIELD), drops.stream().map(ItemStack::getItem).toList());
        for (ItemStack stack : drops) {
            // Remaining durability must be round(max × 0.4); an iron sword with 250 max durability
            // keeps 100, so its damage value is 150.
            assertEquals(Math.round(stack.getMaxDamage() * 0.4), stack.getMaxDamage() - stack.getDamageValue(), stack::toString);
        }
        // The helmet stays in its slot because the armor drop chance is 0.
        assertEquals(Items.IRON_HELMET, warrior.getItemBySlot(EquipmentSlot.HEAD).getItem(), "armor stays on the body");
    }

    @Test
    void aDeathWithoutAPlayerDropsNoGear() {
        RenegadeEntity warrior = armedWarrior();
        // kill() involves no player, and the default requires a player kill for gear drops, so
        // nothing drops.
        warrior.kill();

        assertEquals(List.of(), dropsAround(warrior));
    }
}
