// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

/**
 * Inherited getAsLong truncates -1.5 to -1; the game's floors to -2.
 */
public class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "d";
    }

    @Override
    public int getAsInt() {
        return Mth.floor(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
