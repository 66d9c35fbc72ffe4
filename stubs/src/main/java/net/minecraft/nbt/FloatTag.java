// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) {
        this.data = data;
    }

    /**
     * Always a new tag; the game reuses one shared tag for zero.
     */
    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "f";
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
