package com.selberio.renegades.entity;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * The two variants a Bard can be. Each has a robe colour that is baked into the
 * bard's dyeable armor.
 */
public enum BardVariant {

    BATTLE(0xA8322D),
    GUARDIAN(0x3A7BC8);

    private final int robeColor;

    BardVariant(int robeColor) {
        this.robeColor = robeColor;
    }

    /** Robe tint for this variant. */
    public int robeColor() {
        return robeColor;
    }

    /** The lowercase id of this variant. */
    public String id() {
        // This id is what saves and equipment pools store. Renaming a constant changes its id.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The variant matching {@code id} (case-insensitive), or {@code null} for an absent/unknown id. */
    public static @Nullable BardVariant byId(@Nullable String id) {
        if (id == null) return null;
        // Locale.ROOT keeps case folding the same under every system locale.
        String wanted = id.toLowerCase(Locale.ROOT);
        for (BardVariant v : values()) {
            if (v.id().equals(wanted)) return v;
        }
        return null;
    }

    /** A uniformly-random variant. */
    public static BardVariant random(RandomSource random) {
        // Each constant has equal weight, so adding one shifts the odds evenly.
        return values()[random.nextInt(values().length)];
    }

}
