// Stand-in for Mojang's brigadier com.mojang.brigadier.Message.
package com.mojang.brigadier;

/** A text that a command error carries. */
public interface Message {
    String getString();
}
