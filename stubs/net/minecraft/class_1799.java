// Stand-in for Minecraft's ItemStack (net.minecraft.item.ItemStack): an item, a count and its components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Holds an item, a count and only the components set on the stack, in insertion order. A stack is
 * empty when it is field_8037, air or at most zero, and then reports air and zero. Copies clone
 * class_9279 data, and method_57358 and method_57360 carry id, count and components through NBT.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0); // EMPTY

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /**
     * The max count comes from the item alone in this stub, while Minecraft reads the stack's
     * max-stack-size component, so a stack that sets one can differ.
     */
    public int method_7914() {
        return item.method_7882();
    }

    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : item.method_7848();
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        components.forEach((type, value) -> copy.components.put(type,
                value instanceof class_9279 data ? class_9279.method_57456(data.method_57461()) : value));
        return copy;
    }

    public class_1799 method_46651(int count) {
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public class_9323 method_57353() {
        return new class_9323(Map.copyOf(components));
    }

    public class_6880<class_1792> method_41409() {
        return class_7923.field_41178.entryOf(method_7909());
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() || a.components.equals(b.components));
    }

    // encode : {id, count, components}
    public class_2520 method_57358(class_7225.class_7874 lookup) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 tag = new class_2487();
        tag.method_10582("id", lookup.<class_1792>registry("item").method_10221(item).toString());
        tag.method_10569("count", count);
        if (!components.isEmpty()) {
            class_2487 comps = new class_2487();
            components.forEach((type, value) -> type.write(comps, value));
            tag.method_10566("components", comps);
        }
        return tag;
    }

    // fromNbt : vide si l'objet est inconnu du registre
    public static Optional<class_1799> method_57360(class_7225.class_7874 lookup, class_2520 element) {
        if (!(element instanceof class_2487 tag)) return Optional.empty();
        class_1792 item = lookup.<class_1792>registry("item").method_10223(class_2960.method_12829(tag.method_10558("id")));
        if (item == class_1802.field_8162) {
            System.err.println("Tried to load invalid item: " + tag);
            return Optional.empty();
        }
        class_1799 stack = new class_1799(item, tag.method_10545("count") ? tag.method_10550("count") : 1);
        class_2487 comps = tag.method_10562("components");
        for (class_9331<?> type : class_9334.ALL) {
            if (comps.method_10545(type.id())) stack.components.put(type, type.read(comps));
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + method_57353());
    }
}
