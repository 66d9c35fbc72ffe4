package com.selberio.renegades.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Post-processing applied to an item before it is equipped: fixed enchantments and/or a
 * random {@code enchanting_table} style enchantment for a rolled level.
 */
public record Enchanting(Map<ResourceLocation, Integer> fixed, @Nullable Range tableLevels) {
	/**
	 * Matches nothing to do: no fixed enchantments and no table roll, so apply returns the stack
	 * untouched.
	 */
	public static final Enchanting NONE = new Enchanting(Map.of(), null);

	/** Inclusive enchanting-table level range; rolled between min and max. */
	public record Range(int min, int max) {
		/**
		 * Both ends are included, e.g. 5..10 gives one of six levels. The parser only builds
		 * ranges with 1 <= min <= max.
		 */
		int roll(final RandomSource random) {
			return Mth.randomBetweenInclusive(random, min, max);
		}
	}

	public boolean isNone() {
		return fixed.isEmpty() && tableLevels == null;
	}

	/**
	 * Applies fixed enchantments, then the table-level random enchantment (if any).
	 *
	 * @param registries the level's registry access, used to resolve enchantments
	 */
	public ItemStack apply(ItemStack stack, final RandomSource random, final RegistryAccess registries) {
		// Returns the same instance, unchanged, so callers must not rely on getting a copy.
		if (stack.isEmpty() || isNone()) {
			return stack;
		}
		Registry<Enchantment> enchantments = registries.registryOrThrow(Registries.ENCHANTMENT);
		for (Map.Entry<ResourceLocation, Integer> entry : fixed.entrySet()) {
			// Ids missing from the registry are skipped silently here; unknownIds lets load-time
			// checks report and strip them first.
			enchantments.getHolder(ResourceKey.create(Registries.ENCHANTMENT, entry.getKey()))
					.ifPresent(enchantment -> stack.enchant(enchantment, entry.getValue()));
		}
		if (tableLevels == null) {
			return stack;
		}
		// Fixed enchantments are applied first, so the table roll works on the already enchanted
		// stack. Callers must use the returned stack, not the argument.
		return EnchantmentHelper.enchantItem(random, stack, tableLevels.roll(random), registries,
				enchantments.getTag(EnchantmentTags.IN_ENCHANTING_TABLE));
	}

	/** Fixed enchantment ids that are not registered. */
	public List<ResourceLocation> unknownIds(final RegistryAccess registries) {
		Registry<Enchantment> enchantments = registries.registryOrThrow(Registries.ENCHANTMENT);
		List<ResourceLocation> unknown = new ArrayList<>();
		for (ResourceLocation id : fixed.keySet()) {
			if (!enchantments.containsKey(id)) {
				unknown.add(id);
			}
		}
		return unknown;
	}

	/** A copy without the given enchantment ids. */
	public Enchanting withoutIds(final List<ResourceLocation> ids) {
		// Keys come from a map, so the collector never sees duplicate keys.
		Map<ResourceLocation, Integer> kept = fixed.entrySet().stream()
				.filter(entry -> !ids.contains(entry.getKey()))
				.collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));
		return new Enchanting(kept, tableLevels);
	}

	@Override
	public String toString() {
		List<String> parts = new ArrayList<>();
		// Order follows the iteration order of the fixed map.
		fixed.forEach((id, level) -> parts.add(id + " " + level));
		if (tableLevels != null) {
			parts.add("random level " + tableLevels.min() + ".." + tableLevels.max());
		}
		return "{" + String.join(", ", parts) + "}";
	}
}
