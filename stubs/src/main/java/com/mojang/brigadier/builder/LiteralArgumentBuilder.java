// Stand-in for Mojang's com.mojang.brigadier.builder.LiteralArgumentBuilder (plain, for building and running the mod here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    protected LiteralArgumentBuilder<S> getThis() { return this; }

    protected LiteralCommandNode<S> createNode() { return new LiteralCommandNode<>(literal); }

    public LiteralCommandNode<S> build() { return (LiteralCommandNode<S>) super.build(); }
}
