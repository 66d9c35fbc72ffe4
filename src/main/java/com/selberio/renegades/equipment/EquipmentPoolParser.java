/*
 * Converts one equipment pool JSON object into a ParsedFile holding the target entity type and its
 * entries. Errors are handled at three levels: unknown file or entry keys only log a warning, a
 * broken entry throws inside parseEntry and is logged and dropped by parseFile, and a missing or
 * unregistered entity throws out of parseFile so the caller discards the whole file. Item ids are
 * checked against the item registry during parsing, whereas item tags and enchantment ids are only
 * syntax-checked here.
 */
package com.selberio.renegades.equipment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;

/** Datapack JSON to equipment pool model. */
final class EquipmentPoolParser {

	/**
	 * Keys tolerated at file level; anything else is warned about, not rejected.
	 */
	private static final Set<String> FILE_KEYS =
			Set.of("entity", "fallback", "entries", "neoforge:conditions");
	private static final Set<String> ENTRY_KEYS =
			Set.of("id", "weight", "conditions", "equipment", "variant");
	/**
	 * Unlike file and entry keys, option keys are enforced: an unknown key throws and fails the
	 * entry.
	 */
	private static final Set<String> OPTION_KEYS =
			Set.of("item", "enchantments", "enchant_with_levels");
	/**
	 * JSON slot names accepted under equipment; any other name fails the entry.
	 */
	static final Map<String, EquipmentSlot> SLOTS = Map.of(
			"head", EquipmentSlot.HEAD,
			"chest", EquipmentSlot.CHEST,
			"legs", EquipmentSlot.LEGS,
			"feet", EquipmentSlot.FEET,
			"mainhand", EquipmentSlot.MAINHAND,
			"offhand", EquipmentSlot.OFFHAND);

	private EquipmentPoolParser() {
	}

	record ParsedFile(EntityType<?> entityType, List<EquipmentPoolEntry> entries) {
	}

	/** @throws com.google.gson.JsonParseException if the file entry itself is broken */
	static ParsedFile parseFile(final ResourceLocation fileId, final JsonObject json, final Logger logger) {
		warnUnknownKeys(json, FILE_KEYS, "file " + fileId, logger);
		// The entity is required and must already be registered; either failure throws out of
		// parseFile and loses the whole file.
		ResourceLocation entityId = parseId(GsonHelper.getAsString(json, "entity"), "entity");
		EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(entityId)
				.orElseThrow(() -> new JsonParseException("Unknown entity '" + entityId + "'"));
		// The file-wide fallback flag, false when absent, is copied onto every entry of the file.
		boolean fallback = GsonHelper.getAsBoolean(json, "fallback", false);
		JsonArray entriesJson = GsonHelper.getAsJsonArray(json, "entries");

		List<EquipmentPoolEntry> entries = new ArrayList<>();
		for (int i = 0; i < entriesJson.size(); i++) {
			JsonElement element = entriesJson.get(i);
			// Index-based id used when an entry has no id; file example:zombie and index 2 give
			// example:zombie#2, which also names the entry in warnings.
			String defaultId = fileId + "#" + i;
			try {
				entries.add(parseEntry(fileId, defaultId,
						GsonHelper.convertToJsonObject(element, "entry"), fallback, logger));
			} catch (RuntimeException e) {
				// One broken entry spoils only itself.
				String id = element.isJsonObject() && element.getAsJsonObject().get("id") instanceof JsonPrimitive idJson
						? idJson.getAsString() : defaultId;
				// The warning prefers the entry's own id when it is a JSON primitive, otherwise
				// the index-based one, and the loop continues with the next element.
				logger.warn("Skipping equipment pool entry '{}' in {}: {}", id, fileId, e.getMessage());
			}
		}
		return new ParsedFile(entityType, entries);
	}

	private static EquipmentPoolEntry parseEntry(
			final ResourceLocation fileId,
			final String defaultId,
			final JsonObject json,
			final boolean fallback,
			final Logger logger) {
		String id = GsonHelper.getAsString(json, "id", defaultId);
		warnUnknownKeys(json, ENTRY_KEYS, "entry '" + id + "' in " + fileId, logger);

		// Weight defaults to 1; zero or negative throws, so every kept entry has a positive
		// weight.
		int weight = GsonHelper.getAsInt(json, "weight", 1);
		if (weight <= 0) {
			throw new JsonParseException("weight must be greater than 0, got " + weight);
		}
		EquipmentConditions conditions = json.has("conditions")
				? EquipmentConditions.fromJson(GsonHelper.getAsJsonObject(json, "conditions"))
				: EquipmentConditions.NONE;

		// equipment is required; an object with no slots passes and gives an entry with an empty
		// map.
		JsonObject equipmentJson = GsonHelper.getAsJsonObject(json, "equipment");
		Map<EquipmentSlot, ItemChoice> equipment = new EnumMap<>(EquipmentSlot.class);
		for (Map.Entry<String, JsonElement> slotEntry : equipmentJson.entrySet()) {
			EquipmentSlot slot = SLOTS.get(slotEntry.getKey());
			if (slot == null) {
				throw new JsonParseException(
						"Unknown slot '" + slotEntry.getKey() + "', expected one of " + SLOTS.keySet());
			}
			equipment.put(slot, parseChoice(slotEntry.getValue(), slotEntry.getKey()));
		}

		String variant = json.has("variant") ? GsonHelper.getAsString(json, "variant") : null;
		return new EquipmentPoolEntry(id, fileId, fallback, weight,
				conditions, Map.copyOf(equipment), variant);
	}

