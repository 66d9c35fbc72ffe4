package com.selberio.renegades.compat.apotheosis;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RenegadeEntity;

import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootController;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.tiers.GenContext;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Apotheosis implementation of the elite gear upgrade. It is only ever reached through
 * {@link ApotheosisCompat} behind a loaded check.
 */
final class ApotheosisElites {

    /**
     * Candidate slots for full sets and random pieces. Their order sets the order of a full-set
     * plan and the index that the random pick draws from.
     */
    private static final EquipmentSlot[] GEAR_SLOTS = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ApotheosisElites() {}

    /** A planned upgrade of one piece of equipment to one rarity. */
    private record Upgrade(EquipmentSlot slot, LootRarity rarity) {}

    static List<ApotheosisCompat.AugmentItem> findAugmentItems(Mob mob) {
        List<ApotheosisCompat.AugmentItem> found = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.getItemBySlot(slot);
            // Boolean.TRUE.equals treats a missing component as unmarked, so only explicitly
            // marked stacks count.
            if (stack.isEmpty() || !Boolean.TRUE.equals(stack.get(Apoth.Components.FROM_MOB))) continue;
            DynamicHolder<LootRarity> rarity = AffixHelper.getRarity(stack);
            // A rarity that isn't bound to a registered entry is skipped.
            if (rarity.isBound()) found.add(new ApotheosisCompat.AugmentItem(slot, rarity.getId()));
        }
        return found;
    }

    static ApotheosisCompat.EliteResult applyEliteGear(RenegadeEntity renegade, ServerLevel level,
            MobSpawnType spawnType, List<ApotheosisCompat.AugmentItem> augmentItems,
            @Nullable ApotheosisCompat.ForcedElite forced) {
        // The loot generation context is built for the nearest player; without one there is no roll.
        Player player = level.getNearestPlayer(renegade.getX(), renegade.getY(), renegade.getZ(), -1, false);
        // With -1 as the distance there is no range limit, so this is null only when no player
        // qualifies.
        if (player == null) {
            // Logs only when an upgrade was expected, so plain renegades add no noise.
            if (!augmentItems.isEmpty() || forced != null) {
                Renegades.LOGGER.debug("No player near {}, no elite gear", renegade);
            }
            return ApotheosisCompat.EliteResult.NONE;
        }

        RandomSource rand = level.getRandom();
        GenContext ctx = GenContext.forPlayerAtPos(rand, player, renegade.blockPosition());

        List<Upgrade> plan;
        boolean fullSet;
        if (forced != null) {
            LootRarity rarity = RarityRegistry.INSTANCE.getValue(forced.rarity());
            // An unregistered forced rarity upgrades nothing and leaves the elite state unset.
            if (rarity == null) return ApotheosisCompat.EliteResult.NONE;
            fullSet = forced.fullSet();
            plan = fullSet ? planFullSet(renegade, rarity) : planSinglePiece(renegade, rarity, rand);
        } else {
            // Spawner and Trial Spawner spawns never roll a full set, but they still get their
            // augments upgraded.
            boolean naturalSpawn = spawnType != MobSpawnType.SPAWNER && spawnType != MobSpawnType.TRIAL_SPAWNER;
            // nextDouble is in [0, 1), so a chance of 0 never hits and 1 always does; 0.05 hits
            // about 1 roll in 20.
            fullSet = naturalSpawn
                    && rand.nextDouble() < RenegadesConfig.FULL_SET_ELITE_CHANCE.get();
            // A full set draws its rarity once, so every piece shares it.
            plan = fullSet
                    ? planFullSet(renegade, LootRarity.random(ctx))
                    : planAugments(renegade, augmentItems, rand);
        }

        List<ApotheosisCompat.Upgraded> upgraded = new ArrayList<>();
        LootRarity highest = null;
        for (Upgrade u : plan) {
            // The item id is read after the upgrade, from the stack now in the slot.
            int affixes = upgradePart(renegade, u.slot(), u.rarity(), ctx);
            upgraded.add(new ApotheosisCompat.Upgraded(u.slot(),
                    RarityRegistry.INSTANCE.getKey(u.rarity()),
                    BuiltInRegistries.ITEM.getKey(renegade.getItemBySlot(u.slot()).getItem()), affixes));
            // Keep the highest rarity rolled anywhere in the plan for the elite state.
            if (highest == null || u.rarity().sortIndex() > highest.sortIndex()) highest = u.rarity();
        }
        // An empty plan leaves the elite state untouched.
        if (highest == null) return ApotheosisCompat.EliteResult.NONE;
        renegade.setEliteState(RarityRegistry.INSTANCE.getKey(highest), highest.color().getValue(), fullSet);
        // The copy returned is unmodifiable.
        return new ApotheosisCompat.EliteResult(List.copyOf(upgraded), fullSet);
    }

    /**
     * Each augment item becomes an upgrade of its own slot at its own rarity, when that
     * slot can still take affixes and isn't claimed yet; otherwise it moves to a random
     * free (non-empty, capable, not affix-locked, unupgraded, unclaimed) piece.
     */
    private static List<Upgrade> planAugments(RenegadeEntity renegade,
            List<ApotheosisCompat.AugmentItem> augmentItems, RandomSource rand) {
        List<Upgrade> plan = new ArrayList<>();
        // Stops two augments from landing on one slot. For example, two augments from MAINHAND:
        // the first keeps it, and the second moves to a random free piece.
        Set<EquipmentSlot> claimed = EnumSet.noneOf(EquipmentSlot.class);
        for (ApotheosisCompat.AugmentItem augment : augmentItems) {
            LootRarity rarity = RarityRegistry.INSTANCE.getValue(augment.rarity());
            if (rarity == null) continue; // rarity no longer registered
            // The augment keeps its own slot only while that slot can still take affixes and is
            // unclaimed. Otherwise it moves.
            EquipmentSlot slot = canTakeAffixes(renegade, augment.slot()) && !claimed.contains(augment.slot())
                    ? augment.slot()
                    : randomFreePiece(renegade, claimed, rand);
            if (slot == null) {
                Renegades.LOGGER.debug("No piece of {} left for the augment item in {} ({})",
                        renegade, augment.slot().getName(), augment.rarity());
                continue;
            }
            claimed.add(slot);
            plan.add(new Upgrade(slot, rarity));
        }
        return plan;
    }

    /** Every piece that can take affixes, at one rarity. */
    private static List<Upgrade> planFullSet(RenegadeEntity renegade, LootRarity rarity) {
        List<Upgrade> plan = new ArrayList<>();
        // Only capable pieces are planned, so a full set may hold fewer than six pieces, or none.
        for (EquipmentSlot slot : GEAR_SLOTS) {
            if (canTakeAffixes(renegade, slot)) plan.add(new Upgrade(slot, rarity));
        }
        return plan;
    }

    /** One random free piece at the forced rarity; nothing when no piece can take affixes. */
    private static List<Upgrade> planSinglePiece(RenegadeEntity renegade, LootRarity rarity,
            RandomSource rand) {
        // Nothing is claimed yet, so any capable piece may be picked.
        EquipmentSlot slot = randomFreePiece(renegade, EnumSet.noneOf(EquipmentSlot.class), rand);
        return slot == null ? List.of() : List.of(new Upgrade(slot, rarity));
    }

    /** A uniformly random unclaimed piece that can take affixes — or null. */
    @Nullable
    private static EquipmentSlot randomFreePiece(RenegadeEntity renegade, Set<EquipmentSlot> claimed,
            RandomSource rand) {
        List<EquipmentSlot> free = new ArrayList<>();
        for (EquipmentSlot slot : GEAR_SLOTS) {
            if (!claimed.contains(slot) && canTakeAffixes(renegade, slot)) free.add(slot);
        }
        // Uniform pick: with 3 free pieces, each has a 1/3 chance.
        return free.isEmpty() ? null : free.get(rand.nextInt(free.size()));
    }

    /** Non-empty, not affix-locked, without affixes yet, and in an Apotheosis loot category. */
    private static boolean canTakeAffixes(RenegadeEntity renegade, EquipmentSlot slot) {
        ItemStack stack = renegade.getItemBySlot(slot);
        // Affix-locked slots and pieces that already carry affixes are never re-rolled.
        return !stack.isEmpty()
                && !renegade.isAffixLocked(slot)
                && !AffixHelper.hasAffixes(stack)
                && !LootCategory.forItem(stack).isNone();
    }

    /**
     * Turns the piece into Apotheosis loot of the given rarity, marks it FROM_MOB, puts it
     * back into its slot and returns its affix count.
     */
    private static int upgradePart(RenegadeEntity renegade, EquipmentSlot slot, LootRarity rarity,
            GenContext ctx) {
        ItemStack stack = renegade.getItemBySlot(slot);
        LootController.createLootItem(stack, LootCategory.forItem(stack), rarity, ctx);
        // With this mark and a bound rarity, findAugmentItems reports the piece again.
        stack.set(Apoth.Components.FROM_MOB, true);
        renegade.setItemSlot(slot, stack);
        // Counted after the upgrade, so this is the number of affixes the piece got.
        return AffixHelper.getAffixes(stack).size();
    }

    static OptionalInt rarityColor(ResourceLocation id) {
        LootRarity rarity = RarityRegistry.INSTANCE.getValue(id);
        return rarity == null ? OptionalInt.empty() : OptionalInt.of(rarity.color().getValue());
    }

    static List<ResourceLocation> rarityIds() {
        // Sorted again by sortIndex, whatever order the registry returns.
        return RarityRegistry.getSortedRarities().stream()
                .sorted(Comparator.comparingInt(LootRarity::sortIndex))
                .map(RarityRegistry.INSTANCE::getKey)
                .toList();
    }
}
