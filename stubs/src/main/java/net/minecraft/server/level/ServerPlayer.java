// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer (game mode kept as a plain GameType).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import host.Output;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    /**
     * Only the stored mode changes here, whereas the game's ServerPlayer also updates the player's
     * abilities and tells the client about the new mode.
     */
    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    public GameType getGameMode() {
        return this.gameMode;
    }

    @Override
    public boolean isSpectator() {
        return this.gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return this.gameMode == GameType.CREATIVE;
    }

    /** What the client would show: printed as one line for the host's output. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Output.line("[message to " + this.getName().getString() + (overlay ? ", action bar" : "") + "] "
                + message.getString());
    }

    public void sendSystemMessage(Component message) {
        this.sendSystemMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        this.sendSystemMessage(message, actionBar);
    }
}
