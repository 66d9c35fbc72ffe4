// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer.
// The game's server is abstract (DedicatedServer, IntegratedServer) and builds its own levels; here the
// host constructs it with its settings and adds the levels it made.
package net.minecraft.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

public class MinecraftServer {
    private final RegistryAccess.Frozen registryAccess;
    private final boolean dedicatedServer;
    private final boolean spawnMonsters;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private boolean flightAllowed;
    private int tickCount;

    /**
     * @param registryAccess the registries of the worlds (the data-driven ones included)
     * @param dedicatedServer true for a dedicated server, false for a single-player one
     * @param spawnMonsters the dedicated server's {@code spawn-monsters} property
     */
    public MinecraftServer(RegistryAccess.Frozen registryAccess, boolean dedicatedServer, boolean spawnMonsters) {
        this.registryAccess = registryAccess;
        this.dedicatedServer = dedicatedServer;
        this.spawnMonsters = spawnMonsters;
        this.playerList = new PlayerList(this);
    }

    /** Host hook: adds a level the host has made (the game creates its levels itself). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public boolean isDedicatedServer() {
        return dedicatedServer;
    }

    public boolean isFlightAllowed() {
        return flightAllowed;
    }

    public void setFlightAllowed(boolean flightAllowed) {
        this.flightAllowed = flightAllowed;
    }

    /**
     * The game's base server always answers true and only a dedicated server reads the property;
     * here the constructor's value is answered for single-player too.
     */
    public boolean isSpawningMonsters() {
        return spawnMonsters;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick, as the game runs it (the host calls it only when told to step). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        EventHooks.fireServerTickPre(hasTimeLeft, this);
        tickCount++;
        tickChildren(hasTimeLeft);
        EventHooks.fireServerTickPost(hasTimeLeft, this);
    }

    /** Ticks every level between its LevelTickEvent.Pre and Post. */
    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) {
            EventHooks.fireLevelTickPre(level, hasTimeLeft);
            level.tick(hasTimeLeft);
            EventHooks.fireLevelTickPost(level, hasTimeLeft);
        }
    }
}
