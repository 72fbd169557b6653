// Stand-in for Brigadier's CommandSyntaxException: a command failed to parse or resolve, with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }
}