	/** Strict variant: any unknown item fails the slot. */
	private static ItemChoice parseChoice(final JsonElement json, final String slotName) {
		// Called from parseEntry, so an unknown item makes the whole entry fail rather than
		// leaving the slot empty.
		return parseChoice(json, slotName, null);
	}

	/**
	 * {@code skipped} controls missing items: with a list, unknown item ids are collected
	 * there instead of failing, and a slot with no usable item yields {@code null} (empty
	 * slot). Without a list, an unknown item fails the parse.
	 */
	@Nullable
	static ItemChoice parseChoice(final JsonElement json, final String slotName, @Nullable final List<String> skipped) {
		// A single string or object is treated as a one-element list, so "minecraft:iron_helmet"
		// and ["minecraft:iron_helmet"] parse alike.
		List<ItemChoice.Option> options = new ArrayList<>();
		for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
			try {
				options.add(parseOptionElement(element, slotName));
			} catch (UnknownItemException e) {
				// Only UnknownItemException is caught; other parse errors such as a bad option key
				// or enchantment level always propagate.
				if (skipped == null) {
					throw e;
				}
				skipped.add(e.itemId.toString());
			}
		}
		// With a skipped list, ["ns:missing"] records the id and reaches this point with no
		// options, returning null; in strict mode only an empty [] gets here, and it throws.
		if (options.isEmpty()) {
			if (skipped != null) {
				return null;
			}
			throw new JsonParseException("Slot '" + slotName + "' has an empty list");
		}
		return new ItemChoice(List.copyOf(options));
	}

	private static ItemChoice.Option parseOptionElement(final JsonElement element, final String slotName) {
		if (!element.isJsonObject()) {
			// A bare string is an item id or #tag with no enchanting.
			return parseOption(GsonHelper.convertToString(element, slotName), Enchanting.NONE);
		}
		JsonObject json = element.getAsJsonObject();
		for (String key : json.keySet()) {
			if (!OPTION_KEYS.contains(key)) {
				throw new JsonParseException(
						"Unknown key '" + key + "' in item of slot '" + slotName + "', expected " + OPTION_KEYS);
			}
		}
		Map<ResourceLocation, Integer> fixed = new LinkedHashMap<>();
		if (json.has("enchantments")) {
			for (Map.Entry<String, JsonElement> entry : GsonHelper.getAsJsonObject(json, "enchantments").entrySet()) {
				int level = GsonHelper.convertToInt(entry.getValue(), "enchantment level");
				// Each fixed enchantment level must lie in 1..255; the level is checked before the
				// id is parsed, so a bad level is reported first.
				if (level < 1 || level > 255) {
					throw new JsonParseException(
							"Enchantment level of '" + entry.getKey() + "' must be 1..255, got " + level);
				}
				// The id is only syntax-checked; whether it is registered is checked later by
				// EquipmentPools against the registry access.
				fixed.put(parseId(entry.getKey(), "enchantment"), level);
			}
		}
		Enchanting.Range tableLevels = null;
		if (json.has("enchant_with_levels")) {
			JsonObject levels = GsonHelper.getAsJsonObject(json, "enchant_with_levels");
			int min = GsonHelper.getAsInt(levels, "min");
			// max defaults to min, so {"min": 5} means exactly level 5; min 0 or max below min
			// throws.
			int max = GsonHelper.getAsInt(levels, "max", min);
			if (min < 1 || max < min) {
				throw new JsonParseException(
						"enchant_with_levels needs 1 <= min <= max, got " + min + ".." + max);
			}
			tableLevels = new Enchanting.Range(min, max);
		}
		// item is required even when enchantments are given.
		return parseOption(GsonHelper.getAsString(json, "item"),
				new Enchanting(Map.copyOf(fixed), tableLevels));
	}

	private static ItemChoice.Option parseOption(final String value, final Enchanting enchanting) {
		// A leading # marks an item tag; it is accepted without a registry lookup, and empty tags
		// are removed later by EquipmentPools.
		if (value.startsWith("#")) {
			return new ItemChoice.TagOption(
					TagKey.create(Registries.ITEM, parseId(value.substring(1), "item tag")), enchanting);
		}
		ResourceLocation itemId = parseId(value, "item");
		Item item = BuiltInRegistries.ITEM.getOptional(itemId)
				.orElseThrow(() -> new UnknownItemException(itemId));
		return new ItemChoice.ItemOption(item, enchanting);
	}

	/** Unknown item id; separate type so missing items can become empty slots instead. */
	private static final class UnknownItemException extends JsonParseException {
		private final ResourceLocation itemId;

		UnknownItemException(final ResourceLocation itemId) {
			super("Unknown item '" + itemId + "'");
			this.itemId = itemId;
		}
	}

	/**
	 * Shared id check; tryParse returns null for malformed ids, which becomes a JsonParseException
	 * naming the kind of id.
	 */
	static ResourceLocation parseId(final String value, final String what) {
		ResourceLocation id = ResourceLocation.tryParse(value);
		if (id == null) {
			throw new JsonParseException("Invalid " + what + " id '" + value + "'");
		}
		return id;
	}

	/**
	 * Warning-only counterpart of the strict key checks; unknown keys are reported and parsing
	 * continues.
	 */
	private static void warnUnknownKeys(
			final JsonObject json, final Set<String> known, final String where, final Logger logger) {
		for (String key : json.keySet()) {
			if (!known.contains(key)) {
				logger.warn("Ignoring unknown key '{}' in equipment pool {}", key, where);
			}
		}
	}
}
