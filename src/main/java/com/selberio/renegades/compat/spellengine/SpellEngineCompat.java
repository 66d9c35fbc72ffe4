package com.selberio.renegades.compat.spellengine;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Optional Spell Engine bridge: Renegades: Reborn reads spell visuals straight from Spell Engine's own data.
 *
 * <p>Spell Engine classes are confined to {@link SpellEngineVisuals}; this facade forwards to it.
 */
public final class SpellEngineCompat {

    public static final String MOD_ID = "spell_engine";

    /** Projectile look flags folded out of a Spell Engine Spell. Mirrors {@link SpellEngineVisuals}'s masks. */
    public static final int PROJECTILE_MODEL = 1;
    /**
     * Each flag is a separate bit, so they combine with OR; a spell with a model and a travel
     * sound reports 1 | 4 = 5.
     */
    public static final int PROJECTILE_TRAIL = 2;
    public static final int PROJECTILE_TRAVEL_SOUND = 4;

    private SpellEngineCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Whether {@code spell} resolves to a live Spell Engine spell. False when the engine is absent. */
    public static boolean spellExists(Level level, ResourceLocation spell) {
        // Only this method checks isLoaded; the other forwarders call SpellEngineVisuals directly,
        // so they must only be reached when Spell Engine is installed.
        return isLoaded() && SpellEngineVisuals.exists(level, spell);
    }

    /** Play a cast's wind-up cue. No-op when the spell is absent. */
    public static void cast(ServerLevel level, LivingEntity caster, ResourceLocation spell,
            boolean particles, boolean sounds) {
        SpellEngineVisuals.cast(level, caster, spell, particles, sounds);
    }

    /** Play a release cue at the effect point. A null {@code at} bursts on the caster. */
    public static void release(ServerLevel level, LivingEntity caster, ResourceLocation spell, @Nullable Vec3 at,
            float areaRadius, boolean particles, boolean sounds) {
        SpellEngineVisuals.release(level, caster, spell, at, areaRadius, particles, sounds);
    }

    /** Whether the spell's release has a particle burst. */
    public static boolean hasReleaseParticles(Level level, ResourceLocation spell) {
        return SpellEngineVisuals.hasReleaseParticles(level, spell);
    }

    /** Per-impact particles and sound for whatever the cast touched. */
    public static void impact(ServerLevel level, LivingEntity caster, ResourceLocation spell, @Nullable Entity target,
            Vec3 at, boolean particles, boolean sounds) {
        SpellEngineVisuals.impact(level, caster, spell, target, at, particles, sounds);
    }

    /** Projectile look flags for {@code spell}, or {@code 0} when it is absent or not a projectile. */
    public static int projectileLook(Level level, ResourceLocation spell) {
        // Test the result against the PROJECTILE_* constants with a bitwise AND; the flags are
        // independent.
        return SpellEngineVisuals.projectileLook(level, spell);
    }

    /** Play the spell's looping travel sound on the projectile's cadence. */
    public static void travelSound(ServerLevel level, Entity projectile, ResourceLocation spell) {
        SpellEngineVisuals.travelSound(level, projectile, spell);
    }

    /** Play the spell's travel-particle layers at the projectile. */
    public static void travelParticles(Entity projectile, ResourceLocation spell) {
        SpellEngineVisuals.travelParticles(projectile, spell);
    }
}
