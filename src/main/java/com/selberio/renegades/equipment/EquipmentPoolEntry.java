package com.selberio.renegades.equipment;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/** A single entry of an equipment pool file. */
public record EquipmentPoolEntry(
		String id,
		ResourceLocation source,
		boolean fallback,
		int weight,
		EquipmentConditions conditions,
		Map<EquipmentSlot, ItemChoice> equipment,
		@Nullable String variant) {

	/** A copy with only the equipment map replaced, used when empty tags are cleaned out. */
	public EquipmentPoolEntry withEquipment(final Map<EquipmentSlot, ItemChoice> equipment) {
		// Id and source are carried over, so later warnings still name the original entry and
		// file.
		return new EquipmentPoolEntry(id, source, fallback, weight, conditions, equipment, variant);
	}
}
