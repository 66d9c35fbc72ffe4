/*
 * Enumerates the spell schools, each with a lowercase name used to build resource ids, an RGB
 * colour packed as 0xRRGGBB, and a magical flag. The name becomes the path of both the Spell Power
 * school id and the mod's damage type key. The colour drives dust particles, and particle() maps
 * each constant to a vanilla particle.
 */
package com.selberio.renegades.magic;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;

/**
 * What a spell is made of: its name, colour, particles and damage type.
 *
 * <p>The two physical schools are not magic and have no magic damage type.
 */
public enum MagicSchool {
    /**
     * Ten schools are magical; the last two are physical, and calling damageType on them throws.
     */
    GENERIC("generic", 0xFFFFFF, true),
    ARCANE("arcane", 0xFF66FF, true),
    FIRE("fire", 0xFF3300, true),
    FROST("frost", 0xCCFFFF, true),
    HEALING("healing", 0x66FF66, true),
    LIGHTNING("lightning", 0xFFFF66, true),
    SOUL("soul", 0x2DD4DA, true),
    WATER("water", 0x3D8FE0, true),
    EARTH("earth", 0x8A6A3C, true),
    AIR("air", 0xD8F3EE, true),
    PHYSICAL_MELEE("physical_melee", 0xB3B3B3, false),
    PHYSICAL_RANGED("physical_ranged", 0x805D4D, false);

    /**
     * This single damage type key sits in the renegades namespace and is shared by all schools,
     * unlike damageType, which builds a key per school.
     */
    public static final ResourceKey<DamageType> SPELL_PROJECTILE_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("renegades", "spell_projectile"));

    private final String name;
    private final int color;
    private final boolean magical;

    MagicSchool(String name, int color, boolean magical) {
        this.name = name;
        this.color = color;
        this.magical = magical;
    }

    public String schoolName() {
        return name;
    }

    public int color() {
        return color;
    }

    public boolean isMagical() {
        return magical;
    }

    /** The Spell Power school id for this school. */
    public ResourceLocation spellPowerId() {
        // For FIRE this gives spell_power:fire, because the lowercase name is the path.
        return ResourceLocation.fromNamespaceAndPath("spell_power", name);
    }

    /** Physical schools have no magic damage type. */
    public ResourceKey<DamageType> damageType() {
        if (!magical) {
            throw new IllegalStateException(this + " is physical and has no magic damage type");
        }
        // For FIRE this yields the key renegades:fire in the damage type registry.
        return ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("renegades", name));
    }

    public ParticleOptions dust(float scale) {
        // Splits the packed colour into 0..1 channels: FIRE's 0xFF3300 gives red 255/255 = 1.0,
        // green 0x33 = 51/255 = 0.2, blue 0.
        return new DustParticleOptions(new Vector3f(
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f), scale);
    }

    /** The particle a school swirls with by default. */
    public ParticleOptions particle() {
        // The switch expression must cover every constant, so adding a school without a case here
        // fails to compile.
        return switch (this) {
            case GENERIC -> ParticleTypes.ENCHANT;
            case ARCANE -> ParticleTypes.WITCH;
            case FIRE -> ParticleTypes.FLAME;
            case FROST -> ParticleTypes.SNOWFLAKE;
            case HEALING -> ParticleTypes.HAPPY_VILLAGER;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case SOUL -> ParticleTypes.SOUL_FIRE_FLAME;
            case WATER -> ParticleTypes.SPLASH;
            // EARTH builds a new block particle option on each call instead of returning a shared
            // constant.
            case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COARSE_DIRT.defaultBlockState());
            case AIR -> ParticleTypes.CLOUD;
            case PHYSICAL_MELEE, PHYSICAL_RANGED -> ParticleTypes.CRIT;
        };
    }
}
