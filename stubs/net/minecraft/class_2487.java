// Stand-in for Minecraft's NbtCompound (net.minecraft.nbt.NbtCompound, intermediary class_2487): insertion-ordered named NBT values, SNBT via toString().
package net.minecraft;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stores named NBT values in insertion order. Typed puts go through wrap, typed gets fall back to
 * a default when the key is absent or holds another kind, and toString writes SNBT that class_2522
 * reads back.
 */
public class class_2487 implements class_2520 {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    // --- value types; wrap() builds them (also used by StringNbtReader) ---
    private record Str(String value) implements class_2520 {
        public class_2520 method_10707() { return this; }
        @Override public String toString() { return quote(value); }
    }
    private record Num(Number value, char suffix) implements class_2520 { // suffix: 0 int, 'L' long, 'b' byte, 'd' double
        public class_2520 method_10707() { return this; }
        @Override public String toString() { return suffix == 0 ? value.toString() : value + String.valueOf(suffix); }
    }
    private record IntArr(int[] value) implements class_2520 {
        public class_2520 method_10707() { return new IntArr(value.clone()); }
        @Override public boolean equals(Object o) { return o instanceof IntArr a && Arrays.equals(value, a.value); }
        @Override public int hashCode() { return Arrays.hashCode(value); }
        @Override public String toString() {
            StringBuilder sb = new StringBuilder("[I;");
            for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]);
            return sb.append(']').toString();
        }
    }

    /** Wraps an Integer, Long, Byte, Double, String or int[] as the matching NBT element. */
    static class_2520 wrap(Object v) {
        // This stub has only six value kinds, while Minecraft's NBT also has shorts, floats, lists
        // and byte and long arrays.
        if (v instanceof Integer) return new Num((Integer) v, (char) 0);
        if (v instanceof Long) return new Num((Long) v, 'L');
        if (v instanceof Byte) return new Num((Byte) v, 'b');
        if (v instanceof Double) return new Num((Double) v, 'd');
        if (v instanceof String str) return new Str(str);
        if (v instanceof int[] a) return new IntArr(a);
        throw new IllegalArgumentException("Not an NBT value: " + v);
    }

    static String quote(String s) {
        // Always uses double quotes with backslash escapes, while Minecraft may pick single quotes
        // when the text holds a double quote.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private Number num(String key) {
        return entries.get(key) instanceof Num n ? n.value() : null;
    }

    // --- generic access ---
    public class_2520 method_10566(String key, class_2520 element) { return entries.put(key, Objects.requireNonNull(element, "element")); }
    public class_2520 method_10580(String key) { return entries.get(key); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public Set<String> method_10541() { return entries.keySet(); }

    // --- typed puts ---
    public void method_10569(String key, int value) { entries.put(key, wrap(value)); }
    public void method_10544(String key, long value) { entries.put(key, wrap(value)); }
    public void method_10567(String key, byte value) { entries.put(key, wrap(value)); }
    public void method_10556(String key, boolean value) { method_10567(key, (byte) (value ? 1 : 0)); }
    public void method_10582(String key, String value) { entries.put(key, wrap(Objects.requireNonNull(value, "value"))); }
    public void method_25927(String key, UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        entries.put(key, wrap(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    // --- typed gets (defaults when absent or of another type) ---
    public int method_10550(String key) { Number n = num(key); return n == null ? 0 : n.intValue(); }
    public long method_10537(String key) { Number n = num(key); return n == null ? 0L : n.longValue(); }
    public boolean method_10577(String key) { Number n = num(key); return n != null && n.byteValue() != 0; }
    public String method_10558(String key) { return entries.get(key) instanceof Str s ? s.value() : ""; }
    public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }
    public UUID method_25926(String key) {
        if (!(entries.get(key) instanceof IntArr a) || a.value().length != 4)
            throw new IllegalArgumentException("No UUID (int array of 4) under key " + key);
        int[] v = a.value();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    @Override public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && entries.equals(c.entries); }
    @Override public int hashCode() { return entries.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(BARE_KEY.matcher(k).matches() ? k : quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
