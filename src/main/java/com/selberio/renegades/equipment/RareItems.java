package com.selberio.renegades.equipment;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.config.RenegadesConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;

/**
 * Stores the loaded rare item entries, grouped per entity type, and rolls them
 * during equipping. Chance and conditions are evaluated on every roll.
 */
public final class RareItems {

    /**
     * Both fields are replaced wholesale, never mutated, and the volatile writes publish each new
     * snapshot to other threads.
     */
    private static volatile List<RareItemEntry> loaded = List.of();
    private static volatile Map<EntityType<?>, List<RareItemEntry>> byType = Map.of();

    private RareItems() {
    }

    /**
     * What a roll did: the slots that got a rare item, and those of them whose
     * entry disallows affixes.
     */
    public record Result(Set<EquipmentSlot> replaced, Set<EquipmentSlot> noAffixes) {
        public static final Result NONE = new Result(Set.of(), Set.of());
    }

    public static List<RareItemEntry> get(EntityType<?> entityType) {
        return byType.getOrDefault(entityType, List.of());
    }

    public static Set<EntityType<?>> entityTypes() {
        return byType.keySet();
    }

    static void set(List<RareItemEntry> entries) {
        loaded = List.copyOf(entries);
        // byType is derived from loaded, so both are rebuilt together.
        byType = group(loaded);
    }

    /**
     * Prunes empty tag options and unknown enchantments (with warnings), drops
     * entries left without usable items and logs the per-entity counts.
     */
    public static void validateTagsAndLog(RegistryAccess registries) {
        List<RareItemEntry> validated = new ArrayList<>();
        for (RareItemEntry entry : loaded) {
            ItemChoice items = withoutEmptyTags(entry.items(), entry, "items", registries);
            ItemChoice replaces = entry.replaces() == null
                    ? null
                    : withoutEmptyTags(entry.replaces(), entry, "replaces", registries);
            // Drop the entry, not just 'replaces', when every replaces option was pruned. A null
            // replaces would make it override any worn item.
            if (items == null || entry.replaces() != null && replaces == null) {
                Renegades.LOGGER.warn("Skipping rare item {}: no usable item in '{}'", entry.id(),
                        items == null ? "items" : "replaces");
                continue;
            }
            validated.add(entry.withItems(items, replaces));
        }
        loaded = List.copyOf(validated);
        byType = group(loaded);

        // Logs every pool type too, so types with zero rare items still show up.
        Set<EntityType<?>> types = new LinkedHashSet<>(EquipmentPools.entityTypes());
        types.addAll(byType.keySet());
        for (EntityType<?> type : types) {
            Renegades.LOGGER.info("Rare items for {}: {} entries",
                    BuiltInRegistries.ENTITY_TYPE.getKey(type), get(type).size());
        }
    }

    /**
     * Rolls the mob's rare items and puts winners into their slots. Each slot
     * is replaced at most once; an entry only rolls if its slot can be
     * replaced and its conditions match. The chance is scaled by the config
     * multiplier.
     */
    public static Result roll(Mob mob, SpawnContext context, RandomSource random) {
        List<RareItemEntry> entries = get(mob.getType());
        double multiplier = RenegadesConfig.RARE_ITEM_CHANCE_MULTIPLIER.get();
        // A multiplier of zero or less turns all rare items off.
        if (entries.isEmpty() || multiplier <= 0) {
            return Result.NONE;
        }
        Set<EquipmentSlot> replaced = EnumSet.noneOf(EquipmentSlot.class);
        Set<EquipmentSlot> noAffixes = EnumSet.noneOf(EquipmentSlot.class);
        for (RareItemEntry entry : entries) {
            // The first winning entry per slot keeps it; later entries for that slot are skipped.
            // The checks short-circuit, so the random number is drawn only for entries that pass
            // the others.
            if (replaced.contains(entry.slot())
                    || !entry.canReplace(mob.getItemBySlot(entry.slot()))
                    || !entry.conditions().test(context)
                    || random.nextDouble() >= entry.chance() * multiplier) {
                continue;
            }
            mob.setItemSlot(entry.slot(), entry.items().pick(random, mob.level().registryAccess()));
            replaced.add(entry.slot());
            if (!entry.allowAffixes()) {
                noAffixes.add(entry.slot());
            }
            if (Renegades.LOGGER.isDebugEnabled()) {
                Renegades.LOGGER.debug("{} got rare item {} from {}",
                        mob, BuiltInRegistries.ITEM.getKey(mob.getItemBySlot(entry.slot()).getItem()), entry.id());
            }
        }
        // Returned as immutable copies.
        return new Result(Set.copyOf(replaced), Set.copyOf(noAffixes));
    }

    private static Map<EntityType<?>, List<RareItemEntry>> group(List<RareItemEntry> entries) {
        Map<EntityType<?>, List<RareItemEntry>> grouped = new LinkedHashMap<>();
        for (RareItemEntry entry : entries) {
            for (EntityType<?> type : entry.entities()) {
                // An entry naming several types is listed under each of them, in load order.
                grouped.computeIfAbsent(type, t -> new ArrayList<>()).add(entry);
            }
        }
        Map<EntityType<?>, List<RareItemEntry>> copy = new LinkedHashMap<>();
        grouped.forEach((type, list) -> copy.put(type, List.copyOf(list)));
        return Map.copyOf(copy);
    }

    /** Drops empty tag options and strips unknown enchantments, with warnings;
     *  null if no option is left. */
    @Nullable
    private static ItemChoice withoutEmptyTags(ItemChoice choice, RareItemEntry entry, String field, RegistryAccess registries) {
        List<ItemChoice.Option> options = new ArrayList<>();
        for (ItemChoice.Option option : choice.options()) {
            // An empty or unknown tag option is removed instead of being left to yield an empty
            // stack.
            if (option instanceof ItemChoice.TagOption tagOption && tagOption.isEmpty()) {
                Renegades.LOGGER.warn("Rare item {}: item tag {} in '{}' is empty or unknown", entry.id(), tagOption, field);
                continue;
            }
            List<ResourceLocation> unknown = option.enchanting().unknownIds(registries);
            if (!unknown.isEmpty()) {
                Renegades.LOGGER.warn("Rare item {}: unknown enchantment(s) {} are ignored", entry.id(), unknown);
                // The option stays, with only its known enchantments.
                option = option.withEnchanting(option.enchanting().withoutIds(unknown));
            }
            options.add(option);
        }
        return options.isEmpty() ? null : new ItemChoice(List.copyOf(options));
    }
}
