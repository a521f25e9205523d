// Stand-in for Mojang's com.mojang.brigadier.builder.ArgumentBuilder (plain, for building and running the mod here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    protected abstract CommandNode<S> createNode();

    /**
     * Brigadier also passes redirect, modifier and fork into the node; here only command,
     * requirement and children are set.
     */
    public CommandNode<S> build() {
        CommandNode<S> node = createNode();
        node.setCommand(command);
        node.setRequirement(requirement);
        arguments.forEach(node::addChild);
        return node;
    }
}
