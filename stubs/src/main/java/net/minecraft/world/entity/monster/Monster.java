// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Monster.
package net.minecraft.world.entity.monster;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // The overworld's light-dependent value f / (4 - 3f), less 0.5, as the game's path cost.
        float light = level.getMaxLocalRawBrightness(pos) / 15.0F;
        return 0.5F - light / (4.0F - 3.0F * light);
    }

    /**
     * Overworld rules: sky light must lose a roll against 32, no block light, and the raw
     * brightness must be at most a roll of 0 to 7.
     */
    public static boolean isDarkEnoughToSpawn(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        if (level.getBrightness(LightLayer.SKY, pos) > random.nextInt(32)) {
            return false;
        }
        if (level.getBrightness(LightLayer.BLOCK, pos) > 0) {
            return false;
        }
        // While it is thundering, the game measures this brightness with a sky darkening of 10,
        // which lets monsters spawn during daytime storms; this stub ignores the weather.
        return level.getMaxLocalRawBrightness(pos) <= random.nextInt(8);
    }

    public static boolean checkMonsterSpawnRules(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                                 MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && (MobSpawnType.ignoresLightRequirements(spawnType) || isDarkEnoughToSpawn(level, pos, random))
                && checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    public static boolean checkAnyLightMonsterSpawnRules(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                                         MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (weapon.getItem() instanceof ProjectileWeaponItem projectileWeapon) {
            // The game takes the weapon's supported held projectiles (for a crossbow these also
            // include firework rockets) and passes the result through a NeoForge hook; this stub
            // uses the full supported set with no hook.
            Predicate<ItemStack> supported = projectileWeapon.getAllSupportedProjectiles();
            if (supported.test(this.getOffhandItem())) {
                return this.getOffhandItem();
            }
            if (supported.test(this.getMainHandItem())) {
                return this.getMainHandItem();
            }
            return new ItemStack(Items.ARROW);
        }
        return ItemStack.EMPTY;
    }
}
