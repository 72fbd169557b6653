/*
 * Stores shops and player stages in MongoDB. init builds the client and chooses the database. load
 * merges the documents in the "shops" collection with the shops already held in ShopState. The
 * save, remove and stage methods queue their writes on one daemon executor, so the writes run one
 * after another off the calling thread. Each write method first checks that init reached the
 * collections, so after a failed connection they do nothing. saveShop copies the shop's fields on
 * the caller's thread before queuing, and close drains the queue before closing the client, so
 * init must come first and close last.
 */
package com.sellalix.playershop.storage;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.sellalix.playershop.world.ShopState;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.math.BigDecimal;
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

import org.bson.Document;
import org.bson.UuidRepresentation;

/**
 * Each shop is one document keyed by the long from pos.method_10063(). Price and funds are stored
 * as decimal strings, and trade history is a sub-document keyed by player UUID string.
 */
public class MongoShopStorage implements ShopStorage {

    /**
     * These stay null until init succeeds. close checks client and the other methods check a
     * collection, so a failed init leaves them null and later calls return early.
     */
    private MongoClient client;
    private MongoDatabase database;
    private MongoCollection<Document> shopCollection;
    private MongoCollection<Document> playerStageCollection;
    // Un seul fil d'écriture : les sauvegardes partent dans l'ordre où elles sont demandées
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PlayerShop-Mongo");
        // A daemon thread alone does not keep the JVM running, which is why close waits for the
        // queue explicitly.
        t.setDaemon(true);
        return t;
    });

    @Override
    public void init() {
        try {
            PlayerShopConfig.DatabaseConfig dbConfig = PlayerShopConfig.get().database;
            
            // ConnectionString parses the configured URI. A malformed URI throws here and falls
            // into the catch below, leaving every field null.
            ConnectionString connString = new ConnectionString(dbConfig.uri);
            // The STANDARD UUID representation lets owner, visItem and visText be written as UUID
            // values and read back with doc.get(..., UUID.class).
            MongoClientSettings settings = MongoClientSettings.builder()
                    .applyConnectionString(connString)
                    .uuidRepresentation(UuidRepresentation.STANDARD)
                    .build();
            
            this.client = MongoClients.create(settings);
            
            String dbName = connString.getDatabase();
            if (dbName == null || dbName.isEmpty()) {
                dbName = "playershop";
            }
            
            this.database = client.getDatabase(dbName);
            this.shopCollection = database.getCollection("shops");
            this.playerStageCollection = database.getCollection("player_stages");
            
            System.out.println("[PlayerShop] Connecté à MongoDB avec succès sur la base: " + dbName);
        } catch (Exception e) {
            // Errors are only logged. The server keeps running, and every storage call then
            // returns early because the collections are null.
            System.err.println("[PlayerShop] CRITIQUE: Impossible de se connecter à MongoDB. Vérifiez votre URI !");
            System.err.println("Erreur: " + e.getMessage());
        }
    }

    @Override
    public void load(ShopState state, class_7225.class_7874 registry) {
        // With no connection, the shops already in memory are left untouched.
        if (shopCollection == null) {
            System.err.println("[PlayerShop] MongoDB non connecté, impossible de charger les shops.");
            return;
        }

        System.out.println("[PlayerShop] Chargement des shops depuis MongoDB...");
        
        // Copy of the shops already in memory, taken before the state is cleared. Entries are
        // removed as the database covers them, so whatever remains at the end exists only locally.
        Map<class_2338, ShopState.ShopData> localShops = new HashMap<>(state.getAllShops());
        try {
            long count = shopCollection.countDocuments();
            // An empty collection with shops in memory counts as a migration: every shop is queued
            // through saveAll and the state is kept as it is. For example, count 0 with 12 local
            // shops queues 12 saves and returns. Count 0 with no local shops carries on and loads
            // nothing. Player stages are not read on the migration path.
            if (count == 0 && !state.getAllShops().isEmpty()) {
                System.out.println("[PlayerShop] MIGRATION DÉTECTÉE : NBT -> MongoDB");
                System.out.println("[PlayerShop] Sauvegarde de " + state.getAllShops().size() + " shops vers MongoDB...");
                saveAll(state, registry);
                System.out.println("[PlayerShop] Migration terminée !");
                return; // On ne charge pas, on vient d'envoyer !
            }
            
            // Clearing happens only after the migration check. From here the state is rebuilt from
            // the database plus localShops.
            state.getAllShops().clear();
            
            MongoCursor<Document> shopCursor = shopCollection.find().iterator();
            while (shopCursor.hasNext()) {
                Document doc = shopCursor.next();
                try {
                    // getLong is unboxed, so a document whose _id is missing throws and is skipped
                    // by the per-document catch.
                    long posLong = doc.getLong("_id");
                    class_2338 pos = class_2338.method_10092(posLong);
                    
                    // A document without lastModified counts as time 0, so any local copy with a
                    // positive timestamp wins the comparison below.
                    long remoteTime = doc.containsKey("lastModified") ? doc.getLong("lastModified") : 0L;
                    ShopState.ShopData localData = localShops.get(pos);
                    
                    // Only a strictly newer local copy wins, and equal timestamps take the
                    // database version. For example, local 500 against remote 400 keeps the local
                    // shop and re-uploads it. Local 400 against remote 400 reads the document.
                    if (localData != null && localData.lastModified > remoteTime) {
                        // CAS 1 : CONFLIT (LOCAL PLUS RÉCENT) -> ON GARDE LE LOCAL ET ON REUPLOAD
                        System.out.println("[PlayerShop] Conflit détecté pour le shop en " + pos + ". Version locale plus récente (" + localData.lastModified + " > " + remoteTime + "). Conservation locale.");
                        state.loadShopFromStorage(pos, localData);
                        saveShop(pos, localData, registry); // On sauvegarde immédiatement pour mettre à jour la DB distante
                        // Removing the entry keeps the leftover pass below from loading and saving
                        // this shop a second time.
                        localShops.remove(pos);
                    } else {
                        // CAS 2 : PAS DE CONFLIT OU DISTANT PLUS RÉCENT -> ON PREND MONGO
                        ShopState.ShopData data = new ShopState.ShopData();
                        data.owner = doc.get("owner", UUID.class);
                        // stock, price and funds are required. A missing stock fails unboxing, and
                        // price and funds must be BigDecimal strings. Any such failure drops the
                        // whole shop through the catch.
                        data.stockCount = doc.getLong("stock");
                        data.price = new BigDecimal(doc.getString("price"));
                        data.storedFunds = new BigDecimal(doc.getString("funds"));
                        // Optional fields fall back to defaults: false for the flags and -1 for
                        // maxPlayerTrades.
                        data.buyShop = doc.getBoolean("buyShop", false);
                        data.economyId = doc.getString("economyId");
                        data.currencyId = doc.getString("currencyId");
                        
                        data.infiniteStock = doc.getBoolean("infiniteStock", false);
                        data.maxPlayerTrades = doc.getInteger("maxPlayerTrades", -1);
                        data.tradeLimitPeriod = doc.getString("tradeLimitPeriod");
                        
                        data.lastModified = remoteTime; // On prend la date de la DB
                        
                        String itemNbt = doc.getString("itemNbt");
                        // Without itemNbt or a registry, itemType keeps whatever the ShopData
                        // constructor set. An empty decode result gives class_1799.field_8037.
                        if (itemNbt != null && registry != null) {
                            class_2487 nbt = class_2522.method_10718(itemNbt);
                            data.itemType = class_1799.method_57360(registry, nbt).orElse(class_1799.field_8037);
                        }
                        
                        // Each history entry holds count and time under a UUID string key. A key
                        // that is not a UUID, or an entry missing count, throws and drops the
                        // whole shop.
                        Document historyDoc = doc.get("history", Document.class);
                        if (historyDoc != null) {
                            for (String key : historyDoc.keySet()) {
                                Document entry = historyDoc.get(key, Document.class);
                                ShopState.PlayerTradeData ptd = new ShopState.PlayerTradeData();
                                ptd.count = entry.getInteger("count");
                                ptd.lastResetTime = entry.getLong("time");
                                data.playerHistory.put(UUID.fromString(key), ptd);
                            }
                        }
                        
                        // The display UUIDs are read only when their keys exist, so absent keys
                        // leave ShopData's defaults.
                        if (doc.containsKey("visItem")) data.displayItemUuid = doc.get("visItem", UUID.class);
                        if (doc.containsKey("visText")) data.displayTextUuid = doc.get("visText", UUID.class);
                        
                        state.loadShopFromStorage(pos, data);
                        localShops.remove(pos); // Géré par la DB
                    }
                } catch (Exception e) { 
                    System.err.println("[PlayerShop] Erreur lecture d'un shop spécifique: " + e.getMessage());
                }
            }
            
            // Les shops restants dans localShops sont ceux qui n'étaient pas dans la DB
            if (!localShops.isEmpty()) {
                System.out.println("[PlayerShop] " + localShops.size() + " shops locaux non présents en DB détectés. Ajout et sauvegarde...");
                // Each leftover shop goes back into the state and is queued for upsert, so the
                // database catches up with every shop in memory.
                localShops.forEach((pos, data) -> {
                    state.loadShopFromStorage(pos, data);
                    saveShop(pos, data, registry); // On sauvegarde les shops locaux qui n'étaient pas en DB
                });
            }

            // Stages
            MongoCursor<Document> stageCursor = playerStageCollection.find().iterator();
            while (stageCursor.hasNext()) {
                Document doc = stageCursor.next();
                // Stage documents use the player UUID as _id. A malformed one is silently skipped
                // by the empty catch.
                try {
                    UUID uuid = doc.get("_id", UUID.class);
                    int stage = doc.getInteger("stage");
                    state.loadPlayerStageFromStorage(uuid, stage);
                } catch (Exception e) {}
            }
            System.out.println("[PlayerShop] Chargement terminé.");

        } catch (MongoException e) {
            System.err.println("[PlayerShop] ERREUR MONGODB lors du chargement !");
            System.err.println("Message: " + e.getMessage());
            if (e.getCode() == 13) { // Code d'erreur pour Auth Failed
                System.err.println("CAUSE: Authentification requise. Vérifiez votre user/password dans l'URI config.");
            }
            localShops.forEach(state::loadShopFromStorage); // Les shops locaux pas encore relus restent en place
        } catch (Exception e) {
            // Failures outside the driver get the same restore of local shops that were not yet
            // matched.
            System.err.println("[PlayerShop] Erreur inattendue lors du chargement Mongo: " + e.getMessage());
            e.printStackTrace();
            localShops.forEach(state::loadShopFromStorage);
        }
    }

    @Override
    public void saveAll(ShopState state, class_7225.class_7874 registry) {
        // Queues one saveShop per shop and returns before any of the writes run. load also calls
        // it for migration.
        state.getAllShops().forEach((pos, data) -> saveShop(pos, data, registry));
    }

    @Override
    public void saveShop(class_2338 pos, ShopState.ShopData data, class_7225.class_7874 registry) {
        // Without the collections from init, nothing is queued.
        if (shopCollection == null) return;

        // 1. EXTRACTION SYNCHRONE : on copie les données maintenant,
        // une modification ultérieure ne change pas ce qu'on envoie à la DB
        long posLong = pos.method_10063();
        UUID owner = data.owner;
        long stockCount = data.stockCount;
        // price and storedFunds must be non-null. toString keeps the exact decimal, which load
        // parses back with new BigDecimal.
        String price = data.price.toString();
        String funds = data.storedFunds.toString();
        boolean buyShop = data.buyShop;
        String economyId = data.economyId;
        String currencyId = data.currencyId;
        boolean infiniteStock = data.infiniteStock;
        int maxPlayerTrades = data.maxPlayerTrades;
        String tradeLimitPeriod = data.tradeLimitPeriod;
        long lastModified = data.lastModified;
        UUID visItem = data.displayItemUuid;
        UUID visText = data.displayTextUuid;
        
        // An empty string means no item, and the document then gets no itemNbt key. Because
        // replaceOne swaps the whole document, that also removes any item stored earlier. An
        // encoding failure leaves the string empty after printing the stack trace.
        String itemNbtString = "";
        if (!data.itemType.method_7960() && registry != null) {
            try {
                itemNbtString = data.itemType.method_57358(registry).toString();
            } catch (Exception e) { e.printStackTrace(); }
        }
        final String finalItemNbt = itemNbtString;

        // 2. COPIE DE L'HISTORIQUE
        Map<String, Document> historySnapshot = new HashMap<>();
        // The copy is consistent only with other code that also synchronizes on
        // data.playerHistory.
        synchronized(data.playerHistory) {
            data.playerHistory.forEach((uuid, ptd) -> {
                Document entry = new Document();
                entry.put("count", ptd.count);
                entry.put("time", ptd.lastResetTime);
                historySnapshot.put(uuid.toString(), entry);
            });
        }

        // 3. ENVOI ASYNCHRONE
        CompletableFuture.runAsync(() -> {
            // Runs on the writer thread. The document is rebuilt from scratch each time, so a
            // field left out here, such as a null visItem, disappears from the stored copy.
            try {
                Document doc = new Document();
                doc.put("_id", posLong);
                doc.put("owner", owner);
                doc.put("stock", stockCount);
                doc.put("price", price);
                doc.put("funds", funds);
                doc.put("buyShop", buyShop);
                doc.put("economyId", economyId);
                doc.put("currencyId", currencyId);
                doc.put("infiniteStock", infiniteStock);
                doc.put("maxPlayerTrades", maxPlayerTrades);
                doc.put("tradeLimitPeriod", tradeLimitPeriod);
                doc.put("lastModified", lastModified);
                
                if (!finalItemNbt.isEmpty()) {
                    doc.put("itemNbt", finalItemNbt);
                }
                
                Document historyDoc = new Document();
                historySnapshot.forEach(historyDoc::put);
                doc.put("history", historyDoc);
                
                if (visItem != null) doc.put("visItem", visItem);
                if (visText != null) doc.put("visText", visText);

                // The upsert on _id inserts the first save of a position and replaces the whole
                // document on later saves.
                shopCollection.replaceOne(Filters.eq("_id", posLong), doc, new ReplaceOptions().upsert(true));
            } catch (Exception e) {
                // Failures are only logged, and the writer goes on to the next queued task.
                System.err.println("[PlayerShop] Erreur sauvegarde shop Mongo: " + e.getMessage());
            }
        }, writer);
    }

    @Override
    public void removeShop(class_2338 pos) {
        if (shopCollection == null) return;
        // The delete goes through the same writer, so it runs after any save of that position
        // queued earlier and cannot be overtaken by it.
        CompletableFuture.runAsync(() -> {
            shopCollection.deleteOne(Filters.eq("_id", pos.method_10063()));
        }, writer);
    }

    @Override
    public void savePlayerStage(UUID player, int stage) {
        if (playerStageCollection == null) return;
        // Upsert keyed on the player UUID, queued in order behind earlier shop writes.
        CompletableFuture.runAsync(() -> {
            Document doc = new Document();
            doc.put("_id", player);
            doc.put("stage", stage);
            playerStageCollection.replaceOne(Filters.eq("_id", player), doc, new ReplaceOptions().upsert(true));
        }, writer);
    }

    @Override
    public void close() {
        writer.shutdown(); // Les écritures en attente partent avant la fermeture
        // Blocks the caller until every queued write has run. An interrupt ends the wait early,
        // and the client is closed anyway.
        try { writer.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS); } catch (InterruptedException ignored) {}
        if (client != null) client.close();
    }
}
