// Stand-in for Mojang's brigadier com.mojang.brigadier.ImmutableStringReader.
package com.mojang.brigadier;

/** The read-only view of a {@link StringReader} that an error takes its position from. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
