// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) {
        this.data = data;
    }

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
    public long getAsLong() {
        return (long) data;
    }

    @Override
    public int getAsInt() {
        return Mth.floor(data);
    }

    @Override
    public short getAsShort() {
        return (short) (Mth.floor(data) & 0xFFFF);
    }

    @Override
    public byte getAsByte() {
        return (byte) (Mth.floor(data) & 0xFF);
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof FloatTag tag && Float.compare(data, tag.data) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }
}
