/*
 * Declares the mod's tunable settings as one NeoForge config spec that is built once in the static
 * initializer. Each value is defined inside a named section opened with push and closed with pop,
 * so its path is the section plus the key, for example drops.armorDropChance. The sections are
 * drops, strength, spawns, combat, visuals and elite. Every field is assigned before SPEC is
 * built, and the spec is built only after the last section is popped. Other code reads the values
 * through get(), as the Spell Power backend does with the damage multiplier.
 */
package com.selberio.renegades.config;

import java.util.Arrays;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class RenegadesConfig {

    /**
     * Holds every value defined below; it is assigned only once all sections are closed.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Key drops.armorDropChance, default 1.0 in [0, 1]; at 0.5, a renegade wearing four armor
     * pieces drops about two on average.
     */
    public static final ModConfigSpec.DoubleValue ARMOR_DROP_CHANCE;
    /**
     * Key drops.weaponDropChance, default 1.0 in [0, 1]; each hand is rolled on its own, so at 0.5
     * a renegade holding two items drops about one.
     */
    public static final ModConfigSpec.DoubleValue WEAPON_DROP_CHANCE;
    /**
     * Key drops.requirePlayerKill, default true.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_PLAYER_KILL;
    /**
     * Key drops.dropDurabilityMin, default 0.25 in [0, 1]; together with the default maximum of
     * 0.75, an item with 400 max durability drops with between 100 and 300 durability left.
     */
    public static final ModConfigSpec.DoubleValue DROP_DURABILITY_MIN;
    /**
     * Key drops.dropDurabilityMax, default 0.75 in [0, 1]; it is the upper fraction paired with
     * dropDurabilityMin.
     */
    public static final ModConfigSpec.DoubleValue DROP_DURABILITY_MAX;
    /**
     * Key drops.rareItemChanceMultiplier, default 1.0 in [0, 100]; going by its description, a
     * rare item with a 5 % chance reaches 10 % at 2.0.
     */
    public static final ModConfigSpec.DoubleValue RARE_ITEM_CHANCE_MULTIPLIER;
    /**
     * Key strength.healthMultiplier, default 1.0 in [0.1, 10], so health can be cut to a tenth but
     * never to zero.
     */
    public static final ModConfigSpec.DoubleValue HEALTH_MULTIPLIER;
    /**
     * Key strength.damageMultiplier, default 1.0 in [0.1, 10]; the Spell Power backend reads it on
     * every basePower call and does not store it, so a caster with base spell power 4 gets 8 added
     * at 2.0.
     */
    public static final ModConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    /**
     * Key spawns.spawnIntervalSeconds, default 60 in [10, 3600], which means anything from one
     * attempt every 10 seconds to one per hour for each player.
     */
    public static final ModConfigSpec.IntValue SPAWN_INTERVAL_SECONDS;
    /**
     * Key spawns.spawnChance, default 0.03 in [0, 1]; 0 turns natural spawns off, and an interval
     * of 30 seconds with a chance of 0.1 gives about 120 × 0.1 = 12 spawns per hour and player.
     */
    public static final ModConfigSpec.DoubleValue SPAWN_CHANCE;
    /**
     * Key spawns.minDistance, default 24 in [0, 256]; 0 allows a spawn right at the player's
     * position horizontally.
     */
    public static final ModConfigSpec.IntValue MIN_DISTANCE;
    /**
     * Key spawns.maxDistance, default 64 in [8, 256]; with the defaults the spawn spot lies 24 to
     * 64 blocks from the player horizontally.
     */
    public static final ModConfigSpec.IntValue MAX_DISTANCE;
    /**
     * Key spawns.allowUnderground, default true.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_UNDERGROUND;
    /**
     * Key spawns.requireDarkness, default false, so by default renegades are not held to the light
     * rules.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_DARKNESS;
    /**
     * Key spawns.maxNearby, default 3 in [1, 256]; at the minimum of 1, a single renegade within
     * range already blocks a spawn.
     */
    public static final ModConfigSpec.IntValue MAX_NEARBY;
    /**
     * Key spawns.capRadius, default 128 in [8, 512]; it only sets the search radius for maxNearby.
     */
    public static final ModConfigSpec.IntValue CAP_RADIUS;
    /**
     * Key spawns.persistentNaturalSpawns, default true.
     */
    public static final ModConfigSpec.BooleanValue PERSISTENT_NATURAL_SPAWNS;
    /**
     * Key spawns.noSpawnInColonies, default true.
     */
    public static final ModConfigSpec.BooleanValue NO_SPAWN_IN_COLONIES;
    /**
     * Key combat.enableParry; every boolean in the combat section, from here through enableAsal,
     * defaults to true.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_PARRY;
    /**
     * Key combat.enableDodge.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_DODGE;
    /**
     * Key combat.enableStealth.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_STEALTH;
    /**
     * Key combat.enableBrace.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_BRACE;
    /**
     * Key combat.enableLeap; it is separate from the berserker's leap, which enableGuillotine
     * switches.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_LEAP;
    /**
     * Key combat.enableTraps.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_TRAPS;
    /**
     * Key combat.enableNova.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_NOVA;
    /**
     * Key combat.enablePriestHealing; its description covers the priest, the bard's song and
     * springwater, not only the priest.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_PRIEST_HEALING;
    /**
     * Key combat.healingMultiplier, default 1.0 in [0, 5]; 0 reduces heals to nothing, and a heal
     * of 8 becomes 12 at 1.5 unless the per-heal cap is lower.
     */
    public static final ModConfigSpec.DoubleValue HEALING_MULTIPLIER;
    /**
     * Key combat.cooldownGroupScaling; going by its description, a 4-second cooldown shrinks to no
     * less than 3 seconds, while a 1.2-second one stops at the 1-second floor instead of 0.9.
     */
    public static final ModConfigSpec.BooleanValue COOLDOWN_GROUP_SCALING;
    /**
     * Key combat.enableBerserkerRage.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_BERSERKER_RAGE;
    /**
     * Key combat.enableGuillotine.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_GUILLOTINE;
    /**
     * Key combat.enableBardSongs.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_BARD_SONGS;
    /**
     * Key combat.enableAsal.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_ASAL;
    /**
     * Key visuals.casterVisuals, default "auto"; defineInList accepts only "auto" and "builtin",
     * and the value is read as a plain string.
     */
    public static final ModConfigSpec.ConfigValue<String> CASTER_VISUALS;
    /**
     * Key elite.apotheosisEliteGear, default true; its description makes fullSetEliteChance depend
     * on it being on.
     */
    public static final ModConfigSpec.BooleanValue APOTHEOSIS_ELITE_GEAR;
    /**
     * Key elite.fullSetEliteChance, default 0.0 in [0, 1], so full-set elites stay off until it is
     * raised; at 0.02, about one qualifying spawn in fifty becomes one.
     */
    public static final ModConfigSpec.DoubleValue FULL_SET_ELITE_CHANCE;

    static {
        // One builder collects every section, and push and pop must stay balanced so that each key
        // lands under its intended section.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // A comment given right before push describes the section itself, not a key.
        builder.comment("Drop rules for the equipment worn by renegades. The regular loot table of each renegade is not affected.")
                .push("drops");
        ARMOR_DROP_CHANCE = builder.comment("Chance for each worn armor piece to drop.")
                .defineInRange("armorDropChance", 1.0, 0.0, 1.0);
        WEAPON_DROP_CHANCE = builder.comment("Chance for each held item (main hand and off hand) to drop.")
                .defineInRange("weaponDropChance", 1.0, 0.0, 1.0);
        REQUIRE_PLAYER_KILL = builder.comment("If true, equipment only drops when a player killed the renegade or hit it shortly before its death (like vanilla).")
                .define("requirePlayerKill", true);
        DROP_DURABILITY_MIN = builder.comment("Lowest remaining durability of a dropped damageable item, as a fraction of its max durability (rolled per item).",
                        "Items without durability or that are unbreakable are not changed; a dropped item never breaks. min = max = 1.0 drops everything undamaged.")
                .defineInRange("dropDurabilityMin", 0.25, 0.0, 1.0);
        DROP_DURABILITY_MAX = builder.comment("Highest remaining durability of a dropped damageable item, as a fraction of its max durability.")
                .defineInRange("dropDurabilityMax", 0.75, 0.0, 1.0);
        RARE_ITEM_CHANCE_MULTIPLIER = builder.comment("Multiplier for the chance of every rare item (data/<namespace>/renegades/rare_items, e.g. unique weapons that",
                        "replace a piece of the equipment on spawn). 0 = no rare items, 2 = twice as often.")
                .defineInRange("rareItemChanceMultiplier", 1.0, 0.0, 100.0);
        // Closes drops; without this pop, the strength keys would nest under drops.
        builder.pop();

        builder.comment("Strength of all renegades. Multiplies the base value of the attributes when a renegade spawns,",
                "before level scaling (e.g. Dynamic Difficulty) is applied on top. Existing renegades keep their values.")
                .push("strength");
        HEALTH_MULTIPLIER = builder.comment("Multiplier for the base max health.")
                .defineInRange("healthMultiplier", 1.0, 0.1, 10.0);
        DAMAGE_MULTIPLIER = builder.comment("Multiplier for the base attack damage. Also scales the archer's arrows and bolts and, with Spell Power, the spell power casters get from their gear.")
                .defineInRange("damageMultiplier", 1.0, 0.1, 10.0);
        // Closes strength before the spawns section opens.
        builder.pop();

        builder.comment("Natural spawning of renegades. Renegades have their own spawn timer per player, independent of the vanilla",
                        "monster spawning and its mob cap. The biome tags #renegades:spawns/<class> (e.g. #renegades:spawns/warrior)",
                        "decide in which biomes a class may spawn; data/<namespace>/renegades/spawn_groups decides what spawns.")
                .push("spawns");
        SPAWN_INTERVAL_SECONDS = builder.comment("Every this many seconds, each player gets one spawn attempt.")
                .defineInRange("spawnIntervalSeconds", 60, 10, 3600);
        SPAWN_CHANCE = builder.comment("Chance that a spawn attempt goes ahead (e.g. 60 attempts per hour x 0.03 = about 1.8 spawns per hour and player).")
                .defineInRange("spawnChance", 0.03, 0.0, 1.0);
        MIN_DISTANCE = builder.comment("Minimum horizontal distance in blocks between the player and the spawn position.")
                .defineInRange("minDistance", 24, 0, 256);
        MAX_DISTANCE = builder.comment("Maximum horizontal distance in blocks between the player and the spawn position.")
                .defineInRange("maxDistance", 64, 8, 256);
        ALLOW_UNDERGROUND = builder.comment("If true, half of the attempts look for a cave spot (within 32 blocks of the player's height) instead of the surface.")
                .define("allowUnderground", true);
        REQUIRE_DARKNESS = builder.comment("If true, renegades follow the normal monster light rules; if false, they also spawn in daylight.")
                .define("requireDarkness", false);
        MAX_NEARBY = builder.comment("No spawn (and no further group members) if this many renegades of any class are within capRadius of the spawn position or of the nearest player.")
                .defineInRange("maxNearby", 3, 1, 256);
        CAP_RADIUS = builder.comment("Radius in blocks for maxNearby.")
                .defineInRange("capRadius", 128, 8, 512);
        PERSISTENT_NATURAL_SPAWNS = builder.comment("If true, renegades from natural spawns, spawn eggs and commands never despawn. Renegades from (trial) spawners always despawn like monsters.")
                .define("persistentNaturalSpawns", true);
        NO_SPAWN_IN_COLONIES = builder.comment("If true and MineColonies is installed, renegades never spawn naturally inside a colony (leaders and group members).",
                        "Spawn eggs, spawners and commands are not affected. Without MineColonies this option does nothing.")
                .define("noSpawnInColonies", true);
        // Closes spawns; the combat keys start at the top level again.
        builder.pop();

        builder.comment("Combat behaviour of renegades. Timings, ranges and cooldowns are defined per class.")
                .push("combat");
        ENABLE_PARRY = builder.comment("If true, renegades that can parry (e.g. the warrior) sometimes parry close melee hits: half damage and a counter-strike.")
                .define("enableParry", true);
        ENABLE_DODGE = builder.comment("If true, the rogue sometimes evades a heavy hit (more than 4 damage) completely with a sidestep. The forcemaster's side step is not affected.")
                .define("enableDodge", true);
        ENABLE_STEALTH = builder.comment("If true, renegades that use stealth (e.g. the rogue) turn invisible while stalking their target. Armor and held items stay visible.")
                .define("enableStealth", true);
        ENABLE_BRACE = builder.comment("If true, renegades that brace (e.g. the paladin) sometimes stop to brace after a heavy hit: with a shield they block like a player, without one they take half damage.")
                .define("enableBrace", true);
        ENABLE_LEAP = builder.comment("If true, the paladin leaps at distant targets and lands with a ground impact. The berserker's leap has its own option (enableGuillotine).")
                .define("enableLeap", true);
        ENABLE_TRAPS = builder.comment("If true, renegades that set traps (e.g. the archer) throw traps that go off when an enemy comes close.")
                .define("enableTraps", true);
        ENABLE_NOVA = builder.comment("If true, renegades that cast novas (e.g. the wizard) blast an area around them when an enemy comes close.")
                .define("enableNova", true);
        ENABLE_PRIEST_HEALING = builder.comment("If true, renegades heal: the priest heals its allies, the guardian bard's song heals a little, and the aqua elemental wizard",
                        "also casts springwater to heal wounded allies. If false, the priest only protects (absorption) and attacks, the song does not heal,",
                        "and springwater is only cast against enemies close by.")
                .define("enablePriestHealing", true);
        HEALING_MULTIPLIER = builder.comment("Multiplier for all healing done by renegades. The caps per heal (e.g. at most 25 % of the target's max health) still apply.")
                .defineInRange("healingMultiplier", 1.0, 0.0, 5.0);
        COOLDOWN_GROUP_SCALING = builder.comment("If true, renegades fighting near other renegades get somewhat shorter attack cooldowns: at most 25 % shorter than alone, never below 1 second.",
                        "If false, cooldowns are always as for a renegade fighting alone.")
                .define("cooldownGroupScaling", true);
        ENABLE_BERSERKER_RAGE = builder.comment("If true, the berserker gets stronger below 50 % health: up to +40 % damage, +25 % movement speed and shorter attack",
                        "cooldowns at 10 % health.")
                .define("enableBerserkerRage", true);
        ENABLE_GUILLOTINE = builder.comment("If true, the berserker leaps at targets 5-10 blocks away with an announced finishing blow (Guillotine).")
                .define("enableGuillotine", true);
        ENABLE_BARD_SONGS = builder.comment("If true, the bard plays songs for its allies (stacks of more damage or less damage taken); if false, it only uses its other abilities.")
                .define("enableBardSongs", true);
        ENABLE_ASAL = builder.comment("If true, the forcemaster unloads 5 arcane charges in an announced huge blow (Asal) and is exhausted for a moment afterwards.")
                .define("enableAsal", true);
        // Closes combat.
        builder.pop();

        builder.comment("Look of the casters' spells (wizard, priest, ...).").push("visuals");
        CASTER_VISUALS = builder.comment("\"auto\": if Spell Engine is installed and the spell assigned in data/<namespace>/renegades/caster_visuals exists, casters' spells",
                        "use that spell's projectile model, particles and sounds; otherwise the built-in look. \"builtin\": always the built-in look.",
                        "Only the look changes; damage, targets, flight paths and cooldowns stay the same. Applies to new spells right away.")
                .defineInList("casterVisuals", "auto", Arrays.asList("auto", "builtin"));
        // Closes visuals.
        builder.pop();

        builder.comment("Elite renegades with Apotheosis (only if Apotheosis is installed). How often a renegade becomes an elite is decided",
                        "by Apotheosis' own augment data (data/apotheosis/apothic_augments, e.g. random_affix_items: 12 % of monster spawns).",
                        "Instead of a random Apotheosis item replacing a piece of the class gear, one of the renegade's own pieces gets the affixes",
                        "and rarity. Elites show the rarity as a title in their name, in the rarity's color.")
                .push("elite");
        APOTHEOSIS_ELITE_GEAR = builder.comment("If true, each Apotheosis affix item a renegade gets on spawn upgrades one of its own pieces instead (different pieces).",
                        "If false, Apotheosis has no effect on renegade gear. Also required for fullSetEliteChance.")
                .define("apotheosisEliteGear", true);
        FULL_SET_ELITE_CHANCE = builder.comment("Chance per spawn (not from (trial) spawners, only while a player is in the world) that ALL worn pieces get affixes, all with the same",
                        "rarity rolled for the world tier (a small miniboss, shown as \"Elite\" in its name). 0 = never, e.g. 0.02 = 2 %.")
                .defineInRange("fullSetEliteChance", 0.0, 0.0, 1.0);
        // Closes elite, the last section, so no section is left open when the spec is built.
        builder.pop();

        // Built only after every define and the final pop, so SPEC covers every value declared
        // above.
        SPEC = builder.build();
    }

    /**
     * No instances are made; all state is static.
     */
    private RenegadesConfig() {
    }
}
