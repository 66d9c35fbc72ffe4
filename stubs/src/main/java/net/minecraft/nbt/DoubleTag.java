// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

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
        return (float) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DoubleTag tag && Double.compare(data, tag.data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }
}
