// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DynamicOps (only what ConditionalOps needs).
package com.mojang.serialization;

/** A format of serialized data ({@code T} is its value type, e.g. JsonElement for JSON). */
public interface DynamicOps<T> {
    /** The format's empty value. */
    T empty();
}
