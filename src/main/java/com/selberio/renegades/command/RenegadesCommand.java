/*
 * Registers and runs the /renegades command tree. Each branch resolves its argument, asks the
 * owning registry or service (classes, spawn groups, equipment pools, rare items, caster visuals,
 * spawn statistics, profiler) for the work or data, and replies through succeed or fail, which
 * return the command result 1 or 0. Every spawn goes through spawnAtSource, so a single class, a
 * forced elite and a group leader are all finalized as command spawns before they enter the level.
 * Class and rarity names resolve through match. Listings are sorted by id so repeated runs print
 * in the same order.
 */
package com.selberio.renegades.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selberio.renegades.combat.CombatProfiler;
import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.compat.apotheosis.ApotheosisCompat;
import com.selberio.renegades.entity.RenegadeClasses;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.equipment.EquipmentPools;
import com.selberio.renegades.equipment.EquipmentSelector;
import com.selberio.renegades.equipment.RareItemEntry;
import com.selberio.renegades.equipment.RareItems;
import com.selberio.renegades.group.SpawnGroupTemplate;
import com.selberio.renegades.group.SpawnGroups;
import com.selberio.renegades.group.SpawnStats;
import com.selberio.renegades.visual.CasterVisualEntry;
import com.selberio.renegades.visual.CasterVisuals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * {@code /renegades}: spawning classes and groups, re-rolling and inspecting gear and brains, and reading what
 * the data loaded, the spawn statistics and the AI profiler. For operators (permission level 2).
 * Classes, groups and rarities are named by full id or by a path that only one of them has.
 */
public final class RenegadesCommand {
    /**
     * The fixed order for listing gear and rare-item slots: armour from head down, then both
     * hands.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    private RenegadesCommand() {
    }

    /**
     * The permission check sits on the root literal, so it guards every branch. Elite spawning
     * nests under a class (spawn, class, elite, rarity, optional set), and only the trailing set
     * literal asks for a full set.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("renegades")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn")
                        .then(Commands.argument("class", ResourceLocationArgument.id())
                                .executes(context -> spawn(context, null))
                                .then(Commands.literal("elite")
                                        .then(Commands.argument("rarity", ResourceLocationArgument.id())
                                                .executes(context -> spawnElite(context, false))
                                                .then(Commands.literal("set")
                                                        .executes(context -> spawnElite(context, true)))))))
                .then(Commands.literal("group")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .executes(RenegadesCommand::group)))
                .then(Commands.literal("reequip")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(RenegadesCommand::reequip)))
                .then(Commands.literal("pools").executes(RenegadesCommand::pools))
                .then(Commands.literal("rareitems").executes(RenegadesCommand::rareItems))
                .then(Commands.literal("visuals").executes(RenegadesCommand::visuals))
                .then(Commands.literal("stats")
                        .executes(RenegadesCommand::stats)
                        .then(Commands.literal("reset").executes(RenegadesCommand::resetStats)))
                .then(Commands.literal("profile")
                        .then(Commands.literal("start").executes(RenegadesCommand::profileStart))
                        .then(Commands.literal("stop").executes(RenegadesCommand::profileStop)))
                .then(Commands.literal("inspect")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(RenegadesCommand::inspect))));
    }

    /* ------------------------------------------------------------ spawning */

