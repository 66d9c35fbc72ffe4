// Stand-in for Minecraft 1.21.1's net.minecraft.world.Difficulty.
package net.minecraft.world;

import javax.annotation.Nullable;

public enum Difficulty {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public static Difficulty byId(int id) {
        return values()[Math.floorMod(id, values().length)];
    }

    @Nullable
    public static Difficulty byName(String name) {
        for (Difficulty difficulty : values()) {
            if (difficulty.key.equals(name)) {
                return difficulty;
            }
        }
        return null;
    }
}
