/*
 * Holds every shop, keyed by block position, plus a stage number per player, as a class_18 kept
 * under playershop_data. Each change updates the in-memory maps, then a ShopStorage chosen from
 * the config (MongoDB, MariaDB or NBT), then calls method_80. method_75 writes the maps as NBT
 * whatever the storage type. getServerState is the entry point: it fetches the state, captures the
 * registry lookup needed for item conversion, and for non-NBT storage loads from the external
 * store once. ShopData holds one shop's settings and trade history and converts itself to and from
 * NBT.
 */
package com.sellalix.playershop.world;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.sellalix.playershop.service.EconomyManager;
import com.sellalix.playershop.service.economy.Currency;
import com.sellalix.playershop.service.economy.EconomyProvider;
import com.sellalix.playershop.storage.MongoShopStorage;
import com.sellalix.playershop.storage.NbtShopStorage;
import com.sellalix.playershop.storage.ShopStorage;
import com.sellalix.playershop.storage.SqlShopStorage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class ShopState extends class_18 {

    /**
     * Owner value that marks a server shop. addShop, isServerShop, legacy NBT loading and the
     * transaction log all compare against it.
     */
    public static final UUID SERVER_UUID = new UUID(0, 0);
    private final Map<class_2338, ShopData> shops = new HashMap<>();
    private final Map<UUID, Integer> playerStages = new HashMap<>();
    private static final String DATA_ID = "playershop_data";
    
    // Strategy
    private ShopStorage storage;
    private boolean loadedFromStorage = false;
    /**
     * Passed to storage calls for item conversion; it stays null until getServerState,
     * createFromNbt or method_75 sets it.
     */
    private class_7225.class_7874 cachedRegistry;

    public ShopState() {
        initStorage();
    }
    
    /**
     * Any storageType other than MONGODB or MARIADB, compared case-insensitively and including
     * null, selects NbtShopStorage. This runs from the constructor, so createFromNbt also creates
     * and initializes a storage.
     */
    private void initStorage() {
        // Load Config
        String type = PlayerShopConfig.get().storageType;
        if ("MONGODB".equalsIgnoreCase(type)) {
            storage = new MongoShopStorage();
        } else if ("MARIADB".equalsIgnoreCase(type)) {
            System.out.println("[PlayerShop] Mode MariaDB activé");
            storage = new SqlShopStorage();
        } else {
             storage = new NbtShopStorage();
        }
        storage.init();
    }

    /**
     * Obtains the state under DATA_ID, passing the constructor and createFromNbt as its factories.
     */
    public static ShopState getServerState(class_3218 world) {
        ShopState state = world.method_8503().method_30002().method_17983().method_17924(
            new class_18.class_8645<>(
                ShopState::new,
                ShopState::createFromNbt,
                null
            ),
            DATA_ID
        );
        
        // Capture registry for NBT<->Item conversion
        if (state.cachedRegistry == null) {
            state.cachedRegistry = world.method_30349();
        }
        
        // If external storage, load data now (once)
        if (!state.loadedFromStorage && !"NBT".equalsIgnoreCase(PlayerShopConfig.get().storageType)) {
             // The condition tests only for NBT, so any other storageType value reaches this load.
             // loadedFromStorage limits it to once per state instance.
             state.storage.load(state, state.cachedRegistry);
             state.loadedFromStorage = true;
        }
        
        return state;
    }

    public void addShop(class_2338 pos, UUID owner) {
        addShop(pos, owner, false);
    }

    /**
     * Replaces any shop already at pos. Server shops get a stock of 1 with infiniteStock set. The
     * economy falls back from the config's defaultEconomy to the first option EconomyManager
     * lists, and the currency is that provider's first. With no provider at all, economyId and
     * currencyId keep the ShopData field defaults.
     */
    public void addShop(class_2338 pos, UUID owner, boolean buyShop) {
        ShopData data = new ShopData();
        data.owner = owner;
        data.buyShop = buyShop;
        
        // Configuration spéciale pour les ADMIN SHOPS
        if (SERVER_UUID.equals(owner)) {
            data.stockCount = 1; // Stock factice
            data.infiniteStock = true;
        } else {
             data.infiniteStock = false; // Comportement par défaut (Vrai stock)
        }
        
        // Default Economy settings
        String defEco = PlayerShopConfig.get().defaultEconomy;
        EconomyProvider provider = EconomyManager.getProvider(defEco);
        
        // If default provider not found, try first available
        if (provider == null && !EconomyManager.getAllOptions().isEmpty()) {
            provider = EconomyManager.getAllOptions().get(0).provider();
        }
        
        if (provider != null) {
            data.economyId = provider.getId();
            if (!provider.getCurrencies().isEmpty()) {
                data.currencyId = provider.getCurrencies().get(0).id();
            }
        }
        
        data.lastModified = System.currentTimeMillis();

        shops.put(pos, data);
        // Storage is written after the map, so both hold the same ShopData object.
        storage.saveShop(pos, data, cachedRegistry); // Update storage
        method_80();
    }

    public ShopData getShop(class_2338 pos) {
        return shops.get(pos);
    }
    
    public void removeShop(class_2338 pos) {
        shops.remove(pos);
        storage.removeShop(pos);
        method_80();
    }
    
    /**
     * Scans every shop on each call, so its cost grows with the total number of shops.
     */
    public int getPlayerShopCount(UUID player) {
        return (int) shops.values().stream().filter(s -> s.owner.equals(player)).count();
    }
    
    /**
     * Returns the live map, not a copy. Changes made through it skip storage and method_80, unlike
     * addShop, removeShop and saveShop.
     */
    public Map<class_2338, ShopData> getAllShops() {
        return shops;
    }

    public void setPlayerStage(UUID player, int stage) {
        playerStages.put(player, stage);
        storage.savePlayerStage(player, stage);
        method_80();
    }

    public int getPlayerStage(UUID player) {
        // Players never set and never loaded from storage read as stage 1.
        return playerStages.getOrDefault(player, 1);
    }
    
    // Notifie le stockage que le shop a changé (ex: stock baissé)
    public void saveShop(class_2338 pos) {
        // Positions without a shop are ignored. lastModified is refreshed before the storage write
        // so the stored copy carries the new time.
        ShopData data = shops.get(pos);
        if (data != null) {
            data.lastModified = System.currentTimeMillis();
            storage.saveShop(pos, data, cachedRegistry);
            method_80();
        }
    }
    
    /**
     * Each shop goes under the decimal text of pos.method_10063(), and each stage under the
     * player's UUID string. createFromNbt parses these same key formats, so the two must change
     * together.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        this.cachedRegistry = registryLookup; // Keep updated
        
        // Shops are always written to NBT, whatever the storage type
        class_2487 list = new class_2487();
        shops.forEach((pos, data) -> {
            list.method_10566(String.valueOf(pos.method_10063()), data.toNbt(registryLookup));
        });
        nbt.method_10566("Shops", list);

        class_2487 stagesTag = new class_2487();
        playerStages.forEach((uuid, stage) -> {
            stagesTag.method_10569(uuid.toString(), stage);
        });
        nbt.method_10566("PlayerStages", stagesTag);
        
        return nbt;
    }

    /**
     * Rebuilds a state from the compound that method_75 writes. A shop key that isn't a number, or
     * whose data fails to load, is logged and skipped so the other shops still load. A malformed
     * stage key is skipped silently.
     */
    public static ShopState createFromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        ShopState state = new ShopState();
        state.cachedRegistry = registryLookup;
        
        if (nbt.method_10545("Shops")) {
            class_2487 list = nbt.method_10562("Shops");
            for (String key : list.method_10541()) {
                try {
                    long posLong = Long.parseLong(key);
                    class_2338 pos = class_2338.method_10092(posLong);
                    ShopData data = ShopData.fromNbt(list.method_10562(key), registryLookup);
                    state.shops.put(pos, data);
                } catch (Exception e) {
                    System.err.println("[PlayerShop] Erreur chargement shop: " + e.getMessage());
                }
            }
        }

        if (nbt.method_10545("PlayerStages")) {
            class_2487 stagesTag = nbt.method_10562("PlayerStages");
             for (String key : stagesTag.method_10541()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    int stage = stagesTag.method_10550(key);
                    state.playerStages.put(uuid, stage);
                } catch (Exception e) {
                   // Ignore
                }
            }
        }
        
        return state;
    }
    
    // Public method for Storage implementations to load raw data
    public void loadShopFromStorage(class_2338 pos, ShopData data) {
        shops.put(pos, data);
    }
    
    public void loadPlayerStageFromStorage(UUID uuid, int stage) {
        playerStages.put(uuid, stage);
    }

    /**
     * One shop's settings, stock, price, stored funds, trade-limit history and display UUIDs,
     * converted to and from NBT by toNbt and fromNbt.
     */
    public static class ShopData {
        public UUID owner;
        public class_1799 itemType = class_1799.field_8037;
        public long stockCount = 0;
        public BigDecimal price = BigDecimal.ZERO;
        public BigDecimal storedFunds = BigDecimal.ZERO; // Revenus mis de côté
        public boolean buyShop = false; // Shop d'achat (AutoSell)
        public String economyId = "IMPACTOR"; // ID du fournisseur d'économie
        public String currencyId = "default"; // ID de la devise spécifique
        public boolean infiniteStock = false;
        
        // Limites de transactions (Trade Limit)
        public int maxPlayerTrades = -1; // -1 = illimité
        public String tradeLimitPeriod = "NONE";
        /**
         * Per-player trade counters keyed by player UUID, saved under History.
         */
        public Map<UUID, PlayerTradeData> playerHistory = new HashMap<>();
        
        public UUID displayItemUuid;
        public UUID displayTextUuid;
        /**
         * Epoch milliseconds, set by addShop and saveShop and restored from LastMod.
         */
        public long lastModified = 0;
        
        public boolean isServerShop() {
            return SERVER_UUID.equals(owner);
        }
        
        /**
         * Resolves economyId and currencyId to a provider and currency. An unknown currencyId
         * falls back to the provider's first currency, e.g. "gems" on a provider offering only
         * coins yields coins. An unknown provider, or one with no currencies, yields the error
         * placeholder currency, and with an unknown provider the returned option holds a null
         * provider.
         */
        public EconomyManager.CurrencyOption getOption() {
            EconomyProvider provider = EconomyManager.getProvider(economyId);
            Currency currency = null;
            
            if (provider != null) {
                // Find specific currency
                currency = provider.getCurrencies().stream()
                        .filter(c -> c.id().equals(currencyId))
                        .findFirst()
                        .orElse(null);
                
                // Fallback to first available
                if (currency == null && !provider.getCurrencies().isEmpty()) {
                    currency = provider.getCurrencies().get(0);
                }
            }
            
            // Critical Fallback
            if (currency == null) {
                currency = new Currency("error", "Inconnu", "?");
            }
            
            return new EconomyManager.CurrencyOption(provider, currency);
        }

        /**
         * Null fields and an empty item are left out. Price and Funds are stored as BigDecimal
         * text so value and scale survive: 12.50 is written as "12.50" and read back as 12.50.
         */
        public class_2487 toNbt(class_7225.class_7874 lookup) {
            class_2487 tag = new class_2487();
            if (owner != null) tag.method_25927("Owner", owner);
            if (!itemType.method_7960()) tag.method_10566("Item", itemType.method_57358(lookup));
            tag.method_10544("Stock", stockCount);
            tag.method_10582("Price", price.toString());
            tag.method_10582("Funds", storedFunds.toString());
            tag.method_10556("BuyShop", buyShop);
            if (economyId != null) tag.method_10582("EcoId", economyId);
            if (currencyId != null) tag.method_10582("Currency", currencyId);
            tag.method_10556("InfStock", infiniteStock);
            tag.method_10569("MaxTrades", maxPlayerTrades);
            if (tradeLimitPeriod != null) tag.method_10582("LimitPeriod", tradeLimitPeriod);
            
            class_2487 historyTag = new class_2487();
            playerHistory.forEach((uuid, data) -> historyTag.method_10566(uuid.toString(), data.toNbt()));
            tag.method_10566("History", historyTag);
            
            if (displayItemUuid != null) tag.method_25927("VisItem", displayItemUuid);
            if (displayTextUuid != null) tag.method_25927("VisText", displayTextUuid);
            tag.method_10544("LastMod", lastModified);
            return tag;
        }

        /**
         * Missing keys keep the field defaults, except EcoId, which falls back to the config's
         * defaultEconomy, and InfStock. Price or Funds text that can't be parsed leaves ZERO, and
         * history entries with bad UUID keys are dropped.
         */
        public static ShopData fromNbt(class_2487 tag, class_7225.class_7874 lookup) {
            ShopData data = new ShopData();
            if (tag.method_10545("Owner")) data.owner = tag.method_25926("Owner");
            if (tag.method_10545("Item")) {
                data.itemType = class_1799.method_57360(lookup, tag.method_10580("Item")).orElse(class_1799.field_8037);
            }
            data.stockCount = tag.method_10537("Stock");
            if (tag.method_10545("Price")) {
                try { data.price = new BigDecimal(tag.method_10558("Price")); } catch (Exception e) {}
            }
            if (tag.method_10545("Funds")) {
                try { data.storedFunds = new BigDecimal(tag.method_10558("Funds")); } catch (Exception e) {}
            }
            if (tag.method_10545("BuyShop")) data.buyShop = tag.method_10577("BuyShop");
            
            // Load Economy ID, default to CONFIG
            if (tag.method_10545("EcoId")) {
                data.economyId = tag.method_10558("EcoId");
            } else {
                 data.economyId = PlayerShopConfig.get().defaultEconomy;
            }
            
            if (tag.method_10545("Currency")) {
                data.currencyId = tag.method_10558("Currency");
            } else {
                data.currencyId = "default";
            }

            // Owner was read first, so isServerShop sees the loaded owner, and a tag without
            // InfStock gives infinite stock to server shops only.
            if (tag.method_10545("InfStock")) {
                data.infiniteStock = tag.method_10577("InfStock");
            } else {
                 // Default logic for legacy shops
                 data.infiniteStock = data.isServerShop();
            }
            
            if (tag.method_10545("MaxTrades")) data.maxPlayerTrades = tag.method_10550("MaxTrades");
            if (tag.method_10545("LimitPeriod")) data.tradeLimitPeriod = tag.method_10558("LimitPeriod");
            
            if (tag.method_10545("History")) {
                class_2487 historyTag = tag.method_10562("History");
                for (String key : historyTag.method_10541()) {
                    try {
                        UUID uuid = UUID.fromString(key);
                        data.playerHistory.put(uuid, PlayerTradeData.fromNbt(historyTag.method_10562(key)));
                    } catch (Exception e) {}
                }
            }
            
            if (tag.method_10545("VisItem")) data.displayItemUuid = tag.method_25926("VisItem");
            if (tag.method_10545("VisText")) data.displayTextUuid = tag.method_25926("VisText");
            
            if (tag.method_10545("LastMod")) data.lastModified = tag.method_10537("LastMod");
            
            return data;
        }
    }

    /**
     * One player's trade count at one shop and the time stored with it, saved as Count and Time.
     */
    public static class PlayerTradeData {
        public int count;
        public long lastResetTime;

        public class_2487 toNbt() {
            class_2487 tag = new class_2487();
            tag.method_10569("Count", count);
            tag.method_10544("Time", lastResetTime);
            return tag;
        }

        public static PlayerTradeData fromNbt(class_2487 tag) {
            PlayerTradeData d = new PlayerTradeData();
            d.count = tag.method_10550("Count");
            d.lastResetTime = tag.method_10537("Time");
            return d;
        }
    }
}
