// Stand-in for Mojang's com.mojang.brigadier.tree.LiteralCommandNode (plain, for building and running the mod here).
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal) { super(literal, null); }

}
