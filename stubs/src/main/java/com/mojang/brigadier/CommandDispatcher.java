// Stand-in for Mojang's com.mojang.brigadier.CommandDispatcher (plain, for building and running the mod here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }


    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position " + reader.getCursor() + ": " + input);
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            // Children are tried in registration order and the first one that parses wins;
            // Brigadier instead lets a literal that matches the input shut out its argument
            // siblings, and it compares every parse attempt.
            for (CommandNode<S> child : node.children().values()) {
                if (!child.canUse(source)) continue;
                int start = reader.getCursor();
                if (child.getType() == null) {
                    String word = reader.getRemaining().split(" ", 2)[0];
                    if (word.equals(child.getName())) {
                        reader.setCursor(start + word.length());
                        next = child;
                        break;
                    }
                    continue;
                }
                try {
                    Object value = child.getType().parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        args.put(child.getName(), value);
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
                reader.setCursor(start);
            }
            if (next == null) {
                if (failure != null) throw failure;
                throw new CommandSyntaxException((node == root ? "Unknown command" : "Incorrect argument for command") + " at position " + reader.getCursor() + ": " + input);
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command at position " + reader.getCursor() + ": " + input);
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }
}
