// Stand-in for Fabric Loader's FabricLoader: the game folder and the mods installed on the stand-in server.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    // Les mods présents sur le serveur de remplacement : PlayerShop et les économies
    private static final Set<String> MODS = Set.of("playershop", "impactor", "cobbledollars", "pebbles-economy", "minecraft", "fabricloader", "fabric-api");

    private final Path gameDir = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return MODS.contains(id);
    }
}
