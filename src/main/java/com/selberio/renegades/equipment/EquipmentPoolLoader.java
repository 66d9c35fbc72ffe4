/*
 * Reload listener that reads the equipment pool JSON files under the directory, parses each with
 * EquipmentPoolParser and groups the resulting entries by entity type. Files are visited in sorted
 * id order, so when several files target one type their entries are concatenated in a stable
 * order. A file failing its NeoForge conditions is skipped, and a RuntimeException from one file
 * is logged and discarded without touching the others. The finished map is published in one step
 * through EquipmentPools.set.
 */
package com.selberio.renegades.equipment;

import com.selberio.renegades.Renegades;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Loads all {@code data/<namespace>/renegades/equipment_pools/*.json} files. Each file binds
 * one entity type to its weighted equipment entries; duplicate bindings from several files
 * are merged. One broken file only affects itself, never its siblings.
 */
public class EquipmentPoolLoader extends SimpleJsonResourceReloadListener {

	public static final String DIRECTORY = "renegades/equipment_pools";

	public EquipmentPoolLoader() {
		super(new Gson(), DIRECTORY);
	}

	@Override
	protected void apply(
			final Map<ResourceLocation, JsonElement> files,
			final ResourceManager resourceManager,
			final ProfilerFiller profiler) {
		ConditionalOps<JsonElement> ops = makeConditionalOps();
		Map<EntityType<?>, Set<ResourceLocation>> filesByType = new LinkedHashMap<>();
		Map<EntityType<?>, List<EquipmentPoolEntry>> entriesByType = new LinkedHashMap<>();

		// TreeMap orders by file id, making the merged entry order independent of the order in
		// which the files were handed over.
		for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
			ResourceLocation fileId = file.getKey();
			try {
				// Files whose neoforge:conditions are not met are skipped.
				if (!ICondition.conditionsMatched(ops, file.getValue())) {
					Renegades.LOGGER.debug("Skipping equipment pool {}: conditions not met", fileId);
					continue;
				}

				EquipmentPoolParser.ParsedFile parsed = EquipmentPoolParser.parseFile(
						fileId,
						GsonHelper.convertToJsonObject(file.getValue(), "equipment pool"),
						Renegades.LOGGER);
				// Both maps get a key for the type together, so entriesByType.get below is never
				// null; a file that parsed but kept zero entries still registers its type.
				filesByType.computeIfAbsent(parsed.entityType(), type -> new LinkedHashSet<>()).add(fileId);
				entriesByType.computeIfAbsent(parsed.entityType(), type -> new ArrayList<>())
						.addAll(parsed.entries());
			} catch (RuntimeException e) {
				Renegades.LOGGER.warn("Skipping equipment pool file {}: {}", fileId, e.getMessage());
			}
		}

		Map<EntityType<?>, EquipmentPools.Pool> pools = new LinkedHashMap<>();
		filesByType.forEach((type, typeFiles) -> pools.put(type,
				new EquipmentPools.Pool(Set.copyOf(typeFiles), List.copyOf(entriesByType.get(type)))));
		// Replaces all previously loaded pools, so types no longer present in any file disappear.
		EquipmentPools.set(pools);
	}
}
