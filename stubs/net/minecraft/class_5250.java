// Stand-in for Minecraft's MutableText (net.minecraft.text.MutableText): a literal with a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a literal, a list of formatting codes and sibling texts. getString joins the plain
 * content, toLegacy puts each part's codes in front of it, and equality and hashing compare that
 * legacy string.
 */
public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_124> style = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String literal) {
        return method_10852(class_2561.method_43470(literal));
    }

    public class_5250 method_27692(class_124 formatting) {
        style.add(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toLegacy() {
        StringBuilder sb = new StringBuilder();
        for (class_124 f : style) sb.append(f);
        sb.append(content);
        for (class_2561 s : siblings) sb.append(s.toLegacy());
        return sb.toString();
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.style.addAll(style);
        for (class_2561 s : siblings) copy.siblings.add(s.method_27661());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2561 t && t.toLegacy().equals(toLegacy());
    }

    @Override
    public int hashCode() {
        return toLegacy().hashCode();
    }

    // Retire les codes § de mise en forme, comme l'écran du joueur les interprète
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    @Override
    public String toString() {
        return toLegacy();
    }
}
