// Stand-in for Minecraft's PersistentStateManager (net.minecraft.world.PersistentStateManager): one SNBT file per state in <world>/data.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            // Reads the state from a plain SNBT text file named after the id, unlike Minecraft,
            // which keeps each state as a compressed NBT .dat file.
            Path file = directory.resolve(id + ".snbt");
            if (Files.exists(file)) {
                try {
                    state = type.deserializer().apply(class_2522.method_10718(Files.readString(file, StandardCharsets.UTF_8)), registries);
                } catch (Exception e) {
                    System.err.println("Error loading saved data: " + id + " (" + e.getMessage() + ")");
                }
            }
            if (state == null) state = type.constructor().get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    public void save() {
        loaded.forEach((id, state) -> {
            if (!state.isDirty()) return;
            try {
                Files.createDirectories(directory);
                Files.writeString(directory.resolve(id + ".snbt"), state.method_75(new class_2487(), registries).toString(),
                        StandardCharsets.UTF_8);
                state.setDirty(false);
            } catch (IOException e) {
                System.err.println("Could not save data " + id + ": " + e.getMessage());
            }
        });
    }
}
