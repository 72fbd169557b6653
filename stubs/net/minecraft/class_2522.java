// Stand-in for Minecraft's StringNbtReader (net.minecraft.nbt.StringNbtReader, intermediary class_2522): parses SNBT text as written by class_2487.toString().
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses SNBT with a cursor over the text. compound reads key, colon and value pairs, and value
 * picks a compound, an int array, a quoted string or a bare word. Bare words become int, long,
 * byte or double by pattern, true and false become bytes, and anything else becomes a string.
 * Errors give the position and up to ten preceding characters.
 */
public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?[0-9]+");
    private static final Pattern LONG = Pattern.compile("[-+]?[0-9]+[lL]");
    private static final Pattern BYTE = Pattern.compile("[-+]?[0-9]+[bB]");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?[dD]?|[-+]?(?:NaN|Infinity)[dD]");
    private final String text;
    private int pos;

    private class_2522(String text) { this.text = text; }

    /** parse: reads one SNBT compound (surrounding whitespace allowed); anything else is a CommandSyntaxException. */
    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        if (snbt == null) throw new CommandSyntaxException("Cannot parse null SNBT");
        class_2522 reader = new class_2522(snbt);
        reader.skipWs();
        class_2487 result = reader.compound();
        reader.skipWs();
        if (reader.pos < snbt.length()) throw reader.error("Unexpected trailing data");
        return result;
    }

    private class_2487 compound() throws CommandSyntaxException {
        expect('{');
        class_2487 compound = new class_2487();
        skipWs();
        if (peek() == '}') { pos++; return compound; }
        while (true) {
            skipWs();
            String key = peek() == '"' || peek() == '\'' ? quoted() : word();
            if (key.isEmpty()) throw error("Expected key");
            skipWs();
            expect(':');
            compound.method_10566(key, value());
            skipWs();
            if (peek() == ',') { pos++; continue; }
            expect('}');
            return compound;
        }
    }

    private class_2520 value() throws CommandSyntaxException {
        skipWs();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return intArray();
        if (c == '"' || c == '\'') return class_2487.wrap(quoted());
        String w = word();
        if (w.isEmpty()) throw error("Expected value");
        try {
            // Minecraft also reads float and short suffixes such as 1.5f, which do not match here
            // and fall through to strings.
            if (INT.matcher(w).matches()) return class_2487.wrap(Integer.parseInt(w));
            if (LONG.matcher(w).matches()) return class_2487.wrap(Long.parseLong(w.substring(0, w.length() - 1)));
            if (BYTE.matcher(w).matches()) return class_2487.wrap(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (DOUBLE.matcher(w).matches()) {
                boolean suffix = Character.toLowerCase(w.charAt(w.length() - 1)) == 'd';
                return class_2487.wrap(Double.parseDouble(suffix ? w.substring(0, w.length() - 1) : w));
            }
        } catch (NumberFormatException e) {
            // out of range: read as a plain string, like any other bare word
        }
        if (w.equals("true")) return class_2487.wrap((byte) 1);
        if (w.equals("false")) return class_2487.wrap((byte) 0);
        return class_2487.wrap(w);
    }

    private class_2520 intArray() throws CommandSyntaxException {
        expect('[');
        // Only [I; arrays are read here, while Minecraft also reads lists and [B; and [L; arrays.
        if (!text.startsWith("I;", pos)) throw error("Only int arrays ([I;...]) are supported");
        pos += 2;
        List<Integer> values = new ArrayList<>();
        skipWs();
        if (peek() == ']') pos++;
        else while (true) {
            skipWs();
            int start = pos;
            String w = word();
            if (!INT.matcher(w).matches()) { pos = start; throw error("Expected int in int array"); }
            try { values.add(Integer.parseInt(w)); } catch (NumberFormatException e) { pos = start; throw error("Int out of range"); }
            skipWs();
            if (peek() == ',') { pos++; continue; }
            expect(']');
            break;
        }
        return class_2487.wrap(values.stream().mapToInt(Integer::intValue).toArray());
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            if (pos >= text.length()) break;
            char e = text.charAt(pos++);
            switch (e) {
                case '\\', '"', '\'' -> sb.append(e);
                case 'n' -> sb.append('\n');
                case 't' -> sb.append('\t');
                case 'r' -> sb.append('\r');
                default -> { pos--; throw error("Invalid escape sequence \\" + e); }
            }
        }
        throw error("Unterminated quoted string");
    }

    private String word() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '+' || c == '-')) break;
            pos++;
        }
        return text.substring(start, pos);
    }

    private char peek() { return pos < text.length() ? text.charAt(pos) : '\0'; }

    private void skipWs() { while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++; }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private CommandSyntaxException error(String message) {
        int from = Math.max(0, pos - 10);
        String near = text.substring(from, Math.min(text.length(), pos)) + "<--[HERE]";
        return new CommandSyntaxException(message + " at position " + pos + ": ..." + near);
    }
}
