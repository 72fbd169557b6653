/*
 * Appends one semicolon-separated line per shop transaction to transactions.csv in the config
 * directory. init creates the folder and writes the nine-column header once. logTransaction builds
 * a row in the header's column order from the player, item, quantity, price and shop position.
 * writeLine appends it on a new background thread and calls init again if the file has been
 * deleted.
 */
package com.sellalix.playershop.util;

import com.sellalix.playershop.world.ShopState;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public class TransactionLogger {
    
    private static final Path LOG_FILE = FabricLoader.getInstance().getConfigDir().resolve("playershop/transactions.csv");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void init() {
        try {
            if (!Files.exists(LOG_FILE.getParent())) {
                Files.createDirectories(LOG_FILE.getParent());
            }
            if (!Files.exists(LOG_FILE)) {
                try (BufferedWriter writer = Files.newBufferedWriter(LOG_FILE)) {
                    writer.write("DATE;JOUEUR;ACTION;ITEM;QUANTITE;PRIX_TOTAL;DEVISE;PROPRIETAIRE_SHOP;COORDONNEES");
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            System.err.println("[PlayerShop] Impossible d'initialiser le fichier de logs : " + e.getMessage());
        }
    }

    public static void logTransaction(class_3222 player, String action, class_1799 item, int qty, BigDecimal price, String currencySymbol, UUID shopOwner, class_2338 pos) {
        String date = LocalDateTime.now().format(DATE_FORMAT);
        String playerName = player.method_5477().getString();
        String itemName = item.method_7964().getString();
        // "ADMIN_SHOP" pour un shop serveur, sinon l'UUID du propriétaire
        String ownerName = ShopState.SERVER_UUID.equals(shopOwner) ? "ADMIN_SHOP" : shopOwner.toString();
        String coords = pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
        
        // On nettoie les données pour éviter de casser le CSV (remplacement basique des points-virgules si présents)
        itemName = itemName.replace(";", ",");
        playerName = playerName.replace(";", ",");

        // price.toString() keeps the BigDecimal's scale, so 12.50 is logged as 12.50, not 12.5.
        String line = String.format("%s;%s;%s;%s;%d;%s;%s;%s;%s",
                date, playerName, action, itemName, qty, price.toString(), currencySymbol, ownerName, coords);

        // Écriture asynchrone (Thread simple)
        writeLine(line);
    }

    /**
     * Each call starts its own thread, so the calling thread does not wait on disk I/O. A failed
     * write is only printed and its line is lost.
     */
    private static void writeLine(String line) {
        new Thread(() -> {
            try {
                if (!Files.exists(LOG_FILE)) init(); // Re-création si supprimé
                try (BufferedWriter writer = Files.newBufferedWriter(LOG_FILE, StandardOpenOption.APPEND)) {
                    writer.write(line);
                    writer.newLine();
                }
            } catch (IOException e) {
                System.err.println("[PlayerShop] Erreur d'écriture log : " + e.getMessage());
            }
        }).start();
    }
}