    private static int spawn(CommandContext<CommandSourceStack> context, @Nullable ApotheosisCompat.ForcedElite forced) {
        CommandSourceStack source = context.getSource();
        // Candidates include every class, not just available ones, so a known but unavailable
        // class gets past match and meets the specific refusal below rather than the unknown-name
        // one.
        List<ResourceLocation> classes = RenegadeClasses.all().stream()
                .map(renegadeClass -> EntityType.getKey(renegadeClass.entityType())).toList();
        ResourceLocation request = ResourceLocationArgument.getId(context, "class");
        // A bare name parses into the minecraft namespace; when that id is unknown, the one class
        // sharing its path is used.
        ResourceLocation id = match(classes, request);
        if (id == null) {
            // The console can't complete a name, so the refusal lists what can be spawned.
            return fail(source, "Unknown renegade class " + request
                    + "; available: " + join(RenegadeClasses.availableTypes().stream().map(EntityType::getKey).toList()));
        }
        // The id came from a registered type's key, so this lookup finds that type.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        if (!RenegadeClasses.isAvailable(type)) {
            // The same refusal as the spawn egg's.
            source.sendFailure(RenegadeClasses.unavailableMessage(type));
            return 0;
        }
        RenegadeEntity renegade = spawnAtSource(source, type, forced);
        // A null result means nothing was added to the level, so there is no gear to report.
        if (renegade == null) {
            return fail(source, "The spawn of " + id + " was cancelled");
        }
        List<String> lines = new ArrayList<>();
        lines.add("Spawned " + describe(renegade));
        addGear(lines, renegade);
        ApotheosisCompat.EliteResult elite = renegade.getLastEliteResult();
        // The elite outcome is reported when one was forced, or when an unforced spawn rolled
        // upgrades of its own; the nothing-upgraded text can therefore only appear for forced
        // spawns.
        if (forced != null || !elite.upgraded().isEmpty()) {
            String asked = forced == null ? "Elite"
                    : "Forced elite " + forced.rarity() + (forced.fullSet() ? " (full set)" : "");
            lines.add(asked + ": " + (elite.upgraded().isEmpty()
                    ? "nothing upgraded (no player in the world, or no piece takes affixes)"
                    : (elite.fullSet() ? "full set, " : "") + elite.upgraded().size() + " piece(s)"));
            // One line for each upgraded piece: slot, item, rarity and affix count.
            for (ApotheosisCompat.Upgraded piece : elite.upgraded()) {
                lines.add("  " + piece.slot().getName() + ": " + piece.item() + ", " + piece.rarity()
                        + ", " + piece.affixes() + " affix(es)");
            }
        }
        return succeed(source, lines);
    }

    private static int spawnElite(CommandContext<CommandSourceStack> context, boolean fullSet) {
        CommandSourceStack source = context.getSource();
        // Checked first, so without the mod loaded no rarity is looked up and the reply says why.
        if (!ApotheosisCompat.isLoaded()) {
            return fail(source, "Elites need Apotheosis, which is not loaded");
        }
        List<ResourceLocation> rarities = ApotheosisCompat.rarityIds();
        // Rarities resolve by the same rule as classes: exact id first, then a unique path.
        ResourceLocation rarity = match(rarities, ResourceLocationArgument.getId(context, "rarity"));
        if (rarity == null) {
            return fail(source, "Unknown rarity " + ResourceLocationArgument.getId(context, "rarity")
                    + "; rarities: " + join(rarities));
        }
        // The forced elite then goes through the ordinary spawn path, which reports it.
        return spawn(context, new ApotheosisCompat.ForcedElite(rarity, fullSet));
    }

    private static int group(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ResourceLocation request = ResourceLocationArgument.getId(context, "id");
        Optional<SpawnGroupTemplate> found = SpawnGroups.find(request);
        if (found.isEmpty()) {
            // When no group is found, a group that names an unavailable class gets that class's
            // refusal rather than the unknown-group list.
            Optional<EntityType<?>> unavailable = SpawnGroups.unavailableClass(request);
            if (unavailable.isPresent()) {
                source.sendFailure(RenegadeClasses.unavailableMessage(unavailable.get()));
                return 0;
            }
            return fail(source, "Unknown spawn group " + request + "; groups: "
                    + join(SpawnGroups.all().stream().map(SpawnGroupTemplate::id).toList()));
        }
        SpawnGroupTemplate template = found.get();
        // The leader is spawned and added first, with no forced elite; when it fails nothing is in
        // the level and no members are tried.
        RenegadeEntity leader = spawnAtSource(source, template.leader(), null);
        if (leader == null) {
            return fail(source, "The leader " + EntityType.getKey(template.leader()) + " of group " + template.id()
                    + " could not be spawned");
        }
        // A command spawn picks no group of its own, so the template is handed over and its members spawn now.
        leader.setPendingGroup(template);
        // Returns the number of members spawned, which goes into the reply.
        int members = leader.spawnPendingGroup();
        return succeed(source, List.of("Spawned group " + template.id() + ": " + describe(leader)
                + " with " + members + " member(s)"));
    }

    /**
     * Spawns a renegade at the source as the summon command does: finalized as a command spawn (gear, rare items,
     * strength, a forced elite), then added. Null when the type is no renegade or the spawn was cancelled.
     */
    @Nullable
    private static RenegadeEntity spawnAtSource(CommandSourceStack source, EntityType<?> type,
                                                @Nullable ApotheosisCompat.ForcedElite forced) {
        ServerLevel level = source.getLevel();
        // create gives null for a type it cannot build, which also fails the pattern, so either
        // case returns null before the level is touched.
        if (!(type.create(level) instanceof RenegadeEntity renegade)) {
            return null;
        }
        Vec3 pos = source.getPosition();
        // Moves the entity to the source's exact position and keeps its own rotation.
        renegade.moveTo(pos.x, pos.y, pos.z, renegade.getYRot(), renegade.getXRot());
        // Read by the next finalizeSpawn only.
        renegade.setForcedElite(forced);
        // Finalizing runs before the entity is added, with the difficulty at its block, the
        // command spawn type and no spawn data; the forced elite set just above is read here.
        EventHooks.finalizeMobSpawn(renegade, level, level.getCurrentDifficultyAt(renegade.blockPosition()),
                MobSpawnType.COMMAND, null);
        if (renegade.isSpawnCancelled()) {
            // A cancelled spawn is discarded before it is ever added, so nothing reaches the
            // level.
            renegade.discard();
            return null;
        }
        // Adds the renegade together with any passengers it gained while finalizing.
        level.addFreshEntityWithPassengers(renegade);
        return renegade;
    }

    /* ------------------------------------------------------------ gear and brains */

    private static int reequip(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Entity entity = EntityArgument.getEntity(context, "target");
        // Any mob on the server side qualifies, not only renegades; other entities are refused
        // with their description.
        if (!(entity instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) {
            return fail(source, describe(entity) + " is not a mob");
        }
        // An empty result means no pool entry matched; the reply then says the gear was cleared
        // and shows the spawn context the selector checked.
        Optional<EquipmentSelector.Selection> selection = EquipmentSelector.reequip(mob, level);
        List<String> lines = new ArrayList<>();
        if (selection.isEmpty()) {
            lines.add("No pool entry for " + describe(mob) + " matches ("
                    + EquipmentSelector.currentContext(mob, level).describe() + "): its gear was cleared");
        } else {
            EquipmentSelector.Selection picked = selection.get();
            // Reports the chosen entry with its source, fallback flag, weight and how many entries
            // matched, e.g. weight 3, one of 5 matching.
            lines.add("Re-equipped " + describe(mob) + " with entry " + picked.entry().id() + " of "
                    + picked.entry().source() + (picked.entry().fallback() ? " (fallback)" : "")
                    + ", weight " + picked.entry().weight() + ", one of " + picked.candidates() + " matching");
            lines.add("Entry conditions: " + picked.entry().conditions().describe());
            lines.add("Spawn context: " + picked.context().describe());
        }
        // Gear is listed after the re-roll, so it shows what the mob wears now.
        addGear(lines, mob);
        return succeed(source, lines);
    }

    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Entity entity = EntityArgument.getEntity(context, "target");
        if (!(entity instanceof RenegadeEntity renegade)) {
            return fail(source, describe(entity) + " is not a renegade");
        }
        // Brain and rarity may be null; each then prints as none or no.
        MobBrain brain = renegade.getCombatBrain();
        ResourceLocation rarity = renegade.getEliteRarity();
        List<String> lines = new ArrayList<>();
        lines.add(describe(renegade));
        lines.add("Brain: " + (brain == null ? "none" : brain.describe()));
        lines.add("Elite: " + (rarity == null ? "no" : rarity + (renegade.isEliteSet() ? " (full set)" : "")));
        addGear(lines, renegade);
        return succeed(source, lines);
    }

    /* ------------------------------------------------------------ loaded data */

    private static int pools(CommandContext<CommandSourceStack> context) {
        List<String> lines = new ArrayList<>();
        lines.add("Equipment pools for " + EquipmentPools.entityTypes().size() + " entity type(s)");
        // Types are sorted by their id text so the listing keeps the same order between runs.
        for (EntityType<?> type : sorted(EquipmentPools.entityTypes())) {
            EquipmentPools.Pool pool = EquipmentPools.get(type);
            lines.add("  " + EntityType.getKey(type) + ": " + pool.files().size() + " file(s), "
                    + pool.entries().size() + " entries (" + pool.fallbackCount() + " fallback)");
        }
        return succeed(context.getSource(), lines);
    }

    private static int rareItems(CommandContext<CommandSourceStack> context) {
        List<String> lines = new ArrayList<>();
        lines.add("Rare items for " + RareItems.entityTypes().size() + " entity type(s)");
        for (EntityType<?> type : sorted(RareItems.entityTypes())) {
            List<String> entries = new ArrayList<>();
            for (RareItemEntry entry : RareItems.get(type)) {
                // The chance is a fraction shown as a percent with one decimal; e.g. 0.025 prints
                // as 2.5%, with no affixes added inside the brackets when affixes are off. The
                // doubled % is the literal percent sign.
                entries.add(String.format(Locale.ROOT, "%s (%s, %.1f%%%s)", entry.id(), entry.slot().getName(),
                        entry.chance() * 100, entry.allowAffixes() ? "" : ", no affixes"));
            }
            lines.add("  " + EntityType.getKey(type) + ": " + String.join(", ", entries));
        }
        return succeed(context.getSource(), lines);
    }

    private static int visuals(CommandContext<CommandSourceStack> context) {
        Map<EntityType<?>, Map<String, CasterVisualEntry>> all = CasterVisuals.all();
        List<String> lines = new ArrayList<>();
        // The header says whether the spell look is in use; each type then lists its abilities
        // sorted by name.
        lines.add("Caster visuals for " + all.size() + " entity type(s); spell look "
                + (CasterVisuals.useSpellLook() ? "on" : "off (config or Spell Engine missing)"));
        for (EntityType<?> type : sorted(all.keySet())) {
            List<String> abilities = new ArrayList<>();
            all.get(type).entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(ability -> {
                CasterVisualEntry entry = ability.getValue();
                // An entry without a base, or a base without a spell, prints none; variant names
                // follow in the map's own order.
                ResourceLocation spell = entry.base() == null ? null : entry.base().spell();
                abilities.add(ability.getKey() + " -> " + (spell == null ? "none" : spell) + (entry.variants().isEmpty()
                        ? "" : " (variants " + String.join(", ", entry.variants().keySet()) + ")"));
            });
            lines.add("  " + EntityType.getKey(type) + ": " + String.join(", ", abilities));
        }
        return succeed(context.getSource(), lines);
    }

    /* ------------------------------------------------------------ statistics and profiler */

    private static int stats(CommandContext<CommandSourceStack> context) {
        // The snapshot is taken at the server's current tick, so the window length and hourly
        // rates run up to now.
        SpawnStats.Snapshot snapshot = SpawnStats.snapshot(context.getSource().getServer().getTickCount());
        List<String> lines = new ArrayList<>();
        // 1200 ticks make a minute at 20 ticks a second; e.g. 72000 ticks show as 60.0 min.
        lines.add(String.format(Locale.ROOT, "Spawn statistics over %d ticks (%.1f min), count and per hour",
                snapshot.ticks(), snapshot.ticks() / 1200.0));
        addRate(lines, snapshot, "attempts", snapshot.attempts());
        addRate(lines, snapshot, "failed chance", snapshot.failedChance());
        addRate(lines, snapshot, "no position", snapshot.noPosition());
        addRate(lines, snapshot, "no biome", snapshot.noBiome());
        addRate(lines, snapshot, "capped", snapshot.capped());
        addRate(lines, snapshot, "in colony", snapshot.inColony());
        addRate(lines, snapshot, "leaders spawned", snapshot.leaders());
        addRate(lines, snapshot, "members spawned", snapshot.members());
        addRate(lines, snapshot, "members in colony", snapshot.membersInColony());
        return succeed(context.getSource(), lines);
    }

    private static void addRate(List<String> lines, SpawnStats.Snapshot snapshot, String label, long count) {
        // The label is left-aligned in 18 columns, the count takes 8 and the hourly rate 10 with
        // one decimal, so the rows line up as a table.
        lines.add(String.format(Locale.ROOT, "  %-18s %8d %10.1f/h", label, count, snapshot.perHour(count)));
    }

    private static int resetStats(CommandContext<CommandSourceStack> context) {
        int now = context.getSource().getServer().getTickCount();
        // The window restarts at the current tick, so later rates count only from here.
        SpawnStats.reset(now);
        return succeed(context.getSource(), List.of("Spawn statistics reset; new window from tick " + now));
    }

    private static int profileStart(CommandContext<CommandSourceStack> context) {
        int now = context.getSource().getServer().getTickCount();
        // Read before begin, so the reply can tell a fresh start from a restart; begin is called
        // with the current tick either way.
        boolean restarted = CombatProfiler.enabled();
        CombatProfiler.begin(now);
        return succeed(context.getSource(), List.of((restarted ? "Restarted" : "Started")
                + " profiling the Renegade AI at tick " + now + "; stop with /renegades profile stop"));
    }

    private static int profileStop(CommandContext<CommandSourceStack> context) {
        // Stopping while idle is refused without calling finish.
        if (!CombatProfiler.enabled()) {
            return fail(context.getSource(), "The Renegade AI profiler is not running");
        }
        // finish takes the current tick and returns the report text, sent as one message.
        return succeed(context.getSource(), List.of(CombatProfiler.finish(context.getSource().getServer().getTickCount())));
    }

    /* ------------------------------------------------------------ helpers */

    /** The id itself if known, else the one known id with the same path, else null. */
    @Nullable
    private static ResourceLocation match(Collection<ResourceLocation> known, ResourceLocation request) {
        // The exact id wins; otherwise the path must belong to exactly one known id, so a path
        // shared by two namespaces, or held by none, gives null.
        if (known.contains(request)) {
            return request;
        }
        List<ResourceLocation> byPath = known.stream().filter(id -> id.getPath().equals(request.getPath())).toList();
        return byPath.size() == 1 ? byPath.getFirst() : null;
    }

    private static String describe(Entity entity) {
        // The result reads as type, #id and position with one decimal, and for mobs gains health
        // such as 12.0/20.0.
        String text = String.format(Locale.ROOT, "%s #%d at %.1f, %.1f, %.1f", EntityType.getKey(entity.getType()),
                entity.getId(), entity.getX(), entity.getY(), entity.getZ());
        return entity instanceof Mob mob
                ? text + String.format(Locale.ROOT, " (health %.1f/%.1f)", mob.getHealth(), mob.getMaxHealth())
                : text;
    }

    /** One line for the worn gear, and one for the rare items of a renegade. */
    private static void addGear(List<String> lines, Mob mob) {
        List<String> gear = new ArrayList<>();
        // Empty slots are skipped; when all are empty the line reads none.
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = mob.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                gear.add(slot.getName() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        lines.add("Gear: " + (gear.isEmpty() ? "none" : String.join(", ", gear)));
        // Rare items are listed for renegades only, in slot order, marking slots whose item takes
        // no affixes.
        if (mob instanceof RenegadeEntity renegade) {
            RareItems.Result rare = renegade.getRareItems();
            List<String> slots = new ArrayList<>();
            for (EquipmentSlot slot : SLOTS) {
                if (rare.replaced().contains(slot)) {
                    slots.add(slot.getName() + (rare.noAffixes().contains(slot) ? " (no affixes)" : ""));
                }
            }
            lines.add("Rare items: " + (slots.isEmpty() ? "none" : String.join(", ", slots)));
        }
    }

    private static List<EntityType<?>> sorted(Set<EntityType<?>> types) {
        // Sorted by the id's string form, so the namespace orders first.
        return types.stream().sorted(Comparator.comparing(type -> EntityType.getKey(type).toString())).toList();
    }

    private static String join(Collection<ResourceLocation> ids) {
        // Ids are sorted as strings; an empty collection prints none rather than leaving the list
        // blank.
        return ids.isEmpty() ? "none" : String.join(", ", ids.stream().map(ResourceLocation::toString).sorted().toList());
    }

    private static int succeed(CommandSourceStack source, List<String> lines) {
        // All lines go out as one message joined by newlines; false keeps it from being broadcast
        // to other operators.
        Component message = Component.literal(String.join("\n", lines));
        source.sendSuccess(() -> message, false);
        // 1 is the command's success count.
        return 1;
    }

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        // 0 marks the command as failed.
        return 0;
    }
}
