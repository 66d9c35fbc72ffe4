package com.selberio.renegades.magic;

import com.selberio.renegades.compat.spellengine.SpellEngineCompat;
import com.selberio.renegades.visual.CasterVisuals;
import com.selberio.renegades.visual.VisualRef;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * How casts announce themselves: wind-up, release, and impact — sound and particles, in the spell's
 * {@linkplain AbilitySpec#lookSchool look school}. Each spec can override any sound via
 * {@link AbilitySpec.Presentation}.
 *
 * <p>When a caster resolves a {@link VisualRef}, the SpellEngine adapter presents the spell's own sounds and
 * particles as far as the reference allows; this mod's own sounds and particles fill whatever it leaves out.
 */
public final class AbilityPresentation {
    /**
     * This volume applies to every sound this class plays.
     */
    private static final float VOLUME = 1.5f;

    private AbilityPresentation() {}

    /** What the adapter presented on a caster's behalf, so the own-particles fallback fills only the gaps. */
    public record Handled(boolean particles, boolean sounds) {
        public static final Handled NONE = new Handled(false, false);
    }

    /**
     * The spell behind this caster's use of {@code spec}: a resolved {@link VisualRef}, or null when none
     * resolves.
     */
    @Nullable
    public static VisualRef visual(LivingEntity caster, AbilitySpec spec) {
        return CasterVisuals.resolve(caster, spec.presentation().visual());
    }

    /** Wind-up: a small flourish around the caster, plus a telegraph ring for area and cloud spells. */
    public static void windup(ServerLevel level, LivingEntity caster, AbilitySpec spec, CastTarget target) {
        AbilitySpec.Presentation pres = spec.presentation();
        MagicSchool school = spec.lookSchool();
        // The adapter runs first; its Handled flags decide which of this mod's sounds and
        // particles are skipped.
        Handled handled = spellWindup(level, caster, spec);
        if (!handled.sounds()) {
            sound(level, caster.position(), pick(pres.windupSound(), MagicSounds.of(school).windup()));
        }
        if (!handled.particles()) {
            // The pulse sits at 70% of the caster's height.
            MagicParticles.pulse(level, school,
                    caster.position().add(0, caster.getBbHeight() * 0.7, 0), 0.8f);
        }
        // Telegraph rings don't depend on the adapter, and only area and cloud deliveries draw
        // them.
        if (pres.telegraph()) {
            if (spec.delivery() instanceof Delivery.Area area) {
                MagicParticles.ring(level, school, AbilityExecutor.anchor(caster, area.anchor(), target),
                        (float) area.shape().extent());
            } else if (spec.delivery() instanceof Delivery.Cloud cloud) {
                MagicParticles.ring(level, school, AbilityExecutor.anchor(caster, cloud.anchor(), target),
                        (float) cloud.spec().shape().extent());
            }
        }
    }

    /** Release: the delivery kicking off. Only projectile and beam spells add a particle pulse at the eyes. */
    public static void release(ServerLevel level, LivingEntity caster, AbilitySpec spec, CastTarget target) {
        AbilitySpec.Presentation pres = spec.presentation();
        MagicSchool school = spec.lookSchool();
        Handled handled = spellRelease(level, caster, spec, target);
        if (!handled.sounds()) {
            sound(level, caster.position(), pick(pres.releaseSound(), MagicSounds.of(school).release()));
        }
        // Sounds and particles are handled separately: a spell with its own particles still gets
        // this mod's sound if it lacks sounds.
        if (handled.particles()) {
            return;
        }
        if (spec.delivery() instanceof Delivery.Projectile || spec.delivery() instanceof Delivery.Beam) {
            MagicParticles.pulse(level, school, caster.getEyePosition(), 0.8f);
        }
    }

    /**
     * An area spell struck {@code struck}: with a resolved spell, each hit shows the spell's impact. This mod's
     * own nova or explosion follows unless the spell presents particles and either the area isn't
     * caster-anchored or the spell has release particles of its own.
     */
    static void areaHit(ServerLevel level, LivingEntity caster, AbilitySpec spec, Delivery.Area area,
                        Vec3 origin, List<LivingEntity> struck) {
        VisualRef ref = visual(caster, spec);
        if (ref != null) {
            for (LivingEntity victim : struck) {
                SpellEngineCompat.impact(level, caster, ref.spell(),
                        victim, victim.getBoundingBox().getCenter(), ref.particles(), ref.sounds());
            }
            // A caster-anchored area releases with no position, so its release particles are
            // checked. Without them, the nova still shows.
            if (ref.particles()
                    && (area.anchor() != Delivery.Anchor.CASTER
                        || SpellEngineCompat.hasReleaseParticles(level, ref.spell()))) {
                return;
            }
        }
        // Caster-anchored areas burst as a nova at the feet; others explode at the shape's center.
        if (area.anchor() == Delivery.Anchor.CASTER) {
            MagicParticles.nova(level, spec.lookSchool(), origin, (float) area.shape().extent());
        } else {
            MagicParticles.explosion(level, spec.lookSchool(), origin, (float) area.shape().extent());
        }
    }

    /** Impact at a point: the spell's own sounds/particles on a presented caster, otherwise a burst and a
     *  sound — explosion-sized when the impact has a radius. */
    public static void impact(ServerLevel level, LivingEntity caster, AbilitySpec spec,
                              @Nullable VisualRef ref, @Nullable Entity hit, Vec3 at, float explosionRadius) {
        AbilitySpec.Presentation pres = spec.presentation();
        MagicSchool school = spec.lookSchool();
        // With no resolved spell, both sound and particles come from this mod.
        Handled handled = Handled.NONE;
        if (ref != null) {
            SpellEngineCompat.impact(level, caster, ref.spell(), hit, at, ref.particles(), ref.sounds());
            handled = new Handled(ref.particles(), ref.sounds());
        }
        if (!handled.sounds()) {
            sound(level, at, pick(pres.impactSound(),
                    explosionRadius > 0 ? MagicSounds.EXPLOSION : MagicSounds.of(school).impact()));
        }
        if (!handled.particles()) {
            if (explosionRadius > 0) {
                MagicParticles.explosion(level, school, at, explosionRadius);
            } else {
                MagicParticles.pulse(level, school, at, 1.0f);
            }
        }
    }

    /**
     * A cloud's pulse: with a resolved spell, its release at the center (without sound) plus an impact on each
     * victim; this mod's own wisp follows unless the spell presents particles and has release particles.
     */
    public static void cloudPulse(ServerLevel level, LivingEntity caster, AbilitySpec spec, @Nullable VisualRef ref,
                                  Vec3 at, float radius, List<LivingEntity> victims) {
        if (ref != null) {
            // Sound is off here, so repeated pulses don't replay the release sound.
            SpellEngineCompat.release(level, caster, ref.spell(), at, radius, ref.particles(), false);
            for (LivingEntity victim : victims) {
                SpellEngineCompat.impact(level, caster, ref.spell(),
                        victim, victim.getBoundingBox().getCenter(), ref.particles(), ref.sounds());
            }
            if (ref.particles() && SpellEngineCompat.hasReleaseParticles(level, ref.spell())) {
                return;
            }
        }
        // Reached when there is no resolved spell, when it presents no particles, or when it lacks
        // release particles.
        MagicParticles.wisp(level, spec.lookSchool(), at, radius);
    }

    /** The adapter's layer of the wind-up — half of {@link #windup}. */
    public static Handled spellWindup(ServerLevel level, LivingEntity caster, AbilitySpec spec) {
        VisualRef ref = visual(caster, spec);
        if (ref == null) {
            return Handled.NONE;
        }
        SpellEngineCompat.cast(level, caster, ref.spell(), ref.particles(), ref.sounds());
        return new Handled(ref.particles(), ref.sounds());
    }

    /** The adapter's layer of the release — half of {@link #release}: area spells release with their radius,
     *  cloud spells release without particles. */
    public static Handled spellRelease(ServerLevel level, LivingEntity caster, AbilitySpec spec, CastTarget target) {
        VisualRef ref = visual(caster, spec);
        if (ref == null) {
            return Handled.NONE;
        }
        // Caster-anchored areas release at the caster (no position); other areas at the target position.
        Vec3 pos = null;
        float radius = 0;
        boolean particles = ref.particles();
        if (spec.delivery() instanceof Delivery.Area areaDelivery) {
            radius = (float) areaDelivery.shape().extent();
            pos = areaDelivery.anchor() == Delivery.Anchor.CASTER ? null : target.position();
        } else if (spec.delivery() instanceof Delivery.Cloud) {
            // Cloud release particles are suppressed because cloudPulse shows the release at each
            // pulse's center.
            particles = false;
        }
        SpellEngineCompat.release(level, caster, ref.spell(), pos, radius, particles, ref.sounds());
        // This reports ref.particles(), not the suppressed local flag, so a cloud with spell
        // particles still counts as handled.
        return new Handled(ref.particles(), ref.sounds());
    }

    /** The adapter's layer of an impact on a living hit. */
    public static Handled spellImpact(ServerLevel level, LivingEntity caster, AbilitySpec spec, LivingEntity hit) {
        VisualRef ref = visual(caster, spec);
        if (ref == null) {
            return Handled.NONE;
        }
        SpellEngineCompat.impact(level, caster, ref.spell(),
                hit, hit.getBoundingBox().getCenter(), ref.particles(), ref.sounds());
        return new Handled(ref.particles(), ref.sounds());
    }

    private static SoundEvent pick(@Nullable SoundEvent override, SoundEvent fallback) {
        return override != null ? override : fallback;
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound) {
        // The pitch varies between 0.9 and 1.1 so repeats don't sound identical.
        MagicParticles.sound(level, at, sound, VOLUME, 0.9f + level.random.nextFloat() * 0.2f);
    }
}
