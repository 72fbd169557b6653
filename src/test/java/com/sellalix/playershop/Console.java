package com.sellalix.playershop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.sellalix.playershop.world.ShopState;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

/** Drives the stand-in server the way its console does: one action a line, returns what was printed. */
public final class Console {
    public static final Path GAME_DIR = FabricLoader.getInstance().getGameDir();
    public static final Path MOD_DIR = GAME_DIR.resolve("config/playershop");

    /** Alice (op) places a player shop at 0 64 0 selling 64 diamonds at 5 each; Bob joins with 100 Impactor dollars. */
    public static final String[] ALICE_SHOP = {"join Alice op", "give Alice diamond 64", "Alice /playershop givedisplay Alice",
            "hold Alice 1", "useon Alice 0 63 0", "useon Alice 0 64 0", "cursor Alice 0", "click Alice 10", "click Alice 22",
            "click Alice 16", "type Alice 5", "click Alice 2", "close Alice", "join Bob", "pay Bob IMPACTOR 100"};

    public final MinecraftServer server;

    private Console(MinecraftServer server) {
        this.server = server;
    }

    /** A server started in an empty game folder, after {@code configEdit} has written its settings there. */
    public static Console fresh(Consumer<JsonObject> configEdit) throws Exception {
        if (Files.exists(GAME_DIR)) {
            try (Stream<Path> files = Files.walk(GAME_DIR)) {
                // Reverse order puts every path after its own contents, so each folder is already
                // empty when it is deleted.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        // With no edit no config.json exists, and the mod starts from its defaults.
        if (configEdit != null) editConfig(configEdit);
        return start();
    }

    public static Console fresh() throws Exception {
        return fresh(null);
    }

    /** Starts a server on the game folder as it is (a restart). */
    public static Console start() throws Exception {
        Thread.sleep(300); // the mod's 250 ms purchase cooldown is per player UUID, kept across servers in one JVM
        MinecraftServer server = MinecraftServer.create();
        server.start();
        return new Console(server);
    }

    /** Runs console lines and returns everything they printed, one line each. */
    public String run(String... lines) {
        List<String> out = new ArrayList<>();
        // Output stays in the order of the lines that printed it.
        for (String line : lines) out.addAll(server.input(line));
        return String.join("\n", out);
    }

    public void stop() {
        // Skipping an already stopped server lets a test stop and restart while @AfterEach still
        // calls stop.
        if (server.isRunning()) server.input("stop");
    }

    /** Edits config/playershop/config.json (created empty when absent); the mod reads it at start or reload. */
    public static void editConfig(Consumer<JsonObject> edit) throws IOException {
        Path file = MOD_DIR.resolve("config.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Keys the edit does not touch keep their current values.
        JsonObject json = Files.exists(file) ? gson.fromJson(Files.readString(file), JsonObject.class) : new JsonObject();
        edit.accept(json);
        // On a fresh game folder the config folder does not exist yet.
        Files.createDirectories(MOD_DIR);
        Files.writeString(file, gson.toJson(json));
    }

    /** Asserts that the printed text holds each part. */
    public static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), p + " not in:\n" + out);
    }

    /** The mod's transactions.csv, or "" before its first line. */
    public static String csv() {
        try {
            return Files.readString(MOD_DIR.resolve("transactions.csv"));
        } catch (IOException e) {
            // A missing file reads as "".
            return "";
        }
    }

    /** The shop registered at x 64 0, or null. */
    public ShopState.ShopData shop(int x) {
        return ShopState.getServerState(server.method_30002()).getShop(new class_2338(x, 64, 0));
    }

    /** Waits (up to 10 s) for something done off the server thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled every 25 ms until the deadline.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(25);
        }
    }
}
