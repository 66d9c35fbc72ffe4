// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.api.spell.fx.Sound.
package net.spell_engine.api.spell.fx;

import java.util.Random;

import javax.annotation.Nullable;

/** A sound cue of a spell: sound event id, volume, pitch and pitch randomness. */
public class Sound {
    private static final Random RANDOM = new Random();

    @Nullable
    public String id;
    public float volume = 1.0F;
    public float pitch = 1.0F;
    public float randomness;

    @Nullable
    public String id() {
        return id;
    }

    public float volume() {
        return volume;
    }

    /** The pitch moved by up to {@code randomness} either way. */
    public float randomizedPitch() {
        return pitch + randomness * (RANDOM.nextFloat() * 2.0F - 1.0F);
    }
}
