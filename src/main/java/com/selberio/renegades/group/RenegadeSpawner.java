package com.selberio.renegades.group;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.compat.minecolonies.MineColoniesCompat;
import com.selberio.renegades.config.RenegadesConfig;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The spawn timer: every config interval each player is checked individually - at a random
 * distance in a random direction the game looks for a free, sufficiently solid spot under or
 * above ground. From there the position picks the spawn group.
 */
public final class RenegadeSpawner
{
    private static final int POSITION_ATTEMPTS = 10;
    private static final int UNDERGROUND_RANGE = 32;

    private RenegadeSpawner()
    {
    }

    public static void onServerTick(final ServerTickEvent.Post event)
    {
        final MinecraftServer server = event.getServer();
        // This converts seconds to ticks at 20 ticks per second. The interval must be at least 1,
        // since floorMod by zero throws.
        final int interval = RenegadesConfig.SPAWN_INTERVAL_SECONDS.get() * 20;
        final int tick = server.getTickCount();
        for (final ServerPlayer player : server.getPlayerList().getPlayers())
        {
            // Stagger the checks across the interval by player UUID.
            if (Math.floorMod(tick + player.getUUID().hashCode(), interval) == 0)
            {
                attempt(player);
            }
        }
    }

    private static void attempt(final ServerPlayer player)
    {
        final ServerLevel level = player.serverLevel();
        // Spectators never trigger a spawn, and the peaceful, doMobSpawning and monster spawning
        // switches are honoured.
        if (player.isSpectator()
            || level.getDifficulty() == Difficulty.PEACEFUL
            || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
            || !level.getServer().isSpawningMonsters())
        {
            return;
        }
        final RandomSource random = level.getRandom();
        // nextDouble lies in [0, 1), so a chance of 1.0 always passes and 0.0 never does.
        if (random.nextDouble() >= RenegadesConfig.SPAWN_CHANCE.get())
        {
            SpawnStats.recordAttempt(SpawnStats.Result.FAILED_CHANCE);
            return;
        }
        // Early global limit check - avoids unnecessary spawn position searches when the cap
        // is already reached.
        if (RenegadeGroups.remainingCapacity(level, player.position()) <= 0)
        {
            SpawnStats.recordAttempt(SpawnStats.Result.CAPPED);
            return;
        }
        boolean anyBiomeAllowed = false;
        boolean anyBiomeRejected = false;
        boolean anyInColony = false;
        // Several candidate positions are tried - different biome restrictions may apply in
        // different areas.
        for (int i = 0; i < POSITION_ATTEMPTS; i++)
        {
            final BlockPos pos = findCandidate(level, player, random);
            if (pos == null)
            {
                continue;
            }
            // No natural spawns inside a MineColonies colony.
            if (MineColoniesCompat.blocksNaturalSpawn(level, pos))
            {
                anyInColony = true;
                continue;
            }
            final SpawnGroupTemplate template = SpawnGroups.pickForPosition(level, pos, random);
            if (template == null)
            {
                anyBiomeRejected = true;
                continue;
            }
            anyBiomeAllowed = true;
            // A failed placement sets no flag and ends up counted as NO_POSITION.
            if (!fitsType(level, template.leader(), pos, random))
            {
                continue;
            }
            // Check the limit again around the chosen position itself.
            if (RenegadeGroups.remainingCapacity(level, Vec3.atBottomCenterOf(pos)) <= 0)
            {
                SpawnStats.recordAttempt(SpawnStats.Result.CAPPED);
                return;
            }
            // If the leader is vetoed or cancelled, the next candidate is tried.
            if (spawnLeader(level, template.leader(), pos, random))
            {
                SpawnStats.recordAttempt(SpawnStats.Result.SPAWNED);
                Renegades.LOGGER.debug("Spawn timer: {} at {} near {}",
                    template.leader().getDescriptionId(), pos, player.getName().getString());
                return;
            }
        }
        // Record the most specific reason why nothing spawned - otherwise "no position found"
        // covers all unspecific fails.
        SpawnStats.recordAttempt(anyInColony ? SpawnStats.Result.IN_COLONY
            : anyBiomeRejected && !anyBiomeAllowed ? SpawnStats.Result.NO_BIOME
            : SpawnStats.Result.NO_POSITION);
    }

