package com.selberio.renegades.entity;

import com.selberio.renegades.magic.MagicSchool;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * The three elemental wizard variants, each tied to a magic school and a robe color.
 */
public enum ElementalVariant {
    AQUA(MagicSchool.WATER, 0x2F6FB8), // deep water blue
    TERRA(MagicSchool.EARTH, 0x7A5A32), // earthen brown
    WIND(MagicSchool.AIR, 0xB9E3DA); // pale mist

    private final MagicSchool school;
    private final int robeColor;

    ElementalVariant(MagicSchool school, int robeColor) {
        this.school = school;
        this.robeColor = robeColor;
    }

    public MagicSchool school() {
        return school;
    }

    /** RGB tint applied to the dyeable robe pieces. */
    public int robeColor() {
        return robeColor;
    }

    /** The pool/display id: lowercase of the enum name ("aqua", "terra", "wind"). */
    public String id() {
        // This id is written to save data, so renaming a constant breaks existing saves.
        return name().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static ElementalVariant byId(@Nullable String id) {
        if (id == null) {
            return null;
        }
        for (ElementalVariant variant : values()) {
            // Matching ignores case. An unknown id returns null, and the caller has to handle
            // that.
            if (variant.id().equals(id.toLowerCase(Locale.ROOT))) {
                return variant;
            }
        }
        return null;
    }

    public static ElementalVariant random(RandomSource random) {
        // Each of the three variants has an equal chance.
        return values()[random.nextInt(values().length)];
    }
}
