package com.selberio.renegades.entity;

import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Keeps projectiles shot by renegades from hitting entities their shooter may not harm.
 */
public final class RenegadeProjectiles {

	private RenegadeProjectiles() {
	}

	public static void onProjectileImpact(ProjectileImpactEvent event) {
		// Only entity hits are cancelled, and only when the projectile's owner is a renegade that
		// may not harm the hit entity. Block hits and all other owners pass.
		if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
				|| !(event.getProjectile().getOwner() instanceof RenegadeEntity shooter)
				|| shooter.canHarm(hit.getEntity())) {
			return;
		}
		event.setCanceled(true);
	}
}
