package com.selberio.renegades.entity;

import com.selberio.renegades.registry.ModEntityTypes;
import com.selberio.renegades.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * The renegade classes with their entity types, spawn eggs and required mods.
 */
public final class RenegadeClasses {

	/**
	 * @param type            the class's entity type
	 * @param spawnEgg        its spawn egg
	 * @param requiredMods    mod ids that must all be loaded for the class to be available
	 * @param alwaysSpellEngineLook whether the class always uses the SpellEngine look
	 *                        (see {@link #alwaysSpellEngineLook})
	 */
	public record RenegadeClass(Supplier<? extends EntityType<? extends RenegadeEntity>> type,
			Supplier<? extends Item> spawnEgg, List<String> requiredMods,
			boolean alwaysSpellEngineLook) {

		/**
		 * Resolves the supplier on each call, so it reads the registered type when it is used.
		 */
		public EntityType<? extends RenegadeEntity> entityType() {
			return type.get();
		}

		public boolean isAvailable() {
			// An empty requiredMods makes allMatch true, so built-in classes are always available.
			// The check runs against ModList on every call.
			return requiredMods.stream().allMatch(ModList.get()::isLoaded);
		}

		public List<String> missingMods() {
			// Keeps the order of requiredMods. Empty when every mod is loaded.
			return requiredMods.stream().filter(id -> !ModList.get().isLoaded(id)).toList();
		}
	}

	/**
	 * This order is the order of all() and availableTypes(). of() returns the first entry whose
	 * type matches.
	 */
	private static final List<RenegadeClass> ALL = List.of(
			builtIn(ModEntityTypes.WARRIOR, ModItems.WARRIOR_SPAWN_EGG),
			builtIn(ModEntityTypes.ROGUE, ModItems.ROGUE_SPAWN_EGG),
			builtIn(ModEntityTypes.PALADIN, ModItems.PALADIN_SPAWN_EGG),
			builtIn(ModEntityTypes.ARCHER, ModItems.ARCHER_SPAWN_EGG),
			builtIn(ModEntityTypes.WIZARD, ModItems.WIZARD_SPAWN_EGG),
			builtIn(ModEntityTypes.PRIEST, ModItems.PRIEST_SPAWN_EGG),
			new RenegadeClass(ModEntityTypes.ELEMENTAL_WIZARD, ModItems.ELEMENTAL_WIZARD_SPAWN_EGG,
					List.of("elemental_wizards_rpg"), true),
			new RenegadeClass(ModEntityTypes.BERSERKER, ModItems.BERSERKER_SPAWN_EGG,
					List.of("berserker_rpg"), true),
			new RenegadeClass(ModEntityTypes.BARD, ModItems.BARD_SPAWN_EGG,
					List.of("bards_rpg"), true),
			new RenegadeClass(ModEntityTypes.FORCEMASTER, ModItems.FORCEMASTER_SPAWN_EGG,
					List.of("forcemaster_rpg"), true));

	private RenegadeClasses() {
	}

	private static RenegadeClass builtIn(Supplier<? extends EntityType<? extends RenegadeEntity>> type,
			Supplier<? extends Item> spawnEgg) {
		// A built-in class has no required mods and never forces the SpellEngine look.
		return new RenegadeClass(type, spawnEgg, List.of(), false);
	}

	public static List<RenegadeClass> all() {
		return ALL;
	}

	/** Every class whose required mods are all loaded. */
	public static List<EntityType<? extends RenegadeEntity>> availableTypes() {
		return ALL.stream().filter(RenegadeClass::isAvailable).map(RenegadeClass::entityType).toList();
	}

	/** Null for types that are not renegade classes (e.g. throwing knives). */
	@Nullable
	public static RenegadeClass of(EntityType<?> type) {
		for (RenegadeClass renegadeClass : ALL) {
			// Entity types are compared by identity.
			if (renegadeClass.entityType() == type) {
				return renegadeClass;
			}
		}
		return null;
	}

	/** True for types that are not renegade classes and for classes whose required mods are loaded. */
	public static boolean isAvailable(EntityType<?> type) {
		RenegadeClass renegadeClass = of(type);
		// A type that is not a renegade class counts as available, so other entities are never
		// blocked here.
		return renegadeClass == null || renegadeClass.isAvailable();
	}

	public static boolean alwaysSpellEngineLook(EntityType<?> type) {
		RenegadeClass renegadeClass = of(type);
		return renegadeClass != null && renegadeClass.alwaysSpellEngineLook();
	}

	/** Message naming the type and the mods it is missing. */
	public static Component unavailableMessage(EntityType<?> type) {
		RenegadeClass renegadeClass = of(type);
		// A type that is not a renegade class gives an empty mod list in the message.
		String missing = renegadeClass == null ? "" : String.join(", ", renegadeClass.missingMods());
		return Component.translatable("message.renegades.class_unavailable",
				type.getDescription(), missing);
	}
}
