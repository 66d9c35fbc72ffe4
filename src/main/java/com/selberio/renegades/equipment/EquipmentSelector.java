package com.selberio.renegades.equipment;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.level.RenegadeLevels;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/**
 * Picks a {@link EquipmentPoolEntry} for a mob and applies its gear.
 */
public final class EquipmentSelector {

    /**
     * Fixed slot order: armour first, then both hands. apply() writes every one of these slots and
     * the no-match path in reequip() clears every one of them.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /** The chosen entry plus the context it matched (and how many entries matched). */
    public record Selection(EquipmentPoolEntry entry, SpawnContext context, int candidates) {
    }

    private EquipmentSelector() {
    }

    /**
     * Equips a freshly-spawned mob: reads its spawn level, selects and applies.
     */
    public static void equipOnSpawn(Mob mob, ServerLevel level) {
        // A fresh spawn asks for the spawn level, while reequip() asks for the current one. With
        // no level provider the level is empty.
        OptionalInt mobLevel = RenegadeLevels.provider()
                .map(p -> p.levelForSpawn(mob)).orElse(OptionalInt.empty());

        select(mob, level, mobLevel, mob.getRandom())
                .ifPresent(selection -> apply(mob, selection, mob.getRandom()));
    }

    /**
     * Clears an existing mob's elite state, then selects and applies fresh
     * equipment from its pool.
     *
     * @return the applied selection, empty if nothing matched (the mob ends up naked)
     */
    public static Optional<Selection> reequip(Mob mob, ServerLevel level) {
        // Wipe any existing elite state.
        if (mob instanceof RenegadeEntity renegade) {
            // Cleared before selecting, so the old elite state is gone even when no entry matches.
            renegade.clearEliteState();
        }

        OptionalInt mobLevel = RenegadeLevels.provider()
                .map(p -> p.currentLevel(mob)).orElse(OptionalInt.empty());

        Optional<Selection> selection = select(mob, level, mobLevel, mob.getRandom());

        if (selection.isPresent()) {
            apply(mob, selection.get(), mob.getRandom());
        } else {
            // No entry matched. Every slot is emptied and the rare-item record is reset, so
            // nothing from the old gear survives.
            for (EquipmentSlot slot : SLOTS) {
                mob.setItemSlot(slot, ItemStack.EMPTY);
            }
            if (mob instanceof RenegadeEntity renegade) {
                renegade.setRareItems(RareItems.Result.NONE);
                renegade.resetVanillaDropChances();
            }
        }
        return selection;
    }

    /**
     * The {@link SpawnContext} for a mob as it currently stands.
     */
    public static SpawnContext currentContext(Mob mob, ServerLevel level) {
        return SpawnContext.of(mob, level,
                RenegadeLevels.provider().map(p -> p.currentLevel(mob)).orElse(OptionalInt.empty()));
    }

    /**
     * Selects a weighted random entry among those whose conditions match.
     * Non-fallback entries win; fallback entries are only tried when none of
     * them matches.
     */
    public static Optional<Selection> select(Mob mob, ServerLevel level, OptionalInt mobLevel, RandomSource random) {
        SpawnContext context = SpawnContext.of(mob, level, mobLevel);
        EquipmentPools.Pool pool = EquipmentPools.get(mob.getType());
        List<EquipmentPoolEntry> entries = pool.entries();

        Optional<Selection> selection = pick(entries, false, context, random);
        if (selection.isEmpty()) {
            // Fallback entries are only considered when no non-fallback entry matched.
            selection = pick(entries, true, context, random);
        }
        // The check skips building the describe() text when debug logging is off.
        if (selection.isEmpty() && Renegades.LOGGER.isDebugEnabled()) {
            Renegades.LOGGER.debug("No equipment pool entry matches {} ({})",
                    BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()), context.describe());
        }
        return selection;
    }

    /**
     * Applies a selection: fills every slot from the entry (empty where it has
     * no choice), rolls rare items on top and, for renegades, applies the
     * entry's variant.
     */
    public static void apply(Mob mob, Selection selection, RandomSource random) {
        EquipmentPoolEntry entry = selection.entry();
        // Every slot must be filled before RareItems.roll. It only overrides a slot that already
        // holds an item, matching 'replaces' when that is set.
        for (EquipmentSlot slot : SLOTS) {
            ItemChoice choice = entry.equipment().get(slot);
            // A slot the entry doesn't name is cleared rather than keeping earlier gear.
            mob.setItemSlot(slot, choice == null ? ItemStack.EMPTY
                    : choice.pick(random, mob.level().registryAccess()));
        }

        // Rare item overrides and their per-piece exemptions from affixes.
        RareItems.Result rare = RareItems.roll(mob, selection.context(), random);

        if (mob instanceof RenegadeEntity renegade) {
            renegade.applyPoolVariant(entry.variant());
            renegade.setRareItems(rare);
            // Drop chances are reset only after the variant and rare items, so they see the final
            // gear.
            renegade.resetVanillaDropChances(); // once all gear is in place
        }
    }

    private static Optional<Selection> pick(
            List<EquipmentPoolEntry> entries, boolean fallback,
            SpawnContext context, RandomSource random) {
        List<EquipmentPoolEntry> matching = entries.stream()
                .filter(e -> e.fallback() == fallback && e.conditions().test(context))
                .toList();

        if (matching.isEmpty()) {
            return Optional.empty();
        }

        // Roll falls in [0, total weight) and each entry takes up its weight. With weights 3 and
        // 1, the total is 4: rolls 0 to 2 pick the first entry and roll 3 picks the second. The
        // summed weight of the matching entries must be positive.
        int roll = random.nextInt(matching.stream().mapToInt(EquipmentPoolEntry::weight).sum());
        for (EquipmentPoolEntry entry : matching) {
            roll -= entry.weight();
            if (roll < 0) {
                // candidates counts only the matching entries of the tier that was picked from.
                return Optional.of(new Selection(entry, context, matching.size()));
            }
        }
        // Unreachable: the loop exhausts the weights exactly.
        throw new IllegalStateException("Weighted pick out of range");
    }
}
