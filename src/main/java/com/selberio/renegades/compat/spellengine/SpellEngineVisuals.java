package com.selberio.renegades.compat.spellengine;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.fx.Fx;
import net.spell_engine.api.spell.fx.ParticleGroup;
import net.spell_engine.api.spell.fx.Sound;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.fx.ParticleHelper;

/**
 * The place Renegades: Reborn touches the Spell Engine API, reached through {@link SpellEngineCompat}.
 *
 * <p>The cues read off the registry:
 *
 * <ul>
 *   <li>{@code active.cast.particles}, {@code active.cast.start_sound} and {@code active.cast.sound} form the
 *       wind-up cue.</li>
 *   <li>{@code release.visuals} is the release burst and {@code release.sound} the release cue.</li>
 *   <li>{@code impacts[].visuals} and {@code impacts[].sound} dress a hit on whatever it touched.</li>
 *   <li>{@code deliver.projectile.projectile} or {@code deliver.meteor.projectile} is the flying shot: its
 *       {@code client_data} composite model, travel particles and looping {@code travel_sound}.</li>
 * </ul>
 *
 * <p>Particles are sent through {@link ParticleHelper} and sounds through {@code ServerLevel.playSound}. Every
 * path reads the registry of the level it is handed ({@link SpellRegistry#from}).
 */
final class SpellEngineVisuals {

    private SpellEngineVisuals() {
    }

    /** The registered spell, or {@code null} when Spell Engine has no such entry in this level. */
    @Nullable
    static Spell spell(Level level, ResourceLocation id) {
        // An id with no registry entry maps to null instead of throwing; every caller below
        // null-checks the result.
        return SpellRegistry.from(level).getHolder(id).map(Holder::value).orElse(null);
    }

    static boolean exists(Level level, ResourceLocation id) {
        return spell(level, id) != null;
    }

    static void cast(ServerLevel level, LivingEntity caster, ResourceLocation id, boolean particles, boolean sounds) {
        Spell spell = spell(level, id);
        // A spell with no active part has no wind-up cue, so nothing plays.
        if (spell == null || spell.active == null) {
            return;
        }
        Spell.Active.Cast cast = spell.active.cast;
        if (particles) {
            send(caster, cast.particles);
        }
        if (sounds) {
            // Both the start sound and the cast sound play together, at the caster's position at
            // the time of the call.
            play(level, caster.position(), cast.start_sound);
            play(level, caster.position(), cast.sound);
        }
    }

    /**
     * Release cues. Particles and sound play at {@code at}, or at the caster when {@code at} is null.
     *
     * <p>A positive {@code areaRadius} resolves the visuals against that range, and stretches
     * {@link ParticleGroup.Shape#PILLAR} and {@link ParticleGroup.Shape#PIPE} spreads by
     * {@code areaRadius / range}. {@code 0} leaves the visuals as authored.
     */
    static void release(ServerLevel level, LivingEntity caster, ResourceLocation id, @Nullable Vec3 at,
            float areaRadius, boolean particles, boolean sounds) {
        Spell spell = spell(level, id);
        if (spell == null) {
            return;
        }
        Fx.Visuals visuals = spell.release.visuals;
        if (particles && visuals != null && !visuals.particles.isEmpty()) {
            // A positive radius re-resolves the visuals for that range; zero or below keeps the
            // authored list.
            List<ParticleGroup> scaled = areaRadius > 0
                    ? visuals.resolved(Fx.Context.ofRange(areaRadius)).particles
                    : visuals.particles;
            // The range check avoids dividing by zero. For example, radius 6 on a range-3 spell
            // doubles pillar and pipe extents, and radius 1.5 halves them.
            if (areaRadius > 0 && spell.range > 0) {
                scaled = fitSpread(scaled, areaRadius / spell.range);
            }
            // A null point anchors the burst on the caster; otherwise it is sent at the point,
            // with the caster passed along.
            if (at == null) {
                ParticleHelper.sendBatches(caster, scaled);
            } else {
                ParticleHelper.sendBatches(at, caster, scaled);
            }
        }
        if (sounds) {
            Vec3 soundAt = at != null ? at : caster.position();
            play(level, soundAt, spell.release.sound);
            // Projectile spells also play their launch sound at the caster.
            if (spell.deliver != null && spell.deliver.type == Spell.Delivery.Type.PROJECTILE
                    && spell.deliver.projectile != null) {
                play(level, caster.position(), spell.deliver.projectile.launch_properties.sound);
            }
        }
    }

    /**
     * Scale the extent of {@link ParticleGroup.Shape#PILLAR} and {@link ParticleGroup.Shape#PIPE} spreads by
     * {@code factor}. Returns the input untouched when the factor is about one. Groups are copied before being
     * changed, so the registry's spec is left as it was.
     */
    private static List<ParticleGroup> fitSpread(List<ParticleGroup> groups, float factor) {
        // Factors within 0.01 of one, such as 0.995, return the list as is without copying any
        // group.
        if (Math.abs(factor - 1.0F) < 0.01F) {
            return groups;
        }
        return groups.stream().map(group -> {
            // Only pillar and pipe groups whose extent is not zero or below are scaled; every
            // other group is passed through as the same instance.
            if (group.batch != null && !(group.batch.extent <= 0.0F) && (group.batch.shape == ParticleGroup.Shape.PILLAR
                    || group.batch.shape == ParticleGroup.Shape.PIPE)) {
                // The new extent is written through the copy, not through group.
                ParticleGroup copy = group.copy();
                copy.batch.extent = group.batch.extent * factor;
                return copy;
            }
            return group;
        }).toList();
    }

