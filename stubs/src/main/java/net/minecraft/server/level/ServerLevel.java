// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel.
// The game's constructor takes the save, the level data and the world generator; the stand-in Level
// is a flat world, so this one needs only its server, its dimension and its seed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import host.Output;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A level on the server side: it belongs to a server and knows the players in it. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** The server's simulation distance in chunks (server.properties default). */
    public static final int SIMULATION_DISTANCE = 10;
    /** Particles reach the players within this many blocks, as in the game. */
    private static final double PARTICLE_RANGE = 32.0;

    private final MinecraftServer server;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;
    private int particleTick = -1;
    private final Set<ParticleType<?>> particlesShown = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, server.registryAccess(), false, seed);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public List<ServerPlayer> players() {
        // The game keeps a live list of the level's players; here a new list is built from the
        // entities on each call, so changing it affects nothing.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Sends {@code count} particles around the position to the players in this level within 32
     * blocks; answers how many players they were sent to. There are no clients here, so nothing is drawn:
     * the first call of each particle type in a tick prints a line instead.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double posX, double posY, double posZ, int particleCount,
            double xOffset, double yOffset, double zOffset, double speed) {
        if (particleTick != server.getTickCount()) {
            particleTick = server.getTickCount();
            particlesShown.clear();
        }
        if (particlesShown.add(type.getType())) {
            Output.line(String.format(Locale.ROOT, "[particles] %s x %d at %.1f %.1f %.1f",
                    BuiltInRegistries.PARTICLE_TYPE.getKey(type.getType()), particleCount, posX, posY, posZ));
        }
        int sent = 0;
        for (ServerPlayer player : players()) {
            BlockPos pos = player.blockPosition();
            double dx = pos.getX() + 0.5 - posX;
            double dy = pos.getY() + 0.5 - posY;
            double dz = pos.getZ() + 0.5 - posZ;
            if (dx * dx + dy * dy + dz * dz < PARTICLE_RANGE * PARTICLE_RANGE) {
                sent++;
            }
        }
        return sent;
    }

    /** One tick of this level: its time, then every entity (the despawn check first, as in the game). */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.checkDespawn();
            }
            // Every non-riding entity ticks here whatever its distance from players; the game
            // ticks only those in entity-ticking range.
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        // Unlike the game, the entity's passengers are not ticked after it.
        entity.tick();
    }

    /** Adds the entity and prints the host's spawn line (dropped items print their own drop line). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (added && !(entity instanceof ItemEntity)) {
            Output.line(String.format(Locale.ROOT, "[spawn] %s at %.1f %.1f %.1f", Output.name(entity),
                    entity.getX(), entity.getY(), entity.getZ()));
        }
        return added;
    }

    /** Adds the entity (the stand-in entities carry no passengers). */
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
    }

    /** Whether entities at {@code pos} tick: its chunk is within the simulation distance of a player's chunk. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        // Only player distance counts here; in the game, chunk tickets also keep forced chunks and
        // the spawn chunks ticking.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (ServerPlayer player : players()) {
            BlockPos at = player.blockPosition();
            if (Math.max(Math.abs((at.getX() >> 4) - chunkX), Math.abs((at.getZ() >> 4) - chunkZ)) <= SIMULATION_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // Unlike the game, this does not update the level data, move the spawn chunk ticket or
        // tell the players.
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }
}
