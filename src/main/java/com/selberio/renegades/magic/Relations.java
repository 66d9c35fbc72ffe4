package com.selberio.renegades.magic;

import com.selberio.renegades.entity.RenegadeEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Who may an ability fall on? Both the harmful and the helpful side of that question are
 * answered here.
 */
public final class Relations {

    private Relations() {}

    /** Whether {@code caster} may damage or hinder {@code target}. */
    public static boolean canHarm(LivingEntity caster, Entity target) {
        // A renegade caster skips every check below, including self, dead, spectator and creative
        // targets, and decides through its own canHarm.
        if (caster instanceof RenegadeEntity renegadeCaster) return renegadeCaster.canHarm(target);
        // Anything that is not a living entity can never be harmed from this path.
        if (!(target instanceof LivingEntity living) || target == caster
            || !living.isAlive() || target.isSpectator()) return false;
        if (target instanceof Player player && player.isCreative()) return false;
        // No ally-on-ally fire.
        if (caster.isAlliedTo(target)) return false;
        // An owned entity does not harm its owner.
        return !(caster instanceof TraceableEntity owned
            && owned.getOwner() == target);
    }

    /** Whether {@code caster} may heal, bless or otherwise aid {@code target}. */
    public static boolean canHelp(LivingEntity caster, Entity target) {
        // Unlike canHarm, spectators and creative players are not excluded here, and the caster
        // may always help itself.
        if (!(target instanceof LivingEntity living) || !living.isAlive()) return false;
        if (target == caster || caster.isAlliedTo(target)) return true;
        // A renegade helps its own kind, unless that one is targeting it.
        return caster instanceof RenegadeEntity
            && target instanceof RenegadeEntity other && other.getTarget() != caster;
    }
}
