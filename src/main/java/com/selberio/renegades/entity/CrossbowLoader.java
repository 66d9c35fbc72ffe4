/*
 * Loads a crossbow for any LivingEntity. It calls the inherited protected static draw, which pulls
 * the shooter's projectile for that crossbow, then stores the drawn stacks as the crossbow's
 * charged projectiles.
 */
package com.selberio.renegades.entity;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.component.ChargedProjectiles;

/**
 * Exposes {@link ProjectileWeaponItem}'s protected {@code draw} so a shooter can load a crossbow
 * directly. It is never instantiated, so its shooting logic is inert.
 */
final class CrossbowLoader extends ProjectileWeaponItem {

    private CrossbowLoader() {
        super(new Item.Properties());
    }

    static boolean load(LivingEntity shooter, ItemStack crossbow) {
        List<ItemStack> projectiles =
                CrossbowLoader.draw(crossbow, shooter.getProjectile(crossbow), shooter);
        // An empty draw means nothing could be loaded, so the crossbow is left uncharged and false
        // is returned.
        if (projectiles.isEmpty()) {
            return false;
        }
        crossbow.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(projectiles));
        return true;
    }

    /**
     * These are stubs needed to extend the abstract base class; they take no part in load.
     */
    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return stack -> false;
    }

    @Override
    public int getDefaultProjectileRange() {
        return 0;
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index,
            float velocity, float inaccuracy, float angle, @Nullable LivingEntity target) {
    }
}
