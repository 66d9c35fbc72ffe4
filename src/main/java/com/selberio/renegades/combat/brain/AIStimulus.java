/*
 * Tracks what a renegade's brain reacts to: distance and sight to its current target, health
 * fraction, ticks since being hit, and a fading total of recent damage, which it turns into flags
 * against four thresholds set per brain. MobBrain calls update once per brain tick before it
 * evaluates its rules. onDamageTaken passes each hit to recordDamage between ticks, so the flags
 * show the last update plus any hits since then.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.entity.RenegadeEntity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** What a brain perceives, refreshed once a brain tick. */
public class AIStimulus {
    /** "Long ago": the start value of the time counters, so a mob never hit does not count as just hit. */
    private static final int NEVER = 1_000_000;
    /** Share of the recent damage that fades each tick. */
    private static final float DAMAGE_FADE = 0.05f;

    private final RenegadeEntity entity;
    private final float meleeThreshold;
    private final float engagementThreshold;
    private final float fleeThreshold;
    private final float damageExceededThreshold;

    /** Distance to the target, {@link Float#MAX_VALUE} without one. */
    public float targetDistance = Float.MAX_VALUE;
    public boolean lineOfSightToTarget;
    /** Ticks since the mob last took damage. */
    public int timeSinceLastHit = NEVER;
    /** Ticks since a player last hurt the mob. */
    public int timeSinceLastPlayerAttack = NEVER;
    /** Health as a fraction of the maximum. */
    public float ownHealthPct = 1.0f;
    /** The target is within the melee threshold. */
    public boolean inMeleeRange;
    /** The target is within the engagement threshold. */
    public boolean engaged;
    /** The target is beyond the flee threshold. */
    public boolean beyondFleeRange;
    /** The damage taken lately (fading by 5 % a tick) exceeds its threshold. */
    public boolean damageExceeded;
    /**
     * Fading damage total, multiplied by 0.95 on each update. A single 10-point hit reads 9.5,
     * 9.03, 8.57, 8.15 and then 7.74 on the next updates, so with the archer's threshold of 8 it
     * stays exceeded for four updates after the hit.
     */
    private float recentDamage;

    public AIStimulus(RenegadeEntity entity, float meleeThreshold, float engagementThreshold, float fleeThreshold,
                      float damageExceededThreshold) {
        this.entity = entity;
        this.meleeThreshold = meleeThreshold;
        this.engagementThreshold = engagementThreshold;
        this.fleeThreshold = fleeThreshold;
        this.damageExceededThreshold = damageExceededThreshold;
    }

    public void update() {
        LivingEntity target = entity.getTarget();
        targetDistance = target == null ? Float.MAX_VALUE : entity.distanceTo(target);
        lineOfSightToTarget = target != null && entity.hasLineOfSight(target);
        // The clamp stops the counters at NEVER, so a mob left alone for a long time never
        // overflows into negative ticks.
        timeSinceLastHit = Math.min(NEVER, timeSinceLastHit + 1);
        timeSinceLastPlayerAttack = Math.min(NEVER, timeSinceLastPlayerAttack + 1);
        // Dividing by at least 1 avoids a division by zero when max health is zero. A mob at 15 of
        // 30 health reads 0.5.
        ownHealthPct = entity.getHealth() / Math.max(1.0f, entity.getMaxHealth());
        recentDamage *= 1.0f - DAMAGE_FADE;
        inMeleeRange = targetDistance <= meleeThreshold;
        engaged = targetDistance <= engagementThreshold;
        // Without a target the distance is Float.MAX_VALUE, which is larger than any threshold.
        // The null check keeps this flag false then, while the melee and engagement flags come out
        // false on their own.
        beyondFleeRange = target != null && targetDistance > fleeThreshold;
        damageExceeded = recentDamage > damageExceededThreshold;
    }

    /** A hit that went through. */
    public void recordDamage(DamageSource source, float amount) {
        timeSinceLastHit = 0;
        if (source.getEntity() instanceof Player) {
            timeSinceLastPlayerAttack = 0;
        }
        recentDamage += amount;
        // Recomputed here so the flag shows the hit at once instead of waiting for the next
        // update.
        damageExceeded = recentDamage > damageExceededThreshold;
    }
}
