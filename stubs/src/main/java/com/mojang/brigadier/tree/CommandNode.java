// Stand-in for Mojang's com.mojang.brigadier.tree.CommandNode (plain, for building and running the mod here).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public ArgumentType<?> getType() { return type; }

    public Command<S> getCommand() { return command; }

    public void setCommand(Command<S> command) { this.command = command; }


    public void setRequirement(Predicate<S> requirement) { this.requirement = requirement; }

    public boolean canUse(S source) { return requirement.test(source); }

    /**
     * Returns the live name-to-node map, whereas Brigadier's getChildren returns only the
     * collection of child nodes.
     */
    public Map<String, CommandNode<S>> children() { return children; }

    public CommandNode<S> getChild(String name) { return children.get(name); }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        node.children.values().forEach(old::addChild);
    }
}
