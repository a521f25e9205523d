// Stand-in for Mojang's com.mojang.brigadier.exceptions.CommandSyntaxException (plain, for building and running the mod here).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
