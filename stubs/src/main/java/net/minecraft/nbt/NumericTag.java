// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag: every number reading narrows the tag's own number,
// as the game's tags do (a float or double tag is floored to an int).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return (short) getAsInt();
    }

    public byte getAsByte() {
        return (byte) getAsInt();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    /**
     * Compares boxed numbers, so NaN tags are equal and 0.0 differs from -0.0, unlike the game's
     * == on the data.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other != null && other.getClass() == getClass()
                && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
