// Stand-in for Minecraft 1.21.1's net.minecraft.server.Bootstrap.
package net.minecraft.server;

import java.util.Objects;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.level.block.Blocks;

/**
 * Loads the classes that hold the vanilla registry entries, so that every built-in registry is
 * filled before anything looks an entry up by name (as the game's bootstrap does at start-up).
 */
public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        // Unlike the game's bootstrap, this only initializes the listed classes: it does not
        // freeze the built-in registries or wrap standard output.
        isBootstrapped = true;
        // Reading one constant of each class runs its static initializer, which registers all of them.
        Objects.requireNonNull(SoundEvents.ARROW_HIT);
        Objects.requireNonNull(ParticleTypes.FLAME);
        Objects.requireNonNull(DataComponents.DAMAGE);
        Objects.requireNonNull(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP);
        Objects.requireNonNull(Blocks.COARSE_DIRT);
        Objects.requireNonNull(Items.IRON_SWORD);
        Objects.requireNonNull(MobEffects.POISON);
        Objects.requireNonNull(Attributes.MAX_HEALTH);
    }
}
