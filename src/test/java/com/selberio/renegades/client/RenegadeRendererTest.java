/*
 * Boots one server with armor_model_api loaded, then starts a fresh client per test. Each test
 * checks the draw log the renderer produces for a single warrior. armedWarrior builds the same
 * loadout each time, with only the helmet and chestplate varying. The expected lines are matched
 * as exact strings, so any change in draw wording breaks these tests.
 */
package com.selberio.renegades.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.client.renderer.RenegadeRenderer;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.registry.ModEntityTypes;

import host.ClientHost;
import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenegadeRendererTest {
    /** What a warrior in iron armor with an iron sword and a shield shows, bone by bone. */
    private static final Set<String> ARMED_WARRIOR = Set.of(
            "draw minecraft:iron_helmet as head armor on bone armorHead",
            "draw minecraft:iron_chestplate as chest armor on bone armorBody",
            "draw minecraft:iron_chestplate as chest armor on bone armorRightArm",
            "draw minecraft:iron_chestplate as chest armor on bone armorLeftArm",
            "draw minecraft:iron_leggings as legs armor on bone armorBelt",
            "draw minecraft:iron_leggings as legs armor on bone armorRightLeg",
            "draw minecraft:iron_leggings as legs armor on bone armorLeftLeg",
            "draw minecraft:iron_boots as feet armor on bone armorRightBoot",
            "draw minecraft:iron_boots as feet armor on bone armorLeftBoot",
            "draw minecraft:iron_sword in third_person_right_hand on bone itemBone",
            "draw minecraft:shield in third_person_left_hand on bone leftItemBone");
    /** The body itself: the shared geo model with the vanilla wide skin. */
    private static final String BODY =
            "draw geo model renegades:geo/entity/renegade.geo.json with minecraft:textures/entity/player/wide/steve.png";

    @TempDir
    static Path runDir;
    static Host host;

    @BeforeAll
    static void boot() {
        // armor_model_api is loaded for every test. The iron pieces used in the first tests are
        // still drawn on the bones, since the API does not take them.
        host = Host.boot(Set.of("armor_model_api"), runDir);
    }

    private static ClientHost startClient() {
        // A new bus and mod container each time keeps renderer registrations from one test out of
        // the next.
        return ClientHost.start(BusBuilder.builder().build(), new ModContainer(Renegades.MODID));
    }

    /**
     * Called with an iron helmet and chestplate, this produces exactly the eleven draws in
     * ARMED_WARRIOR. The legs, feet and both hands are always iron leggings, iron boots, an iron
     * sword and a shield.
     */
    private static RenegadeEntity armedWarrior(Item helmet, Item chestplate) {
        RenegadeEntity warrior = ModEntityTypes.WARRIOR.get().create(host.level());
        warrior.setItemSlot(EquipmentSlot.HEAD, new ItemStack(helmet));
        warrior.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chestplate));
        warrior.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        warrior.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        warrior.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        warrior.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        return warrior;
    }

    @Test
    void everyClassRendersWithTheRenegadeRenderer() {
        ClientHost client = startClient();
        for (var type : List.of(ModEntityTypes.WARRIOR, ModEntityTypes.ROGUE, ModEntityTypes.PALADIN, ModEntityTypes.ARCHER,
                ModEntityTypes.WIZARD, ModEntityTypes.PRIEST, ModEntityTypes.ELEMENTAL_WIZARD, ModEntityTypes.BERSERKER,
                ModEntityTypes.BARD, ModEntityTypes.FORCEMASTER)) {
            // Ten types are checked one by one. A type missing from the client's renderer registry
            // fails here.
            assertInstanceOf(RenegadeRenderer.class, client.renderer(type.get()));
        }
    }

    @Test
    void armorAndHeldItemsRenderOnTheirBones() {
        List<String> draws = startClient().render(armedWarrior(Items.IRON_HELMET, Items.IRON_CHESTPLATE));
        // The body must be drawn first, before any armour or item.
        assertEquals(BODY, draws.getFirst());
        // The pieces after the body are compared as a set, so their order is free. The size check
        // that follows catches a piece drawn twice, which a set would hide.
        assertEquals(ARMED_WARRIOR, Set.copyOf(draws.subList(1, draws.size())));
        assertEquals(ARMED_WARRIOR.size() + 1, draws.size());
    }

    @Test
    void aStealthedRenegadeKeepsItsArmorAndItems() {
        RenegadeEntity warrior = armedWarrior(Items.IRON_HELMET, Items.IRON_CHESTPLATE);
        // Invisibility hides only the body, so the draw list is ARMED_WARRIOR without BODY.
        warrior.setInvisible(true);
        List<String> draws = startClient().render(warrior);
        // The body is gone; every piece stays where it was.
        assertEquals(ARMED_WARRIOR, Set.copyOf(draws));
        assertEquals(ARMED_WARRIOR.size(), draws.size());
    }

    /** The armor_model_api stand-in draws netherite pieces and enchanted golden ones; the rest stay on the bones. */
    @Test
    void theArmorModelApiDrawsThePiecesItHandles() {
        // A golden helmet without enchantment is not taken by the API, so it stays on armorHead.
        // The netherite chestplate goes through the API instead.
        RenegadeEntity warrior = armedWarrior(Items.GOLDEN_HELMET, Items.NETHERITE_CHESTPLATE);
        ItemStack boots = new ItemStack(Items.GOLDEN_BOOTS);
        // Protection at level 1 is fetched from the level's enchantment registry. orElseThrow
        // fails the test if it is absent.
        boots.enchant(host.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse("minecraft:protection"))).orElseThrow(), 1);
        warrior.setItemSlot(EquipmentSlot.FEET, boots);

        List<String> draws = startClient().render(warrior);

        // The API's humanoid model is posed from the bones: the right arm at its vanilla place.
        assertTrue(draws.contains("draw minecraft:netherite_chestplate as chest armor through the Armor Model API "
                + "(body at 0.0 0.0 0.0, right arm at -5.0 2.0 0.0, left arm at 5.0 2.0 0.0)"), draws::toString);
        assertTrue(draws.stream().anyMatch(draw -> draw.startsWith("draw minecraft:golden_boots as feet armor through the Armor Model API")),
                draws::toString);
        // && binds tighter than ||. So this asserts that neither API-drawn piece also appears on a
        // bone, and that no helmet is drawn through the API.
        assertTrue(draws.stream().noneMatch(draw -> (draw.contains("netherite_chestplate") || draw.contains("golden_boots"))
                && draw.contains("on bone") || draw.contains("helmet as head armor through")), draws::toString);
        assertTrue(draws.contains("draw minecraft:golden_helmet as head armor on bone armorHead"), draws::toString);
    }
}
