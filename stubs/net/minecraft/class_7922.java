// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry): ids to values, unknown ids give the default.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7922<T> {
    private final class_2960 registryId;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    public class_7922(String registryName, String defaultPath) {
        this.registryId = class_2960.method_60655("minecraft", registryName);
        this.defaultId = class_2960.method_60655("minecraft", defaultPath);
    }

    public <V extends T> V register(String path, V value) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        // Registering an id twice replaces the value here, whereas Minecraft's registry rejects a
        // duplicate key.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    public class_2960 method_10221(T value) {
        return ids.getOrDefault(value, defaultId);
    }

    public class_6880<T> entryOf(T value) {
        return new class_6880<>(value, new class_5321<>(registryId, method_10221(value)));
    }
}
