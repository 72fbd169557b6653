// Stand-in for Minecraft's ServerWorld (net.minecraft.server.world.ServerWorld): entity lookups and persistent states.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_26 persistentStateManager;
    private final Path worldDir;

    public class_3218(MinecraftServer server, Path worldDir) throws Exception {
        super(server);
        this.worldDir = worldDir;
        this.persistentStateManager = new class_26(worldDir.resolve("data"), method_30349());
        loadBlocks(worldDir.resolve("blocks.snbt"));
    }

    // Sauvegarde du monde à l'arrêt : blocs et états persistants
    public void save() throws IOException {
        // Writes all blocks to one SNBT text file, unlike Minecraft, which saves the world's
        // chunks in region files.
        saveBlocks(worldDir.resolve("blocks.snbt"));
        persistentStateManager.save();
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public class_1297 method_14190(UUID uuid) {
        return entities.get(uuid);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<T> method_18198(class_1299<T> type, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (e.getType() == type && predicate.test((T) e)) found.add((T) e);
        }
        return found;
    }

    public Collection<class_1297> getEntities() {
        return entities.values();
    }
}
