/*
 * Turns each rare item JSON file into a RareItemEntry on resource reload and hands the whole list
 * to RareItems.set, replacing what was loaded before. Files are handled in sorted id order. A file
 * whose load conditions fail is skipped, a malformed one is logged and skipped, and one whose
 * items or replaces resolve to nothing is dropped. Id, slot and item-choice parsing come from
 * EquipmentPoolParser, so rare items accept the same forms as pool gear slots.
 */
package com.selberio.renegades.equipment;

import com.selberio.renegades.Renegades;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Reloadable resources in {@code data/<namespace>/renegades/rare_items/}: rare
 * gear overrides with their own chance and conditions, one slot each.
 *
 * <pre>{@code
 * {
 *   "entity": "minecraft:husk",           // id or array; unknown entities ignored
 *   "slot": "feet",                       // one of the known slot names
 *   "chance": 0.001,                      // 0..1, multiplied by the rare item chance multiplier config
 *   "items": "#minecraft:chest_armor",    // same forms as pool gear slots
 *   "replaces": "#my-mod:crimson_boots",  // optional: only overrides a matching piece
 *   "conditions": { ... },                // optional: same conditions as pool entries
 *   "allow_affixes": true                 // optional (default true)
 * }
 * }</pre>
 */
public class RareItemLoader extends SimpleJsonResourceReloadListener {

    /**
     * Each file's id, without this directory and the .json suffix, becomes the entry id.
     */
    public static final String DIRECTORY = "renegades/rare_items";

    /** Known top-level keys; anything else is ignored with a warning. */
    private static final Set<String> KEYS = Set.of(
            "entity", "slot", "chance", "items", "replaces", "conditions", "allow_affixes", "neoforge:conditions");

    public RareItemLoader() {
        super(new Gson(), DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Built once per reload and reused to check every file's neoforge:conditions block.
        ConditionalOps<JsonElement> ops = makeConditionalOps();
        List<RareItemEntry> entries = new ArrayList<>();
        // The TreeMap sorts files by id, which fixes entry order; RareItems.roll walks entries in
        // that order, and the first winner for a slot keeps it.
        for (var file : new TreeMap<>(files).entrySet()) {
            ResourceLocation fileId = file.getKey();
            try {
                if (!ICondition.conditionsMatched(ops, file.getValue())) {
                    Renegades.LOGGER.debug("Skipping rare item {}: conditions not met", fileId);
                    continue;
                }
                RareItemEntry entry = parse(fileId, GsonHelper.convertToJsonObject(file.getValue(), "rare item"));
                if (entry != null) {
                    entries.add(entry);
                }
            } catch (RuntimeException e) {
                // Any parse failure, JsonParseException included, skips only this file, and the
                // other files still load.
                Renegades.LOGGER.warn("Skipping rare item file {}: {}", fileId, e.getMessage());
            }
        }
        // Set even when empty, so a reload that removes every file also clears the old entries.
        RareItems.set(entries);
    }

    @Nullable
    private static RareItemEntry parse(ResourceLocation fileId, JsonObject json) {
        // Unknown keys only warn, so a misspelt key is ignored and its default applies.
        for (String key : json.keySet()) {
            if (!KEYS.contains(key)) {
                Renegades.LOGGER.warn("Ignoring unknown key '{}' in rare item {}", key, fileId);
            }
        }

        Set<EntityType<?>> entities = new LinkedHashSet<>();
        JsonElement entityJson = json.get("entity");
        if (entityJson == null) {
            throw new JsonParseException("Missing 'entity'");
        }
        // Accepts one id or an array; a single element is wrapped so both go through the same
        // loop.
        for (JsonElement element : entityJson.isJsonArray() ? entityJson.getAsJsonArray() : List.of(entityJson)) {
            ResourceLocation id = EquipmentPoolParser.parseId(
                    GsonHelper.convertToString(element, "entity"), "entity");
            // Unknown entities are skipped with a warning, so an array with one known id still
            // loads for that id.
            BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                    .ifPresentOrElse(entities::add,
                            () -> Renegades.LOGGER.warn("Rare item {}: unknown entity '{}' is ignored", fileId, id));
        }
        // The file fails only when every listed entity is unknown.
        if (entities.isEmpty()) {
            throw new JsonParseException("No known entity");
        }

        String slotName = GsonHelper.getAsString(json, "slot");
        EquipmentSlot slot = EquipmentPoolParser.SLOTS.get(slotName);
        if (slot == null) {
            throw new JsonParseException("Unknown slot '" + slotName + "', expected one of " + EquipmentPoolParser.SLOTS.keySet());
        }

        double chance = GsonHelper.getAsDouble(json, "chance");
        // Only the raw value is checked; RareItems.roll applies the config multiplier later, so
        // 0.5 with multiplier 3 gives 1.5 and always wins.
        if (chance < 0 || chance > 1) {
            throw new JsonParseException("chance must be 0..1, got " + chance);
        }

        List<String> skipped = new ArrayList<>();
        // Unknown item ids collect in skipped; a null result, checked below, means no listed item
        // exists.
        ItemChoice items = EquipmentPoolParser.parseChoice(GsonHelper.getNonNull(json, "items"), "items", skipped);
        if (!skipped.isEmpty()) {
            Renegades.LOGGER.info("Rare item {}: unknown item(s) {} left out", fileId, skipped);
        }
        if (items == null) {
            Renegades.LOGGER.info("Rare item {} dropped: none of its items exist", fileId);
            return null;
        }

        // Dropped rather than kept without replaces, because a null replaces lets the entry
        // override any non-empty item.
        ItemChoice replaces = null;
        if (json.has("replaces")) {
            List<String> skippedReplaces = new ArrayList<>();
            replaces = EquipmentPoolParser.parseChoice(json.get("replaces"), "replaces", skippedReplaces);
            if (replaces == null) {
                Renegades.LOGGER.info("Rare item {} dropped: none of the items in 'replaces' exist", fileId);
                return null;
            }
        }

        EquipmentConditions conditions = json.has("conditions")
                ? EquipmentConditions.fromJson(GsonHelper.getAsJsonObject(json, "conditions"))
                : EquipmentConditions.NONE;

        // false makes RareItems.roll report this slot in Result.noAffixes.
        boolean allowAffixes = GsonHelper.getAsBoolean(json, "allow_affixes", true);

        // Tag emptiness and enchantment ids are not checked here; RareItems.validateTagsAndLog
        // prunes those.
        return new RareItemEntry(fileId, Set.copyOf(entities), slot, chance, items, replaces, conditions, allowAffixes);
    }
}