    /** A random candidate position around the player: on the surface or in a cave under it. */
    @Nullable
    private static BlockPos findCandidate(final ServerLevel level, final ServerPlayer player, final RandomSource random)
    {
        final int minDistance = RenegadesConfig.MIN_DISTANCE.get();
        // A maximum below the minimum is clamped, giving a fixed distance of MIN_DISTANCE.
        final int maxDistance = Math.max(minDistance, RenegadesConfig.MAX_DISTANCE.get());
        final double angle = random.nextDouble() * Math.PI * 2.0D;
        // The distance is uniform in [min, max), along a random direction around the player.
        final double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);
        final int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
        final int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);

        // Only columns in entity-ticking chunks are used.
        if (!level.isPositionEntityTicking(new BlockPos(x, player.getBlockY(), z)))
        {
            return null;
        }

        // On dimensions with a ceiling (e.g. the Nether) everything is cave.
        final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // && binds tighter than ||. Without a ceiling, underground is a coin flip, and only if the
        // config allows it.
        final boolean underground = level.dimensionType().hasCeiling()
            || RenegadesConfig.ALLOW_UNDERGROUND.get() && random.nextBoolean();

        if (!underground)
        {
            final BlockPos pos = new BlockPos(x, surfaceY, z);
            return isFreeSpot(level, pos) ? pos : null;
        }

        // Below the surface: a random y near the player height, searched downwards. This also
        // finds caves lying above the player's head - those are fine, renegades may spawn
        // anywhere underground.
        final int low = Math.max(level.getMinBuildHeight() + 1, player.getBlockY() - UNDERGROUND_RANGE);
        final int high = Math.min(surfaceY - 1, player.getBlockY() + UNDERGROUND_RANGE);
        // This happens when the surface lies far below the player or the player is near the bottom
        // of the world.
        if (low > high)
        {
            return null;
        }
        // Only heights from the random start downwards are scanned in this column.
        final int start = low + random.nextInt(high - low + 1);
        for (int y = start; y >= low; y--)
        {
            final BlockPos pos = new BlockPos(x, y, z);
            if (isFreeSpot(level, pos))
            {
                return pos;
            }
        }
        return null;
    }

    /** Solid ground underfoot plus two free air spaces for the entity. */
    private static boolean isFreeSpot(final ServerLevel level, final BlockPos pos)
    {
        final BlockPos below = pos.below();
        // This needs a sturdy top face below and two blocks without collision or fluid, so nothing
        // spawns inside water or lava.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
            && isEmpty(level, pos)
            && isEmpty(level, pos.above());
    }

    private static boolean isEmpty(final ServerLevel level, final BlockPos pos)
    {
        final BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    private static boolean fitsType(final ServerLevel level, final EntityType<?> entityType, final BlockPos pos, final RandomSource random)
    {
        return SpawnPlacements.isSpawnPositionOk(entityType, level, pos)
            && SpawnPlacements.checkSpawnRules(entityType, level, MobSpawnType.NATURAL, pos, random)
            && level.noCollision(entityType.getSpawnAABB(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D));
    }

    private static boolean spawnLeader(final ServerLevel level, final EntityType<?> entityType, final BlockPos pos, final RandomSource random)
    {
        // Unlike members, the leader also runs through checkSpawnPosition before being finalized.
        final Entity entity = entityType.create(level);
        if (entity instanceof Mob mob)
        {
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // The mob may veto its position via the spawn position check.
            if (!EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL))
            {
                mob.discard();
                return false;
            }
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            // If the leader's spawn was cancelled, nothing is spawned.
            if (mob.isSpawnCancelled())
            {
                mob.discard();
                return false;
            }
            // Passengers are added along with the mob.
            level.addFreshEntityWithPassengers(mob);
            return true;
        }
        // A leader type that is not a Mob spawns nothing, and the next candidate is tried.
        if (entity != null)
        {
            entity.discard();
        }
        return false;
    }
}
