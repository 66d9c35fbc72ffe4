/*
 * Holds an inclusive integer range whose ends may be null, meaning open, and tests double values
 * against it.
 */
package com.selberio.renegades.equipment;

import javax.annotation.Nullable;

/**
 * An inclusive numeric range; either bound may be open ({@code null}).
 */
public record IntBounds(@Nullable Integer min, @Nullable Integer max) {

    public static final IntBounds ANY = new IntBounds(null, null);

    public boolean isAny() {
        return min == null && max == null;
    }

    public boolean test(double value) {
        // Example: min 3, max null accepts 3.0 and 500, rejects 2.9.
        return (min == null || value >= min) && (max == null || value <= max);
    }

    @Override
    public String toString() {
        return (min == null ? "" : min) + ".." + (max == null ? "" : max);
    }
}
