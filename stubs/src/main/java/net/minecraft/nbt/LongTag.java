// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "L";
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public int getAsInt() {
        return (int) (data & -1L);
    }

    @Override
    public short getAsShort() {
        return (short) ((int) (data & 0xFFFFL));
    }

    @Override
    public byte getAsByte() {
        return (byte) ((int) (data & 0xFFL));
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
        return this == other || other instanceof LongTag tag && Long.compare(data, tag.data) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }
}
