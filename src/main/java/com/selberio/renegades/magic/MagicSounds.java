/*
 * Gives every magic school three vanilla sound cues (windup, release and impact) as fixed
 * SchoolSounds constants, plus one shared explosion sound. A static EnumMap, filled once when the
 * class loads, ties each listed MagicSchool to one of those constants. of() is the only way into
 * that map. GENERIC borrows the ARCANE set, and the two physical schools get weapon sounds instead
 * of spell sounds.
 */
package com.selberio.renegades.magic;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * The magic sound palette. Vanilla sounds only, so there is nothing to register; each school
 * maps to a set of three events:
 *
 *  - {@link SchoolSounds#windup()}  — while something is being charged;
 *  - {@link SchoolSounds#release()} — the moment the charge is spent;
 *  - {@link SchoolSounds#impact()}  — landing / forming / the spell taking hold.
 */
public final class MagicSounds {

    /** The three cues a casting moment is sung with. */
    public record SchoolSounds(SoundEvent windup, SoundEvent release, SoundEvent impact) {}

    public static final SchoolSounds FIRE      = new SchoolSounds(
            SoundEvents.FIRECHARGE_USE,        SoundEvents.BLAZE_SHOOT,            SoundEvents.FIRE_EXTINGUISH);
    public static final SchoolSounds FROST     = new SchoolSounds(
            SoundEvents.POWDER_SNOW_STEP,      SoundEvents.SNOW_GOLEM_SHOOT,       SoundEvents.GLASS_BREAK);
    public static final SchoolSounds ARCANE    = new SchoolSounds(
            SoundEvents.ENCHANTMENT_TABLE_USE, SoundEvents.EVOKER_CAST_SPELL,      SoundEvents.AMETHYST_CLUSTER_BREAK);
    public static final SchoolSounds HEALING   = new SchoolSounds(
            SoundEvents.AMETHYST_BLOCK_CHIME,  SoundEvents.BEACON_POWER_SELECT,    SoundEvents.AMETHYST_BLOCK_RESONATE);
    /**
     * Some SoundEvents constants are holders rather than plain events, so value() unwraps them
     * before they go into the record, here and in SOUL, AIR, RANGED and EXPLOSION.
     */
    public static final SchoolSounds LIGHTNING = new SchoolSounds(
            SoundEvents.BEACON_AMBIENT,        SoundEvents.TRIDENT_THUNDER.value(), SoundEvents.LIGHTNING_BOLT_IMPACT);
    public static final SchoolSounds SOUL      = new SchoolSounds(
            SoundEvents.SOUL_ESCAPE.value(),   SoundEvents.WITHER_SHOOT,            SoundEvents.SCULK_CATALYST_BLOOM);
    public static final SchoolSounds WATER     = new SchoolSounds(
            SoundEvents.BUCKET_FILL,           SoundEvents.PLAYER_SPLASH,           SoundEvents.GENERIC_SPLASH);
    public static final SchoolSounds EARTH     = new SchoolSounds(
            SoundEvents.GRAVEL_HIT,            SoundEvents.STONE_BREAK,             SoundEvents.DRIPSTONE_BLOCK_BREAK);
    public static final SchoolSounds AIR       = new SchoolSounds(
            SoundEvents.BREEZE_CHARGE,         SoundEvents.BREEZE_SHOOT,            SoundEvents.BREEZE_WIND_CHARGE_BURST.value());

    // Physical casts use weapon sounds.
    public static final SchoolSounds MELEE     = new SchoolSounds(
            SoundEvents.PLAYER_ATTACK_SWEEP,   SoundEvents.PLAYER_ATTACK_STRONG,    SoundEvents.PLAYER_ATTACK_KNOCKBACK);
    public static final SchoolSounds RANGED    = new SchoolSounds(
            SoundEvents.CROSSBOW_LOADING_START.value(), SoundEvents.ARROW_SHOOT,    SoundEvents.ARROW_HIT);

    /**
     * A standalone cue outside the per-school sets; nothing in the map below points to it.
     */
    public static final SoundEvent EXPLOSION = SoundEvents.GENERIC_EXPLODE.value();

    /**
     * Written only in the static block below and never changed afterwards, so every call to of()
     * sees the same fixed table.
     */
    private static final Map<MagicSchool, SchoolSounds> BY_SCHOOL = new EnumMap<>(MagicSchool.class);
    static {
        // GENERIC has no palette of its own and reuses ARCANE, so one SchoolSounds instance
        // answers both keys.
        BY_SCHOOL.put(MagicSchool.GENERIC,         ARCANE);
        BY_SCHOOL.put(MagicSchool.ARCANE,          ARCANE);
        BY_SCHOOL.put(MagicSchool.FIRE,            FIRE);
        BY_SCHOOL.put(MagicSchool.FROST,           FROST);
        BY_SCHOOL.put(MagicSchool.HEALING,         HEALING);
        BY_SCHOOL.put(MagicSchool.LIGHTNING,       LIGHTNING);
        BY_SCHOOL.put(MagicSchool.SOUL,            SOUL);
        BY_SCHOOL.put(MagicSchool.WATER,           WATER);
        BY_SCHOOL.put(MagicSchool.EARTH,           EARTH);
        BY_SCHOOL.put(MagicSchool.AIR,             AIR);
        BY_SCHOOL.put(MagicSchool.PHYSICAL_MELEE,  MELEE);
        BY_SCHOOL.put(MagicSchool.PHYSICAL_RANGED, RANGED);
    }

    private MagicSounds() {}

    /**
     * Returns the set put in the map above, or null for a school that has no entry and for a null
     * argument, since EnumMap.get treats null as an absent key.
     */
    public static SchoolSounds of(MagicSchool school) {
        return BY_SCHOOL.get(school);
    }
}
