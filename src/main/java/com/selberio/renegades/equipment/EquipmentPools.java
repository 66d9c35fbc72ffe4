/*
 * Holds the current equipment pool per entity type as an immutable map behind a volatile field, so
 * readers see either the previous or the new map as a whole. The loader fills it through set, and
 * validateTagsAndLog later rebuilds it with registry access, dropping empty tag options, stripping
 * unknown enchantments and removing entries left with an empty slot. get returns an empty pool for
 * types that have no pool.
 */
package com.selberio.renegades.equipment;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.level.RenegadeLevels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Loaded equipment pools per entity type; replaced on each data reload.
 */
public final class EquipmentPools {

	/** One or more files for the same entity type, merged into a single pool. */
	public record Pool(Set<ResourceLocation> files, List<EquipmentPoolEntry> entries) {
		/**
		 * Counts entries whose file was marked fallback; the summary log reports it.
		 */
		public long fallbackCount() {
			return entries.stream().filter(EquipmentPoolEntry::fallback).count();
		}
	}

	/**
	 * Returned by get for unknown types, so callers need no null check.
	 */
	private static final Pool EMPTY = new Pool(Set.of(), List.of());
	private static volatile Map<EntityType<?>, Pool> pools = Map.of();

	private EquipmentPools() {
	}

	public static Pool get(final EntityType<?> entityType) {
		return pools.getOrDefault(entityType, EMPTY);
	}

	public static Set<EntityType<?>> entityTypes() {
		// Key set of an immutable map, so callers cannot modify it.
		return pools.keySet();
	}

	static void set(final Map<EntityType<?>, Pool> loaded) {
		// Copied so later changes to the loader's map cannot affect readers.
		pools = Map.copyOf(loaded);
	}

	/**
	 * Checks that need registry access: item tags without members and unknown fixed
	 * enchantments are removed with a warning instead of failing, an entry whose slot has
	 * become empty is skipped. Also logs a per-type summary line.
	 */
	public static void validateTagsAndLog(final RegistryAccess registries) {
		Map<EntityType<?>, Pool> validated = new LinkedHashMap<>();
		// Computed from surviving entries only, so a level bound on a dropped entry does not
		// trigger the hint.
		boolean usesLevelBounds = false;
		for (Map.Entry<EntityType<?>, Pool> poolEntry : pools.entrySet()) {
			List<EquipmentPoolEntry> entries = new ArrayList<>();
			for (EquipmentPoolEntry entry : poolEntry.getValue().entries()) {
				EquipmentPoolEntry checked = withoutEmptyTags(entry, registries);
				if (checked != null) {
					entries.add(checked);
					usesLevelBounds |= checked.conditions().hasLevelBounds();
				}
			}
			// The type keeps its pool and file list even when every entry was dropped, so it still
			// appears in entityTypes with an empty entry list.
			Pool pool = new Pool(poolEntry.getValue().files(), List.copyOf(entries));
			validated.put(poolEntry.getKey(), pool);
			Renegades.LOGGER.info("Equipment pools for {}: {} file(s), {} entries ({} fallback)",
					BuiltInRegistries.ENTITY_TYPE.getKey(poolEntry.getKey()),
					pool.files().size(), entries.size(), pool.fallbackCount());
		}
		// The validated map replaces the loaded one in a single assignment.
		pools = Map.copyOf(validated);
		// The hint is logged only when a surviving entry has level bounds and
		// RenegadeLevels.provider() is empty.
		if (usesLevelBounds && RenegadeLevels.provider().isEmpty()) {
			Renegades.LOGGER.info("Some equipment pools use min_level/max_level, but no level source "
					+ "(e.g. Dynamic Difficulty) is installed; these bounds are ignored");
		}
	}

	/** Without empty tags and unknown enchantments; {@code null} drops the entry entirely. */
	@Nullable
	private static EquipmentPoolEntry withoutEmptyTags(final EquipmentPoolEntry entry, final RegistryAccess registries) {
		Map<EquipmentSlot, ItemChoice> equipment = new LinkedHashMap<>();
		for (Map.Entry<EquipmentSlot, ItemChoice> slotEntry : entry.equipment().entrySet()) {
			List<ItemChoice.Option> options = new ArrayList<>();
			for (ItemChoice.Option option : slotEntry.getValue().options()) {
				// Empty tag options are removed with a warning; a head slot of [#a,
				// minecraft:iron_helmet] with #a empty keeps only the helmet.
				if (option instanceof ItemChoice.TagOption tagOption && tagOption.isEmpty()) {
					Renegades.LOGGER.warn("Equipment pool entry '{}' in {}: item tag {} is empty or unknown",
							entry.id(), entry.source(), tagOption);
					continue;
				}
				List<ResourceLocation> unknown = option.enchanting().unknownIds(registries);
				if (!unknown.isEmpty()) {
					Renegades.LOGGER.warn("Equipment pool entry '{}' in {}: unknown enchantment(s) {} are ignored",
							entry.id(), entry.source(), unknown);
					// Unknown enchantment ids are stripped but the option itself stays.
					option = option.withEnchanting(option.enchanting().withoutIds(unknown));
				}
				options.add(option);
			}
			// One slot without any usable option drops the whole entry, not only that slot, so the
			// entry is never kept with that slot missing.
			if (options.isEmpty()) {
				Renegades.LOGGER.warn("Skipping equipment pool entry '{}' in {}: slot '{}' has no usable item",
						entry.id(), entry.source(), slotEntry.getKey().getName());
				return null;
			}
			equipment.put(slotEntry.getKey(), new ItemChoice(List.copyOf(options)));
		}
		return entry.withEquipment(Map.copyOf(equipment));
	}
}
