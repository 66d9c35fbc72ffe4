/*
 * Parses and evaluates the spawn conditions of a pool entry: fromJson turns a conditions object
 * into a dimension set plus three integer bounds, test checks them against a SpawnContext, and
 * describe renders them for logs. Parsing is strict, so an unknown key, an invalid dimension id or
 * an inverted min/max pair throws and fails the enclosing entry.
 */
package com.selberio.renegades.equipment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** All conditions of an equipment pool entry; omitted sides match anything. */
public record EquipmentConditions(
		Set<ResourceLocation> dimensions,
		IntBounds distance,
		IntBounds y,
		IntBounds level) {

	/**
	 * Used by the parser when an entry has no conditions object.
	 */
	public static final EquipmentConditions NONE =
			new EquipmentConditions(Set.of(), IntBounds.ANY, IntBounds.ANY, IntBounds.ANY);

	/**
	 * Whitelist checked before anything else in fromJson; a typo such as min_dist throws rather
	 * than being silently ignored.
	 */
	private static final Set<String> KEYS = Set.of(
			"dimensions", "min_distance", "max_distance", "min_y", "max_y", "min_level", "max_level");

	public static EquipmentConditions fromJson(JsonObject json) {
		for (String key : json.keySet()) {
			if (!KEYS.contains(key)) {
				throw new JsonParseException("Unknown condition '" + key + "', expected one of " + KEYS);
			}
		}
		Set<ResourceLocation> dimensions = new HashSet<>();
		if (json.has("dimensions")) {
			for (JsonElement element : GsonHelper.getAsJsonArray(json, "dimensions")) {
				// Each array element must be a string and a parseable id; duplicate ids collapse
				// in the set.
				String value = GsonHelper.convertToString(element, "dimension");
				ResourceLocation dimension = ResourceLocation.tryParse(value);
				if (dimension == null) {
					throw new JsonParseException("Invalid dimension id '" + value + "'");
				}
				dimensions.add(dimension);
			}
		}
		return new EquipmentConditions(
				Set.copyOf(dimensions),
				bounds(json, "min_distance", "max_distance"),
				bounds(json, "min_y", "max_y"),
				bounds(json, "min_level", "max_level"));
	}

	private static IntBounds bounds(final JsonObject json, final String minKey, final String maxKey) {
		// Each side is optional; a side that is present must be a JSON integer.
		Integer min = json.has(minKey) ? GsonHelper.getAsInt(json, minKey) : null;
		Integer max = json.has(maxKey) ? GsonHelper.getAsInt(json, maxKey) : null;
		// Only checked when both sides are given; min_y 10 with max_y 5 throws, while equal values
		// such as 5 and 5 are accepted.
		if (min != null && max != null && min > max) {
			throw new JsonParseException(minKey + " (" + min + ") is greater than " + maxKey + " (" + max + ")");
		}
		// With neither key the shared ANY is returned, which is what isAny detects in
		// hasLevelBounds and describe; with one key the other side stays null.
		return min == null && max == null ? IntBounds.ANY : new IntBounds(min, max);
	}

	/** True when every condition holds for the given spawn situation. */
	public boolean test(final SpawnContext context) {
		// An empty dimension set matches every dimension, and when the context carries no level
		// the level bound is skipped, so min_level and max_level have no effect without a level
		// value.
		return (dimensions.isEmpty() || dimensions.contains(context.dimension()))
				&& distance.test(context.distance())
				&& y.test(context.pos().getY())
				&& (context.level().isEmpty() || level.test(context.level().getAsInt()));
	}

	/** True when a level bound is set. */
	public boolean hasLevelBounds() {
		return !level.isAny();
	}

	/** Human-readable summary. */
	public String describe() {
		List<String> parts = new ArrayList<>();
		if (!dimensions.isEmpty()) {
			parts.add("dimensions=" + dimensions);
		}
		if (!distance.isAny()) {
			parts.add("distance=" + distance);
		}
		if (!y.isAny()) {
			parts.add("y=" + y);
		}
		if (!level.isAny()) {
			parts.add("level=" + level);
		}
		// No active condition yields the word always instead of an empty string.
		return parts.isEmpty() ? "always" : String.join(", ", parts);
	}
}
