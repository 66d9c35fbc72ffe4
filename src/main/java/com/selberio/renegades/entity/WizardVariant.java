package com.selberio.renegades.entity;

import com.selberio.renegades.magic.MagicSchool;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * The three wizard flavors: fire mages, frost mages and arcane mages. Each variant fixes a
 * single {@link MagicSchool}, the tint of the dyed robes and a speed factor for the projectiles
 * the variant fires.
 *
 * <p>Variants are chosen at random per entity and persisted by {@link #id()}.
 */
public enum WizardVariant {
    /** Fire school; red robes. */
    FIRE(MagicSchool.FIRE, 0x00B02E26, 1.0),
    /** Frost school; light-blue robes. */
    FROST(MagicSchool.FROST, 0x003AB3DA, 1.0),
    /** Arcane school; faster projectiles; purple robes. */
    ARCANE(MagicSchool.ARCANE, 0x008932B8, 1.25);

    private final MagicSchool school;
    private final int robeColor;
    /**
     * ARCANE's 1.25 makes its projectiles a quarter faster than those of fire or frost, which use
     * 1.0.
     */
    private final double projectileSpeedFactor;

    WizardVariant(MagicSchool school, int robeColor, double projectileSpeedFactor) {
        this.school = school;
        this.robeColor = robeColor;
        this.projectileSpeedFactor = projectileSpeedFactor;
    }

    public MagicSchool school() {
        return school;
    }

    /** 0x00RRGGBB color applied to the dyeable armor. */
    public int robeColor() {
        return robeColor;
    }

    /** Speed factor for projectiles fired by this variant. */
    public double projectileSpeedFactor() {
        return projectileSpeedFactor;
    }

    /**
     * The lower-cased constant name is the saved id. Renaming a constant stops old saved ids from
     * matching, so those wizards get a new random variant.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static @Nullable WizardVariant byId(@Nullable String id) {
        if (id == null) {
            return null;
        }
        for (WizardVariant variant : values()) {
            // Matching ignores case, so "FIRE", "Fire" and "fire" all select FIRE.
            if (variant.id().equals(id.toLowerCase(Locale.ROOT))) {
                return variant;
            }
        }
        return null;
    }

    /** Uniform pick across the three variants. */
    public static WizardVariant random(RandomSource random) {
        // Each constant has a 1/values().length chance, a third with three variants. Adding a
        // constant adds it to the pool.
        return values()[random.nextInt(values().length)];
    }
}
