/*
 * Holds the mod's settings as one shared instance that Gson fills from a JSON file under the
 * Fabric config folder. load() replaces the shared instance. It writes a default file when none
 * exists and falls back to defaults when the file is empty or unreadable. get() returns whatever
 * instance is current, which is the defaults until load() runs. save() writes the current instance
 * back and creates the folder first. The fields are public and mutable, and Gson matches JSON keys
 * to them by field name.
 */
package com.sellalix.playershop.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class PlayerShopConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    // Instance courante (valeurs par défaut tant que load() n'a pas été appelé)
    private static PlayerShopConfig instance = new PlayerShopConfig();

    // --- Général ---
    public String language = "fr_fr";
    public String storageType = "NBT"; // NBT, MONGODB ou MARIADB
    public DatabaseConfig database = new DatabaseConfig();

    // --- Blocs des shops ---
    public String playerShopBlock = "minecraft:barrel";
    public String serverShopBlock = "minecraft:barrel";
    public String adminBuyShopBlock = "minecraft:barrel";

    // --- Jeton ---
    public boolean enableShopToken = true;
    public boolean enableShopTokenCrafting = true;
    public String shopTokenItem = "minecraft:paper";

    // --- Économie ---
    public String defaultEconomy = "IMPACTOR";
    public String currencyItem = "minecraft:emerald";
    public boolean disableCurrencySelection = false;
    public List<String> blacklistedEconomies = new ArrayList<>();
    public double minPrice = 0;
    public double maxPrice = 1000000000;
    public double transactionTax = 0.0;
    public long maxStockPerShop = 100000;

    // --- Paliers : limite de shops pour les paliers 1 à 5 ---
    public List<Integer> stageLimits = new ArrayList<>(List.of(1, 3, 5, 10, 20));

    // --- Objets interdits ---
    public List<String> blacklistedItems = new ArrayList<>();
    public List<String> blacklistedMods = new ArrayList<>();

    // --- Maintenance ---
    public boolean maintenancePlayerShops = false;
    public boolean maintenanceServerBuy = false;
    public boolean maintenanceServerSell = false;

    // --- Hologrammes ---
    public boolean showHoloItemIcon = true;
    public boolean showHoloType = true;
    public boolean showOwnerNameOnHolo = true;
    public boolean showHoloItem = true;
    public boolean showHoloPrice = true;
    public boolean showHoloStock = true;

    // --- Messages et logs ---
    public boolean sendPurchaseSuccessMessage = true;
    public boolean ecoWarningEnabled = true;
    public double ecoWarningThreshold = 100000;
    public String discordWebhookUrl = "";

    /**
     * Stored as a nested object under the key database. Gson builds it with the no-argument
     * constructor, so a file that omits uri keeps the default one.
     */
    public static class DatabaseConfig {
        public String uri = "mongodb://localhost:27017/playershop";
    }

    /**
     * Returns the instance that is shared at the time of the call. A caller that keeps this
     * reference goes on reading the old object after a later load() replaces it.
     */
    public static PlayerShopConfig get() {
        return instance;
    }

    private static Path getConfigFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("playershop/config.json");
    }

    public static void load() {
        Path file = getConfigFile();
        if (!Files.exists(file)) {
            // This must be assigned before save(), because save() serializes the shared instance,
            // not a local copy.
            instance = new PlayerShopConfig();
            // On first start the defaults are written out, so the file lists every key ready for
            // editing.
            save();
            System.out.println("[PlayerShop] Configuration par défaut créée : " + file);
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Les champs absents du fichier gardent leur valeur par défaut
            PlayerShopConfig loaded = GSON.fromJson(reader, PlayerShopConfig.class);
            // Gson gives null for an empty file or for a file that holds only null. Unlike the
            // missing-file case, nothing is written back here, so the empty file stays as it is.
            if (loaded == null) {
                System.err.println("[PlayerShop] Fichier de configuration vide : " + file + ". Valeurs par défaut utilisées.");
                instance = new PlayerShopConfig();
                return;
            }
            instance = loaded;
            System.out.println("[PlayerShop] Configuration chargée : " + file);
        } catch (Exception e) {
            System.err.println("[PlayerShop] Erreur de lecture de la configuration " + file + " : " + e.getMessage()
                    + ". Valeurs par défaut utilisées.");
            instance = new PlayerShopConfig();
        }
    }

    public static void save() {
        Path file = getConfigFile();
        try {
            // Creates the playershop folder on the first save, so writing to a fresh config folder
            // does not fail.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            System.err.println("[PlayerShop] Impossible de sauvegarder la configuration " + file + " : " + e.getMessage());
        }
    }

    /**
     * With the default list 1, 3, 5, 10, 20: stage 0 or -3 gives index 0 (limit 1), stage 3 gives
     * index 2 (limit 5), and stage 9 gives index 4 (limit 20). An empty list still yields index 0,
     * so get throws IndexOutOfBoundsException.
     */
    public int getLimitForStage(int stage) {
        // Palier ramené entre 1 et le nombre de paliers configurés
        return stageLimits.get(Math.max(1, Math.min(stage, stageLimits.size())) - 1);
    }
}
