// Stand-in for Minecraft's World (net.minecraft.world.World): blocks by position (a flat stone ground below y=64) and entities.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps placed blocks and spawned entities in insertion-ordered maps. Unset positions read as
 * stone below y=64 and air above, and placed blocks are saved to and loaded from an SNBT file.
 */
public abstract class class_1937 {
    public final boolean field_9236 = false; // isClient
    protected final MinecraftServer server;
    private final Map<class_2338, class_2248> blocks = new LinkedHashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final class_5455 registryManager = new class_5455();

    protected class_1937(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_5455 method_30349() {
        return registryManager;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2248 block = blocks.get(pos);
        if (block == null) block = pos.method_10264() < 64 ? class_2246.STONE : class_2246.field_10124;
        return block.getDefaultState();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        // Only the block is kept, and true is returned even when nothing changes, unlike
        // Minecraft, which returns false for an unchanged state.
        blocks.put(pos, state.block());
        return true;
    }

    // Les blocs posés sont gardés dans <monde>/blocks.snbt, comme le jeu garde ses chunks
    protected void loadBlocks(Path file) throws Exception {
        if (!Files.exists(file)) return;
        class_2487 tag = class_2522.method_10718(Files.readString(file));
        for (String key : tag.method_10541()) {
            blocks.put(class_2338.method_10092(Long.parseLong(key)), class_7923.field_41175.method_10223(class_2960.method_12829(tag.method_10558(key))));
        }
    }

    protected void saveBlocks(Path file) throws IOException {
        class_2487 tag = new class_2487();
        blocks.forEach((pos, block) -> tag.method_10582(String.valueOf(pos.method_10063()), block.toString()));
        Files.createDirectories(file.getParent());
        Files.writeString(file, tag.toString());
    }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        entities.put(entity.method_5667(), entity);
        return true;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667(), entity);
    }

    // breakBlock : le bloc devient de l'air, et tombe en objet si drop
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.isAir()) return false;
        method_8501(pos, class_2246.field_10124.getDefaultState());
        if (drop) dropStack(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, new class_1799(state.block()));
        return true;
    }

    // Un objet tombé au sol, ramassable après le délai habituel
    public void dropStack(double x, double y, double z, class_1799 stack) {
        class_1542 item = new class_1542(this, x, y, z, stack);
        item.method_6988();
        method_8649(item);
    }
}
