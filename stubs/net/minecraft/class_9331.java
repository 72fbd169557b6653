// Stand-in for Minecraft's ComponentType (net.minecraft.component.ComponentType): an item component's id and how it is kept in NBT.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_9331<T> {
    public interface Writer<T> {
        void write(class_2487 components, String key, T value);
    }

    private final String id;
    private final Writer<T> writer;
    private final BiFunction<class_2487, String, T> reader;

    class_9331(String id, Writer<T> writer, BiFunction<class_2487, String, T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    public String id() {
        return id;
    }

    @SuppressWarnings("unchecked")
    void write(class_2487 components, Object value) {
        writer.write(components, id, (T) value);
    }

    T read(class_2487 components) {
        return reader.apply(components, id);
    }

    @Override
    public String toString() {
        return id;
    }
}
