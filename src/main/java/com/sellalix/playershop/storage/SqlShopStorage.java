/*
 * Stores shops and player stages in two SQL tables over one JDBC connection opened by init, which
 * also creates the tables when they are missing. load merges the table rows with the shops already
 * in ShopState, keeping whichever side has the newer lastModified. Saves, removals and stage saves
 * are queued on one daemon executor that uses the same connection. The upserts use ON DUPLICATE
 * KEY UPDATE, so the database behind the URI must accept that syntax. saveShop reads the shop on
 * the caller's thread, and close drains the queue before closing the connection.
 */
package com.sellalix.playershop.storage;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.sellalix.playershop.world.ShopState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_7225;

public class SqlShopStorage implements ShopStorage {

    /**
     * The single connection stays null until init assigns it. load, saveShop, removeShop,
     * savePlayerStage and close all check it first.
     */
    private Connection connection;
    /**
     * Gson writes playerHistory with UUID.toString() keys, and load reads it back as a Map of
     * String to PlayerTradeData.
     */
    private final Gson gson = new Gson();
    // Un seul fil d'écriture : les sauvegardes partent dans l'ordre où elles sont demandées
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PlayerShop-SQL");
        // The daemon flag keeps this thread from holding the JVM open, so close waits for pending
        // writes explicitly.
        t.setDaemon(true);
        return t;
    });

    @Override
    public void init() {
        try {
            PlayerShopConfig.DatabaseConfig dbConfig = PlayerShopConfig.get().database;
            String uri = dbConfig.uri;
            
            // Si l'URI n'a pas le protocole jdbc:, on le rajoute
            if (!uri.startsWith("jdbc:")) {
                uri = "jdbc:" + uri;
            }

            this.connection = DriverManager.getConnection(uri);
            // If createTables throws, connection has already been assigned, so the other methods
            // will still try to use it.
            createTables();
            System.out.println("[PlayerShop] Connecté à SQL avec succès.");
        } catch (Exception e) {
            System.err.println("[PlayerShop] CRITIQUE: Impossible de se connecter à SQL. Vérifiez votre URI !");
            System.err.println("Erreur: " + e.getMessage());
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables untouched, so column changes here do not
     * reach a database that already has the tables. price and funds are DECIMAL(20, 2) columns
     * holding two decimal places.
     */
    private void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // Table des Shops
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS shops (" +
                    "pos_id BIGINT PRIMARY KEY, " +
                    "owner_uuid VARCHAR(36), " +
                    "stock BIGINT, " +
                    "price DECIMAL(20, 2), " +
                    "funds DECIMAL(20, 2), " +
                    "buy_shop BOOLEAN, " +
                    "economy_id VARCHAR(64), " +
                    "currency_id VARCHAR(64), " +
                    "infinite_stock BOOLEAN, " +
                    "max_trades INT, " +
                    "limit_period VARCHAR(16), " +
                    "last_modified BIGINT, " +
                    "item_nbt TEXT, " +
                    "history_json TEXT, " +
                    "vis_item_uuid VARCHAR(36), " +
                    "vis_text_uuid VARCHAR(36))");

            // Table des Stages
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS player_stages (" +
                    "player_uuid VARCHAR(36) PRIMARY KEY, " +
                    "stage INT)");
        }
    }

    @Override
    public void load(ShopState state, class_7225.class_7874 registry) {
        // With no connection, the shops in memory stay as they are.
        if (connection == null) return;
        System.out.println("[PlayerShop] Chargement des shops depuis SQL...");

        // Copy of the in-memory shops taken before clearing. Entries are removed as rows cover
        // them, and what is left exists only locally.
        Map<class_2338, ShopState.ShopData> localShops = new HashMap<>(state.getAllShops());
        try {
            // Check Migration
            int remoteCount = 0;
            // COUNT(*) returns one row, so remoteCount stays 0 only for an empty table.
            try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM shops")) {
                if (rs.next()) remoteCount = rs.getInt(1);
            }

            // An empty table with shops in memory pushes them all through saveAll and keeps the
            // state. Player stages are not read on this path.
            if (remoteCount == 0 && !state.getAllShops().isEmpty()) {
                System.out.println("[PlayerShop] MIGRATION DÉTECTÉE : NBT -> SQL");
                saveAll(state, registry);
                System.out.println("[PlayerShop] Migration terminée !");
                return;
            }

            // Cleared only after the migration check. From here the state is rebuilt from the rows
            // plus localShops.
            state.getAllShops().clear();

            // Charger Shops
            try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("SELECT * FROM shops")) {
                while (rs.next()) {
                    long posLong = rs.getLong("pos_id");
                    class_2338 pos = class_2338.method_10092(posLong);

                    // getLong returns 0 for SQL NULL, so a row without last_modified loses to any
                    // local copy with a positive timestamp.
                    long remoteTime = rs.getLong("last_modified");
                    ShopState.ShopData localData = localShops.get(pos);

                    // Only a strictly newer local copy wins. For example, local 500 against remote
                    // 400 keeps the local shop and re-uploads it, while 400 against 400 takes the
                    // row.
                    if (localData != null && localData.lastModified > remoteTime) {
                        System.out.println("[PlayerShop] Conflit SQL: Version locale plus récente. Conservation locale.");
                        state.loadShopFromStorage(pos, localData);
                        saveShop(pos, localData, registry);
                        // Removing the entry keeps the leftover pass from adding this shop again.
                        localShops.remove(pos);
                    } else {
                        ShopState.ShopData data = new ShopState.ShopData();
                        data.owner = UUID.fromString(rs.getString("owner_uuid"));
                        data.stockCount = rs.getLong("stock");
                        data.price = rs.getBigDecimal("price");
                        data.storedFunds = rs.getBigDecimal("funds");
                        data.buyShop = rs.getBoolean("buy_shop");
                        data.economyId = rs.getString("economy_id");
                        data.currencyId = rs.getString("currency_id");
                        data.infiniteStock = rs.getBoolean("infinite_stock");
                        // getInt gives 0 when max_trades is NULL.
                        data.maxPlayerTrades = rs.getInt("max_trades");
                        data.tradeLimitPeriod = rs.getString("limit_period");
                        data.lastModified = remoteTime;

                        // A null or empty item_nbt leaves itemType at its default. A parse failure
                        // is ignored the same way, and an empty decode result gives
                        // class_1799.field_8037.
                        String itemNbt = rs.getString("item_nbt");
                        if (itemNbt != null && !itemNbt.isEmpty() && registry != null) {
                            try {
                                class_2487 nbt = class_2522.method_10718(itemNbt);
                                data.itemType = class_1799.method_57360(registry, nbt).orElse(class_1799.field_8037);
                            } catch (Exception ignored) {}
                        }

                        // History
                        String historyJson = rs.getString("history_json");
                        if (historyJson != null && !historyJson.isEmpty()) {
                            // The anonymous TypeToken keeps the generic Map type so Gson builds
                            // PlayerTradeData values. The keys are then turned back into UUIDs one
                            // by one.
                            Map<String, ShopState.PlayerTradeData> historyMap = gson.fromJson(historyJson, new TypeToken<Map<String, ShopState.PlayerTradeData>>(){}.getType());
                            historyMap.forEach((k, v) -> data.playerHistory.put(UUID.fromString(k), v));
                        }

                        // Null checks are needed because saveShop writes NULL when no display UUID
                        // is set.
                        String visItem = rs.getString("vis_item_uuid");
                        if (visItem != null) data.displayItemUuid = UUID.fromString(visItem);

                        String visText = rs.getString("vis_text_uuid");
                        if (visText != null) data.displayTextUuid = UUID.fromString(visText);

                        state.loadShopFromStorage(pos, data);
                        // Rows read from the table are removed from localShops so that only
                        // table-missing shops remain.
                        localShops.remove(pos);
                    }
                }
            }

            // Sauvegarder les locaux manquants
            if (!localShops.isEmpty()) {
                System.out.println("[PlayerShop] Ajout de " + localShops.size() + " shops locaux vers SQL.");
                // Each leftover shop is put back into the state and queued for upsert.
                localShops.forEach((pos, data) -> {
                    state.loadShopFromStorage(pos, data);
                    saveShop(pos, data, registry);
                });
            }

            // Charger Stages
            try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("SELECT * FROM player_stages")) {
                while (rs.next()) {
                    // Each stage row is keyed by the player UUID text and restored into the state.
                    state.loadPlayerStageFromStorage(UUID.fromString(rs.getString("player_uuid")), rs.getInt("stage"));
                }
            }
            System.out.println("[PlayerShop] Chargement SQL terminé.");

        } catch (SQLException e) {
            e.printStackTrace();
            localShops.forEach(state::loadShopFromStorage); // Les shops locaux pas encore relus restent en place
        }
    }

    @Override
    public void saveAll(ShopState state, class_7225.class_7874 registry) {
        // Queues one saveShop per shop and returns before the writes run. load also calls it for
        // migration.
        state.getAllShops().forEach((pos, data) -> saveShop(pos, data, registry));
    }

    @Override
    public void saveShop(class_2338 pos, ShopState.ShopData data, class_7225.class_7874 registry) {
        // Without a connection, nothing is queued.
        if (connection == null) return;
        
        long posLong = pos.method_10063();
        // owner must be set: toString on a null owner throws here on the caller's thread, before
        // anything is queued.
        String owner = data.owner.toString();
        long stock = data.stockCount;
        BigDecimal price = data.price;
        BigDecimal funds = data.storedFunds;
        boolean buyShop = data.buyShop;
        String ecoId = data.economyId;
        String curId = data.currencyId;
        boolean infStock = data.infiniteStock;
        int maxTrades = data.maxPlayerTrades;
        String limitPeriod = data.tradeLimitPeriod;
        long lastMod = data.lastModified;
        String visItem = data.displayItemUuid != null ? data.displayItemUuid.toString() : null;
        String visText = data.displayTextUuid != null ? data.displayTextUuid.toString() : null;

        // The item value has three outcomes. An empty string means no item or no registry, and it
        // overwrites the stored item_nbt. The encoded string is written on success. null on an
        // encoding failure lets the COALESCE in the update keep the stored value.
        String itemNbtStr = "";
        if (!data.itemType.method_7960() && registry != null) {
            try {
                itemNbtStr = data.itemType.method_57358(registry).toString();
            } catch (Exception e) { itemNbtStr = null; e.printStackTrace(); } // l'objet déjà enregistré est gardé
        }
        final String finalItemNbt = itemNbtStr;

        String historyJson;
        synchronized(data.playerHistory) {
            // Serialized under the map's lock, so the JSON is a consistent copy with respect to
            // other code that locks on data.playerHistory.
            historyJson = gson.toJson(data.playerHistory);
        }

        CompletableFuture.runAsync(() -> {
            // The statement binds 16 values for the insert and 14 for the update. pos_id and
            // owner_uuid are not in the update list, so an existing row keeps its key and owner.
            String sql = "INSERT INTO shops (pos_id, owner_uuid, stock, price, funds, buy_shop, economy_id, currency_id, infinite_stock, max_trades, limit_period, last_modified, item_nbt, history_json, vis_item_uuid, vis_text_uuid) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE stock=?, price=?, funds=?, buy_shop=?, economy_id=?, currency_id=?, infinite_stock=?, max_trades=?, limit_period=?, last_modified=?, item_nbt=COALESCE(?, item_nbt), history_json=?, vis_item_uuid=?, vis_text_uuid=?";

            // A new PreparedStatement is prepared for each save on the shared connection and
            // closed by try-with-resources.
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                // Insert
                ps.setLong(1, posLong);
                ps.setString(2, owner);
                ps.setLong(3, stock);
                ps.setBigDecimal(4, price);
                ps.setBigDecimal(5, funds);
                ps.setBoolean(6, buyShop);
                ps.setString(7, ecoId);
                ps.setString(8, curId);
                ps.setBoolean(9, infStock);
                ps.setInt(10, maxTrades);
                ps.setString(11, limitPeriod);
                ps.setLong(12, lastMod);
                ps.setString(13, finalItemNbt);
                ps.setString(14, historyJson);
                ps.setString(15, visItem);
                ps.setString(16, visText);

                // Update
                ps.setLong(17, stock);
                ps.setBigDecimal(18, price);
                ps.setBigDecimal(19, funds);
                ps.setBoolean(20, buyShop);
                ps.setString(21, ecoId);
                ps.setString(22, curId);
                ps.setBoolean(23, infStock);
                ps.setInt(24, maxTrades);
                ps.setString(25, limitPeriod);
                ps.setLong(26, lastMod);
                // The same string fills the COALESCE slot: null keeps the old item, while an empty
                // string is not null and replaces it.
                ps.setString(27, finalItemNbt);
                ps.setString(28, historyJson);
                ps.setString(29, visItem);
                ps.setString(30, visText);

                ps.executeUpdate();
            } catch (SQLException e) {
                // Errors are only logged, and the writer moves on to the next queued task.
                System.err.println("[PlayerShop] Erreur SQL save: " + e.getMessage());
            }
        }, writer);
    }

    @Override
    public void removeShop(class_2338 pos) {
        if (connection == null) return;
        CompletableFuture.runAsync(() -> {
            // Uses the same writer as the saves, so a delete queued after a save of the same
            // position runs after it.
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM shops WHERE pos_id = ?")) {
                ps.setLong(1, pos.method_10063());
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        }, writer);
    }

    @Override
    public void savePlayerStage(UUID player, int stage) {
        if (connection == null) return;
        CompletableFuture.runAsync(() -> {
            // Upsert on the player_uuid primary key. stage is bound twice, once for the insert and
            // once for the update.
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO player_stages (player_uuid, stage) VALUES (?, ?) ON DUPLICATE KEY UPDATE stage=?")) {
                ps.setString(1, player.toString());
                ps.setInt(2, stage);
                ps.setInt(3, stage);
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        }, writer);
    }

    @Override
    public void close() {
        writer.shutdown(); // Les écritures en attente partent avant la fermeture
        // Blocks until every queued write has run. An interrupt ends the wait early, and the
        // connection is closed anyway.
        try { writer.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS); } catch (InterruptedException ignored) {}
        if (connection != null) {
            try { connection.close(); } catch (SQLException ignored) {}
        }
    }
}
