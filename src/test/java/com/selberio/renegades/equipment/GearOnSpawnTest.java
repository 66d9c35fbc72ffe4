/*
 * Checks what a renegade wears after spawning: the entry chosen from its class pool, fallback gear
 * when no entry matches, variant dye, fixed and rolled enchantments, and rare items replacing
 * filled slots. It also checks re-equipping of a loaded renegade whose class is unavailable, and
 * the check done on entries once tags are bound. Tests load pools straight through the loaders,
 * and a reload before each test restores the mod's own data, so one test's pools do not leak into
 * the next. gear turns the six slots into item paths so a whole outfit fits in one list
 * comparison.
 */
package com.selberio.renegades.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.entity.WizardVariant;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GearOnSpawnTest {
    /**
     * The slot order gear uses for its list.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};

    /**
     * Shared by all tests, including the nested ones.
     */
    static Host host;

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        // An empty config leaves every setting at its default.
        host = TestServer.boot(runDir, "");
    }

    /** Each test starts from the mod's own data. */
    @BeforeEach
    void reload() {
        // The reload throws away pools and rare items a previous test applied directly and loads
        // the mod's data again.
        host.run("reload");
    }

    /**
     * Replaces every pool with the given files, like a load without a resource manager.
     */
    private static void pools(String... idsAndJson) {
        new EquipmentPoolLoader().apply(TestServer.dataFiles(idsAndJson), null, InactiveProfiler.INSTANCE);
    }

    /**
     * Spawned as a command spawn at the given x, with no item stack and no player.
     */
    private static <T extends RenegadeEntity> T spawn(EntityType<T> type, int x) {
        return type.spawn(host.level(), null, null, new BlockPos(x, 64, 0), MobSpawnType.COMMAND, false, false);
    }

    /** The item ids in head, chest, legs, feet, main hand, off hand order ("" for an empty slot). */
    private static List<String> gear(RenegadeEntity mob) {
        // Only the id path is kept, so minecraft:iron_sword shows as iron_sword, and an empty slot
        // shows as "".
        return Arrays.stream(SLOTS).map(mob::getItemBySlot)
                .map(stack -> stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
    }

    private static int level(ItemStack stack, String enchantment) {
        // Adds up the levels of enchantments whose key is the given id, which gives 0 when the
        // item lacks it.
        return stack.getEnchantments().entrySet().stream().filter(e -> e.getKey().is(ResourceLocation.parse(enchantment)))
                .mapToInt(Map.Entry::getValue).sum();
    }

    @Test
    void aSpawnedRenegadeWearsAnEntryOfItsClassPool() {
        // The mod's rogue pool has one entry.
        assertEquals(List.of("leather_helmet", "leather_chestplate", "", "leather_boots", "iron_sword", ""),
                gear(spawn(ModEntityTypes.ROGUE.get(), 0)));
    }

    @Test
    void conditionsPickTheEntryAndFallbackGearComesOnlyWhenNoneMatches() {
        // The warrior's normal entry only applies within a distance of 50; the second file is a
        // fallback pool with an axe.
        pools("t:warrior", "{'entity':'renegades:warrior','entries':[{'conditions':{'max_distance':50},'equipment':{'mainhand':'iron_sword'}}]}",
                "t:warrior_fallback", "{'entity':'renegades:warrior','fallback':true,'entries':[{'equipment':{'mainhand':'iron_axe'}}]}");

        // At x 0 the entry's condition holds, so the sword is used and the fallback is not.
        assertEquals(Items.IRON_SWORD, spawn(ModEntityTypes.WARRIOR.get(), 0).getMainHandItem().getItem());
        // At x 100 no normal entry matches, so the fallback axe is given.
        assertEquals(Items.IRON_AXE, spawn(ModEntityTypes.WARRIOR.get(), 100).getMainHandItem().getItem());
    }

    @Test
    void theEntrysVariantIsTakenAndTheRobesDyedInItsColour() {
        // The variant is written in upper case and is still recognised.
        pools("t:wizard", "{'entity':'renegades:wizard','entries':[{'variant':'FROST','equipment':"
                + "{'chest':'leather_chestplate','head':'iron_helmet'}}]}");

        RenegadeEntity wizard = spawn(ModEntityTypes.WIZARD.get(), 0);
        // The variant is reported in lower case, whatever case the file used.
        assertEquals("frost", wizard.visualVariant());
        // The leather chestplate is dyed with the robe colour of the frost variant.
        assertEquals(WizardVariant.FROST.robeColor(), wizard.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.DYED_COLOR).rgb());
        assertNull(wizard.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.DYED_COLOR), "iron is not dyeable");
    }

    @Test
    void fixedEnchantmentsAndATableRollAreApplied() {
        // The sword has sharpness 3 fixed; the chestplate gets a random enchanting-table roll at
        // level 30.
        pools("t:warrior", "{'entity':'renegades:warrior','entries':[{'equipment':{"
                + "'mainhand':{'item':'iron_sword','enchantments':{'sharpness':3}},"
                + "'chest':{'item':'iron_chestplate','enchant_with_levels':{'min':30}}}}]}");

        RenegadeEntity warrior = spawn(ModEntityTypes.WARRIOR.get(), 0);
        assertEquals(3, level(warrior.getMainHandItem(), "minecraft:sharpness"));
        // Only checks that the table roll gave some protection, not how much.
        assertTrue(level(warrior.getItemBySlot(EquipmentSlot.CHEST), "minecraft:protection") > 0);
    }

    @Test
    void aRareItemReplacesAFilledSlotThatMatchesAndCanLockItsAffixes() {
        // The pool fills head and main hand only, so feet stay empty.
        pools("t:warrior", "{'entity':'renegades:warrior','entries':[{'equipment':{'head':'iron_helmet','mainhand':'iron_sword'}}]}");
        // All three rare items have chance 1.0. The crown replaces the filled head and turns
        // affixes off. The axe only replaces iron_axe, which the warrior lacks, and the boots
        // target the empty feet slot.
        new RareItemLoader().apply(TestServer.dataFiles(
                "t:crown", "{'entity':'renegades:warrior','slot':'head','chance':1.0,'items':'golden_helmet','allow_affixes':false}",
                "t:axe", "{'entity':'renegades:warrior','slot':'mainhand','chance':1.0,'items':'diamond_axe','replaces':'iron_axe'}",
                "t:boots", "{'entity':'renegades:warrior','slot':'feet','chance':1.0,'items':'golden_boots'}"),
                null, InactiveProfiler.INSTANCE);

        RenegadeEntity warrior = spawn(ModEntityTypes.WARRIOR.get(), 0);
        // Only the helmet changed: the axe found no iron_axe to replace and the empty feet got
        // nothing.
        assertEquals(List.of("golden_helmet", "", "", "", "iron_sword", ""), gear(warrior));
        // Both sets of the result hold only HEAD, the single slot a rare item was placed in.
        assertEquals(new RareItems.Result(Set.of(EquipmentSlot.HEAD), Set.of(EquipmentSlot.HEAD)), warrior.getRareItems());
    }

    @Test
    void aLoadedRenegadeWhoseClassModIsGoneIsReequippedFromItsFallbackOnItsFirstTick() {
        // Saves a bard and a warrior with the same gear to NBT, then loads them as new entities as
        // a world load would.
        CompoundTag bardSave = new CompoundTag();
        CompoundTag warriorSave = new CompoundTag();
        for (var saved : List.of(Map.entry(ModEntityTypes.BARD.get(), bardSave), Map.entry(ModEntityTypes.WARRIOR.get(), warriorSave))) {
            RenegadeEntity mob = saved.getKey().create(host.level());
            mob.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
            mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
            mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            // Saving happens before either mob is added to the level, so only the created copies
            // below enter the world.
            mob.save(saved.getValue());
        }
        // A load recreates the entity from its save, and orElseThrow fails when the saved type
        // cannot be created.
        RenegadeEntity bard = (RenegadeEntity) EntityType.create(bardSave, host.level()).orElseThrow();
        RenegadeEntity warrior = (RenegadeEntity) EntityType.create(warriorSave, host.level()).orElseThrow();
        host.level().addFreshEntity(bard);
        host.level().addFreshEntity(warrior);
        // Right after loading, the gear is exactly as saved; re-equipping waits for the first
        // tick.
        assertEquals(Items.GOLDEN_SWORD, bard.getMainHandItem().getItem(), "loaded as saved");

        // On this tick the bard, whose class counts as unavailable here, swaps its whole outfit
        // for its fallback entry.
        host.tick(1);
        // The fallback entry names no off hand, so the shield is gone too.
        assertEquals(List.of("leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots", "iron_sword", ""), gear(bard));
        // The warrior's class is available, so its saved gear is kept.
        assertEquals(Items.GOLDEN_SWORD, warrior.getMainHandItem().getItem(), "an available class keeps its gear");
    }

    /** What the start (and each reload) does once the tags are bound: entries are checked against them. */
    @Nested
    class TagCheck {
        /**
         * Loads a pool with an empty tag and an unknown enchantment, then posts a tags-updated
         * event as the server or as a client packet, and returns the warrior entries that remain.
         */
        private List<EquipmentPoolEntry> entriesAfterTagsUpdate(boolean fromClientPacket) {
            // kept's main hand mixes the empty tag with an iron sword carrying one known and one
            // unknown enchantment; dropped needs its head from the empty tag alone.
            pools("t:warrior", "{'entity':'renegades:warrior','entries':["
                    + "{'id':'kept','equipment':{'mainhand':['#renegades:none',{'item':'iron_sword','enchantments':{'sharpness':1,'renegades:none':2}}],"
                    + "'chest':'#minecraft:dyeable'}},"
                    + "{'id':'dropped','equipment':{'mainhand':'iron_sword','head':'#renegades:none'}}]}");
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(host.server().registryAccess(), fromClientPacket));
            return EquipmentPools.get(ModEntityTypes.WARRIOR.get()).entries();
        }

        @Test
        void emptyTagsAndUnknownEnchantmentsAreLeftOutAndAnEntryWithoutItemsForASlotIsDropped() {
            // false means the tags come from the server itself, so the check runs.
            List<EquipmentPoolEntry> entries = entriesAfterTagsUpdate(false);
            // dropped is gone because nothing is left for its head slot once the empty tag is
            // removed.
            assertEquals(List.of("kept"), entries.stream().map(EquipmentPoolEntry::id).toList());
            // The empty tag option and the unknown enchantment are removed, and the sword keeps
            // sharpness 1 with a null table range.
            assertEquals(List.of(new ItemChoice.ItemOption(Items.IRON_SWORD,
                    new Enchanting(Map.of(ResourceLocation.parse("minecraft:sharpness"), 1), null))),
                    entries.getFirst().equipment().get(EquipmentSlot.MAINHAND).options());
            // The dyeable tag has items, so the chest keeps its single option.
            assertEquals(1, entries.getFirst().equipment().get(EquipmentSlot.CHEST).options().size());
        }

        @Test
        void tagsSyncedToAClientAreNotChecked() {
            // A tags update from a client packet leaves both entries unchecked, dropped included.
            assertEquals(2, entriesAfterTagsUpdate(true).size());
        }
    }
}
