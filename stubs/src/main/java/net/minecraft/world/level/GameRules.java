// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.GameRules (the boolean rules the mod and the host read).
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<GameRules.Key<?>, Boolean> DEFAULTS = new LinkedHashMap<>();
    public static final GameRules.Key<GameRules.BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", true);
    public static final GameRules.Key<GameRules.BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", true);
    public static final GameRules.Key<GameRules.BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", true);
    public static final GameRules.Key<GameRules.BooleanValue> RULE_DOMOBLOOT = register("doMobLoot", true);

    private final Map<GameRules.Key<?>, GameRules.BooleanValue> rules = new LinkedHashMap<>();

    public GameRules() {
        DEFAULTS.forEach((key, value) -> rules.put(key, new GameRules.BooleanValue(value)));
    }

    private static GameRules.Key<GameRules.BooleanValue> register(String name, boolean defaultValue) {
        GameRules.Key<GameRules.BooleanValue> key = new GameRules.Key<>(name);
        DEFAULTS.put(key, defaultValue);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends GameRules.Value<T>> T getRule(GameRules.Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(GameRules.Key<GameRules.BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends GameRules.Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends GameRules.Value<T>> {
        public abstract String serialize();
    }

    public static class BooleanValue extends GameRules.Value<GameRules.BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored here; the game's set also runs the rule's change callback
         * when a server is given.
         */
        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }
}
