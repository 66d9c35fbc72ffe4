package com.selberio.renegades.magic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * A magic ability as data: one {@link Delivery} carrying a composition of {@link Impact}s to an
 * eligible target set.
 *
 * <p>A harmful spell reaches enemies and a helpful spell allies. {@link #allyImpacts} opts a spec into
 * also applying effects to allies caught in an area.
 */
public record AbilitySpec(
        ResourceLocation id,
        MagicSchool school,
        AbilitySpec.Intent intent,
        Delivery delivery,
        List<Impact> impacts,
        List<Impact> allyImpacts,
        AbilitySpec.Presentation presentation
) {
    public AbilitySpec {
        // Immutable copies keep the record unchanged by later edits to the caller's lists.
        // List.copyOf rejects null elements.
        impacts = List.copyOf(impacts);
        allyImpacts = List.copyOf(allyImpacts);
    }

    /** Who the effect reaches when delivered. */
    public enum Intent {
        /** Enemies only. */
        HARMFUL,
        /** Allies only. */
        HELPFUL
    }

    /** The spell's voice in the world: sounds and whether casting can be seen coming. Null sounds fall
     *  back to the school's set ({@link MagicSounds}); telegraph shows the spec's area rings on wind-up. */
    public record Presentation(
            @Nullable SoundEvent windupSound,
            @Nullable SoundEvent releaseSound,
            @Nullable SoundEvent impactSound,
            boolean telegraph,
            @Nullable MagicSchool look,
            @Nullable String visual
    ) {
        /**
         * The telegraph defaults to true here, matching the builder's default.
         */
        public static final Presentation DEFAULT =
                new Presentation(null, null, null, true, null, null);
    }

    /**
     * The school that dresses this spell: {@code look} when set, otherwise its own school.
     */
    public MagicSchool lookSchool() {
        // Only the dressing follows look; intent, impacts and relations stay with school.
        return presentation.look() != null ? presentation.look() : school;
    }

    public static Builder builder(ResourceLocation id, MagicSchool school) {
        return new Builder(id, school);
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final MagicSchool school;
        /**
         * By default a spec is harmful and delivered directly to a target entity.
         */
        private Intent intent = Intent.HARMFUL;
        private Delivery delivery = new Delivery.Direct();
        private final List<Impact> impacts = new ArrayList<>();
        private final List<Impact> allyImpacts = new ArrayList<>();
        private @Nullable SoundEvent windupSound;
        private @Nullable SoundEvent releaseSound;
        private @Nullable SoundEvent impactSound;
        private boolean telegraph = true;
        private @Nullable MagicSchool look;
        private @Nullable String visual;

        private Builder(ResourceLocation id, MagicSchool school) {
            this.id = id;
            this.school = school;
        }

        public Builder helpful() {
            this.intent = Intent.HELPFUL;
            return this;
        }

        public Builder delivery(Delivery delivery) {
            this.delivery = delivery;
            return this;
        }

        public Builder impact(Impact impact) {
            this.impacts.add(impact);
            return this;
        }

        /** Adds {@code impact} only when {@code condition} holds. */
        public Builder impactIf(boolean condition, Impact impact) {
            // This allows conditional chaining without breaking the builder call chain.
            return condition ? impact(impact) : this;
        }

        /** An effect that also lands on allies caught in an area ({@link AbilityExecutor#applyArea}). */
        public Builder allyImpact(Impact impact) {
            this.allyImpacts.add(impact);
            return this;
        }

        /** Heals allies caught in an area at {@code coefficient}. */
        public Builder healAllies(float coefficient) {
            // This goes to allyImpacts, which only applyArea uses, so it has no effect on other
            // deliveries.
            return allyImpact(new Impact.Heal(coefficient));
        }

        /** Shorthand for an {@code Impact.Damage.of(coefficient)} impact. */
        public Builder damage(float coefficient) {
            return impact(Impact.Damage.of(coefficient));
        }

        /**
         * A null argument clears that override, so the school's default sound is used.
         */
        public Builder sounds(@Nullable SoundEvent windup, @Nullable SoundEvent release, @Nullable SoundEvent impact) {
            this.windupSound = windup;
            this.releaseSound = release;
            this.impactSound = impact;
            return this;
        }

        /** Dress in another school's look ({@link AbilitySpec#lookSchool}) without changing what lands. */
        public Builder looksLike(MagicSchool look) {
            this.look = look;
            return this;
        }

        /** Suppresses the spec's telegraph rings on wind-up. */
        public Builder noTelegraph() {
            this.telegraph = false;
            return this;
        }

        /** The key a caster's spell visual is resolved by. */
        public Builder visual(String visualKey) {
            this.visual = visualKey;
            return this;
        }

        /**
         * The constructor copies the lists, so build can be called again and later builder changes
         * don't alter specs already built.
         */
        public AbilitySpec build() {
            var presentation = new Presentation(windupSound, releaseSound, impactSound, telegraph, look, visual);
            return new AbilitySpec(id, school, intent, delivery, impacts, allyImpacts, presentation);
        }
    }
}
