// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.RootCommandNode.
package com.mojang.brigadier.tree;

/** The nameless top of a dispatcher's tree; everyone may use it. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