    /** Whether the spell's release emits a particle burst of its own. */
    static boolean hasReleaseParticles(Level level, ResourceLocation id) {
        Spell spell = spell(level, id);
        return spell != null && spell.release.visuals != null && !spell.release.visuals.particles.isEmpty();
    }

    /** Impact cues: particles and sound for whatever the cast touched. {@code target} may be null for ground. */
    static void impact(ServerLevel level, LivingEntity caster, ResourceLocation id, @Nullable Entity target,
            Vec3 at, boolean particles, boolean sounds) {
        Spell spell = spell(level, id);
        if (spell == null) {
            return;
        }
        // The sound follows the hit entity when there is one, otherwise the ground point; every
        // impact uses this same position.
        Vec3 soundAt = target != null ? target.position() : at;
        // Each impact plays its own cues, so a spell with several impacts layers their particles
        // and sounds.
        for (Spell.Impact impact : spell.impacts) {
            if (particles && impact.visuals != null && !impact.visuals.particles.isEmpty()) {
                if (target != null) {
                    ParticleHelper.sendBatches(target, impact.visuals.particles);
                } else {
                    // A ground hit has no entity to follow, so the particles go to the point, with
                    // the caster passed along.
                    ParticleHelper.sendBatches(at, caster, impact.visuals.particles);
                }
            }
            if (sounds) {
                play(level, soundAt, impact.sound);
            }
        }
    }

    /** Look flags for a projectile spell, or {@code 0} when the spell is absent or not a projectile. */
    static int projectileLook(Level level, ResourceLocation id) {
        // An unknown id yields a null spell, which projectileData turns into null, giving 0 here.
        Spell.ProjectileData data = projectileData(spell(level, id));
        if (data == null) {
            return 0;
        }
        // Flags are set independently; a trail and a sound without a model give 2 | 4 = 6.
        int flags = 0;
        if (data.client_data != null && data.client_data.composite_model != null
                && !data.client_data.composite_model.models.isEmpty()) {
            flags |= SpellEngineCompat.PROJECTILE_MODEL;
        }
        if (data.client_data != null && !data.client_data.travel_particles.isEmpty()) {
            flags |= SpellEngineCompat.PROJECTILE_TRAIL;
        }
        if (data.travel_sound != null) {
            flags |= SpellEngineCompat.PROJECTILE_TRAVEL_SOUND;
        }
        return flags;
    }

    /** The spell's looping travel sound, played on the projectile's cadence while it flies. */
    static void travelSound(ServerLevel level, Entity projectile, ResourceLocation id) {
        Spell.ProjectileData data = projectileData(spell(level, id));
        if (data == null || data.travel_sound == null) {
            return;
        }
        // An interval of zero or below is clamped to 1, meaning every tick, which also avoids a
        // modulo by zero. With an interval of 20 the sound plays on ticks 0, 20, 40 and so on.
        if (projectile.tickCount % Math.max(1, data.travel_sound_interval) == 0) {
            play(level, projectile.position(), data.travel_sound);
        }
    }

    /** The spell's travel-particle layers, played at the projectile. */
    static void travelParticles(Entity projectile, ResourceLocation id) {
        // The registry is read from the projectile's own level, since no level is passed in.
        Spell.ProjectileData data = projectileData(spell(projectile.level(), id));
        if (data == null || data.client_data == null) {
            return;
        }
        for (ParticleGroup group : data.client_data.travel_particles) {
            // Each group is played with the projectile's current yaw and pitch, so the trail
            // follows its heading.
            ParticleHelper.play(projectile.level(), projectile, projectile.getYRot(), projectile.getXRot(), group);
        }
    }

    /** The projectile payload for each projectile-shaped delivery, or {@code null} for any other shape. */
    @Nullable
    static Spell.ProjectileData projectileData(@Nullable Spell spell) {
        if (spell == null || spell.deliver == null) {
            return null;
        }
        // Only projectile and meteor deliveries carry a flying shot, and either may lack its
        // payload.
        return switch (spell.deliver.type) {
            case PROJECTILE -> spell.deliver.projectile == null ? null : spell.deliver.projectile.projectile;
            case METEOR -> spell.deliver.meteor == null ? null : spell.deliver.meteor.projectile;
            default -> null;
        };
    }

    private static void send(Entity anchor, @Nullable List<ParticleGroup> particles) {
        if (particles != null && !particles.isEmpty()) {
            ParticleHelper.sendBatches(anchor, particles);
        }
    }

    private static void play(ServerLevel level, Vec3 at, @Nullable Sound sound) {
        // A sound that is unset, or has no id, plays nothing instead of failing.
        if (sound == null || sound.id() == null) {
            return;
        }
        // tryParse returns null for a malformed id rather than throwing.
        ResourceLocation soundId = ResourceLocation.tryParse(sound.id());
        SoundEvent event = soundId == null ? null : BuiltInRegistries.SOUND_EVENT.get(soundId);
        if (event == null) {
            // Unknown or invalid sound ids are skipped.
            return;
        }
        // A null player excludes no one, so every nearby player hears it; the HOSTILE category
        // puts it under the hostile-creatures volume setting.
        level.playSound(null, at.x, at.y, at.z, event, SoundSource.HOSTILE, sound.volume(), sound.randomizedPitch());
    }
}
