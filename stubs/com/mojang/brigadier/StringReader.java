// Stand-in for Brigadier's StringReader: a cursor over one argument word, used by argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        // '@' is accepted here, unlike Brigadier, where an unquoted string stops at it.
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+' || c == '@';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    /** Reads up to the next space and parses it as an int; the cursor is left untouched on failure. */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        int end = string.indexOf(' ', start);
        // The token runs to the next space, not only over digits, '.' and '-' as in Brigadier, so
        // "5x" fails as a whole.
        String token = string.substring(start, end < 0 ? string.length() : end);
        try {
            int value = Integer.parseInt(token);
            cursor = start + token.length();
            return value;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + token + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readUnquotedString();
        if (value.equals("true")) {
            return true;
        }
        if (value.equals("false")) {
            return false;
        }
        cursor = start;
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + value + "'");
    }
}
