package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException: an unknown command or a bad argument. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
