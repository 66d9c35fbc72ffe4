// Stand-in for Spell Power (1.21.1)'s net.spell_power.api.SpellPower.
package net.spell_power.api;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

/** An entity's spell power in a school, and how vulnerable an entity is to a school. */
public final class SpellPower {
    private static final Random RANDOM = new Random();
    /** Effects that make their bearer vulnerable, by effect id; each effect level applies once. */
    private static final Map<Holder<MobEffect>, Vulnerability> VULNERABILITY_EFFECTS = new ConcurrentHashMap<>();

    private SpellPower() {
    }

    /** The power, critical chance and critical damage the entity's attributes give in the school. */
    public static Result getSpellPower(SpellSchool school, LivingEntity entity) {
        AttributeMap attributes = entity.getAttributes();
        for (Holder<Attribute> attribute : List.of(school.attribute, school.criticalChance, school.criticalDamage)) {
            if (!attributes.hasAttribute(attribute)) {
                throw new IllegalArgumentException(entity + " has no attribute " + attribute.getRegisteredName()
                        + " for spell school " + school.id);
            }
        }
        return new Result(school, entity.getAttributeValue(school.attribute),
                entity.getAttributeValue(school.criticalChance), entity.getAttributeValue(school.criticalDamage));
    }

    /** Host hook: makes an effect raise its bearer's vulnerability to spells, per effect level. */
    public static void registerVulnerabilityEffect(Holder<MobEffect> effect, Vulnerability vulnerability) {
        VULNERABILITY_EFFECTS.put(effect, vulnerability);
    }

    /** The combined vulnerability from the target's active effects. */
    public static Vulnerability getVulnerability(LivingEntity target, SpellSchool school) {
        Vulnerability total = Vulnerability.NONE;
        for (MobEffectInstance instance : target.getActiveEffects()) {
            Vulnerability vulnerability = VULNERABILITY_EFFECTS.get(instance.getEffect());
            for (int level = 0; vulnerability != null && level <= instance.getAmplifier(); level++) {
                total = total.add(vulnerability);
            }
        }
        return total;
    }

    /** Multiplier for the base value, and bonuses to critical chance and critical damage. */
    public record Vulnerability(float powerBaseMultiplier, float criticalChanceBonus, float criticalDamageBonus) {
        public static final Vulnerability NONE = new Vulnerability(1.0F, 0.0F, 0.0F);

        Vulnerability add(Vulnerability other) {
            return new Vulnerability(powerBaseMultiplier * other.powerBaseMultiplier,
                    criticalChanceBonus + other.criticalChanceBonus, criticalDamageBonus + other.criticalDamageBonus);
        }
    }

    /** A spell power value with its critical chance (0..1) and critical damage multiplier. */
    public record Result(SpellSchool school, double baseValue, double criticalChance, double criticalDamage) {
        /** The base value, multiplied by the critical damage when the critical roll hits. */
        public double randomValue() {
            return randomValue(Vulnerability.NONE);
        }

        public double randomValue(Vulnerability vulnerability) {
            double value = baseValue * vulnerability.powerBaseMultiplier();
            if (RANDOM.nextDouble() < criticalChance + vulnerability.criticalChanceBonus()) {
                value *= criticalDamage + vulnerability.criticalDamageBonus();
            }
            return value;
        }
    }
}
