// Stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.CommandExceptionType.
package com.mojang.brigadier.exceptions;

/** The kind of a {@link CommandSyntaxException}. */
public interface CommandExceptionType {
}
