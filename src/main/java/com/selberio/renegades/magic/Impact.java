package com.selberio.renegades.magic;

import com.selberio.renegades.config.RenegadesConfig;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

/**
 * What a spell does to each thing it reaches.
 *
 * <p>Damage amounts and sources come from {@link MagicBackends}, so the same spell scales
 * with Spell Power when it is loaded and with the vanilla backend otherwise.
 */
public sealed interface Impact {

    /**
     * This is called once per target reached, so per-hit side effects repeat for every target.
     */
    void apply(ImpactContext context, LivingEntity target);

    // ---- Cleanly damaging ----

    /**
     * Magic damage, scaled by this caster's school on the active backend.
     *
     * <p>{@code school} lets a spell deal something other than its cast school.
     */
    record Damage(float coefficient, float knockback, boolean bypassIframes,
            @Nullable MagicSchool school) implements Impact {

        public Damage(float coefficient, float knockback, boolean bypassIframes) {
            this(coefficient, knockback, bypassIframes, null);
        }

        /**
         * Defaults are full knockback, and the hit ignores invulnerability frames.
         */
        public static Damage of(float coefficient) {
            return new Damage(coefficient, 1.0f, true);
        }

        /** Damage dealt as another school. */
        public static Damage as(MagicSchool dealtAs, float coefficient, float knockback) {
            return new Damage(coefficient, knockback, true, dealtAs);
        }

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            MagicBackend backend = MagicBackends.active();
            // For example, a roll of 6 with coefficient 1.5 and scale 0.5 gives 4.5.
            double amount = backend.roll(context.caster(), context.school(),
                    context.basePower(), target) * coefficient * context.scale();
            // When nothing is rolled there is no hurt call, no iframe reset and no push.
            if (amount <= 0.0) {
                return;
            }
            // This must happen before hurt, or a target hit moments ago would ignore this hit.
            if (bypassIframes) {
                // Repeated hits land even inside the vanilla iframe window.
                target.invulnerableTime = 0;
            }
            MagicSchool dealtAs = school != null ? school : context.school();
            DamageSource source = backend.damageSource(context.caster(), dealtAs, context.direct());
            // The push happens only when hurt reports the damage landed. It is horizontal only, at
            // 0.4 per unit of knockback, so a knockback of 1 gives 0.4.
            if (target.hurt(source, (float) amount) && knockback > 0.0f) {
                Knockback.push(context, target, 0.4 * knockback, 0.0);
            }
        }

        /** The expected size of a hit, without the dice rolling — for descriptions. */
        public double expected(ImpactContext context) {
            // basePower stands in for the roll, so the backend's spread is left out.
            return context.basePower() * coefficient * context.scale();
        }
    }

    /** Healing, scaled by the backend and the configured healing multiplier. */
    record Heal(float coefficient, float maxFraction) implements Impact {

        public Heal(float coefficient) {
            this(coefficient, 0.0f);
        }

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            // No target is passed to the roll, so a heal never rolls against who receives it.
            double amount = MagicBackends.active().roll(context.caster(), context.school(),
                    context.basePower(), null) * coefficient * context.scale()
                    * RenegadesConfig.HEALING_MULTIPLIER.get();
            // A maxFraction of 0 means no cap. With 20 max health and 0.25, the heal tops out at
            // 5.
            if (maxFraction > 0.0f) {
                // Cap the heal at a fraction of the target's maximum health.
                amount = Math.min(amount, target.getMaxHealth() * maxFraction);
            }
            // A target already at full health is skipped, so onHealed is never called for it.
            if (amount <= 0.0 || target.getHealth() >= target.getMaxHealth()) {
                return;
            }

            float before = target.getHealth();
            target.heal((float) amount);
            // The health actually gained is measured, since heal is capped at max health. At 18/20
            // a heal of 5 counts as 2.
            float healed = target.getHealth() - before;
            if (healed > 0.0f && context.caster() instanceof HealingCaster caster) {
                caster.onHealed(target, healed);
            }
        }
    }

    // ---- Effects ----

    /** Sets the target on fire. */
    record Ignite(float seconds) implements Impact {

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            target.igniteForSeconds(seconds);
        }
    }

    /** Any other handle on a target — frost, poison, regeneration, doom. */
    record ApplyEffect(Holder<MobEffect> effect, int durationTicks, int amplifier) implements Impact {

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            target.addEffect(new MobEffectInstance(effect, durationTicks, amplifier), context.caster());
        }
    }

    /** An effect on the caster, whatever was hit. */
    record ApplyToCaster(Holder<MobEffect> effect, int durationTicks, int amplifier) implements Impact {

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            // The last two false flags make it neither ambient nor visible, so no particles show.
            // It is re-added once per target reached.
            context.caster().addEffect(new MobEffectInstance(effect, durationTicks, amplifier, false, false));
        }
    }

    /** Lift something that keeps falling until it lands. */
    record Launch(double vertical, int slowFallingTicks) implements Impact {

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            // Keep only a fifth of the horizontal motion so the launch goes mostly up.
            Vec3 motion = target.getDeltaMovement();
            // The vertical speed replaces the old value rather than adding to it.
            target.setDeltaMovement(motion.x * 0.2, vertical, motion.z * 0.2);
            target.setOnGround(false);
            target.hasImpulse = true;
            // Without hurtMarked the new velocity is not sent to the client.
            target.hurtMarked = true;
            // Height already fallen before the launch is cleared, so it does not add to the
            // landing damage.
            target.resetFallDistance();
            target.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, slowFallingTicks, 0), context.caster());
        }
    }

    /** A temporary attribute modifier on the target. */
    record TimedAttribute(ResourceLocation attribute, ResourceLocation modifierId,
            double amount, AttributeModifier.Operation operation, int ticks) implements Impact {

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            // On a client level this does nothing.
            if (target.level() instanceof ServerLevel level) {
                TimedModifiers.apply(level, target, attribute, modifierId, amount, operation, ticks);
            }
        }
    }

    // ---- Movement ----

    /**
     * Shove away from the impact origin. A target standing on the origin is pushed along
     * the caster's look direction instead.
     */
    record Knockback(double horizontal, double vertical) implements Impact {

        @Override
        public void apply(ImpactContext context, LivingEntity target) {
            push(context, target, horizontal, vertical);
        }

        static void push(ImpactContext context, LivingEntity target, double horizontal, double vertical) {
            Vec3 away = target.position().subtract(context.origin());
            double dx = away.x;
            double dz = away.z;
            // The squared threshold means within 0.001 blocks horizontally. If the caster is
            // looking straight up or down, the look vector's X and Z are near zero too.
            if (dx * dx + dz * dz < 1.0e-6) {
                Vec3 facing = context.caster().getLookAngle();
                dx = facing.x;
                dz = facing.z;
            }
            // knockback(h, dx, dz) moves the target toward -(dx, dz); negate so it leaves
            // the origin instead.
            target.knockback(horizontal, -dx, -dz);
            // A vertical of zero skips the extra push and leaves hurtMarked untouched.
            if (vertical != 0.0) {
                // knockback only moves things horizontally.
                target.push(0.0, vertical, 0.0);
                target.hurtMarked = true;
            }
        }
    }
}
