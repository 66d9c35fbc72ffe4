/*
 * Registers ten spawn egg items through a deferred item register, one per renegade class. Each egg
 * pairs an entity type supplier from ModEntityTypes with two colors and is built as a
 * RenegadeSpawnEggItem, so every egg here goes through the class availability gate. The entries
 * only exist once the register has been hooked to the mod event bus, so the DeferredItem fields
 * resolve after registration runs, not when this class loads.
 */
package com.selberio.renegades.registry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * The namespace given here prefixes every registered name, so the first egg below becomes
     * renegades:warrior_spawn_egg.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("renegades");

    /**
     * The entity type is handed over as a supplier and the item itself is built in a lambda, so
     * neither is resolved until registration runs; the two hex values are the egg's background and
     * highlight colors as RGB.
     */
    public static final DeferredItem<RenegadeSpawnEggItem> WARRIOR_SPAWN_EGG = ITEMS.register(
            "warrior_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.WARRIOR, 0x9A9A9A, 0x5C3A21, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> ROGUE_SPAWN_EGG = ITEMS.register(
            "rogue_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.ROGUE, 0x2E2A33, 0x7A1E1E, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> PALADIN_SPAWN_EGG = ITEMS.register(
            "paladin_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.PALADIN, 0xD8D2C0, 0xC9A23A, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> ARCHER_SPAWN_EGG = ITEMS.register(
            "archer_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.ARCHER, 0x3F5A2A, 0x8B6A3E, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> WIZARD_SPAWN_EGG = ITEMS.register(
            "wizard_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.WIZARD, 0x2B2F6B, 0xD9A441, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> PRIEST_SPAWN_EGG = ITEMS.register(
            "priest_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.PRIEST, 0xF4F1E8, 0xE0B23A, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> ELEMENTAL_WIZARD_SPAWN_EGG = ITEMS.register(
            "elemental_wizard_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.ELEMENTAL_WIZARD, 0x2E6E8E, 0xC9A64B, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> BERSERKER_SPAWN_EGG = ITEMS.register(
            "berserker_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.BERSERKER, 0x6B3A26, 0x9E1B1B, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> BARD_SPAWN_EGG = ITEMS.register(
            "bard_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.BARD, 0x7A2E6B, 0xE3C25A, new Item.Properties()));
    public static final DeferredItem<RenegadeSpawnEggItem> FORCEMASTER_SPAWN_EGG = ITEMS.register(
            "forcemaster_spawn_egg",
            () -> new RenegadeSpawnEggItem(ModEntityTypes.FORCEMASTER, 0x3B2A5C, 0x6FD3E8, new Item.Properties()));

    /**
     * Private constructor: the class only holds static registrations and is never instantiated.
     */
    private ModItems() {
    }
}
