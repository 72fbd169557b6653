/*
 * Tests that shop data survives a server restart, first through the world's saved state and then
 * through an external database. The first test drives a scripted session through Console, captures
 * the state compound from ShopState, restarts, and expects an equal compound and the same shop
 * line in the GUI. External holds the database tests once. Mongo runs them against an in-memory
 * MongoServer and MariaDb against the server named by PLAYERSHOP_MARIADB_URI. Each subclass only
 * supplies the storage under test and a way to read a row or stage back as plain text.
 */
package com.sellalix.playershop;

import static com.sellalix.playershop.Console.await;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.Filters;
import com.sellalix.playershop.storage.*;
import com.sellalix.playershop.world.ShopState;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.*;
import java.util.List;
import java.util.UUID;

import net.minecraft.*;
import org.bson.Document;
import org.junit.jupiter.api.*;

class StorageTest {
    Console console;

    @AfterEach
    void stop() {
        if (console != null) console.stop();
    }

    /**
     * Writes the ShopState of the world from method_30002 into a new empty compound through
     * method_75, so that two calls can be compared with equals.
     */
    class_2487 state() {
        class_3218 w = console.server.method_30002();
        return ShopState.getServerState(w).method_75(new class_2487(), w.method_30349());
    }

    @Test
    void nbtKeepsEveryShopFieldAndStageAcrossRestart() throws Exception {
        console = Console.fresh();
        // The commands run in order in one call: a shop at 0 64 0 priced by typing 7.5, a second
        // one at 2 64 0 after giveadminbuy, Alice's stage set to 3, and then Bob using both shops,
        // so the saved state holds the fields asserted below.
        console.run("join Alice op", "Alice /playershop givedisplay Alice", "/playershop givetoken Alice", "/playershop givetoken Alice",
                "useon Alice 0 63 0", "useon Alice 0 64 0", "cursor Alice 1", "click Alice 10", "click Alice 22",
                "click Alice 16", "type Alice 7.5", "click Alice 2", "Alice /playershop giveadminbuy", "give Alice emerald",
                "useon Alice 2 63 0", "useon Alice 2 64 0", "cursor Alice 1", "click Alice 10", "click Alice 16", "type Alice 2",
                "click Alice 2", "click Alice 22 right", "type Alice 5", "click Alice 2", "click Alice 22", "click Alice 25",
                "/playershop setstage Alice 3", "leave Alice", "join Bob", "give Bob emerald", "useon Bob 2 64 0", "click Bob 10",
                "pay Bob IMPACTOR 100", "useon Bob 0 64 0", "wait 0.3", "click Bob 10");
        class_2487 before = state();
        String text = before.toString();
        // These text checks make sure the state is not empty. The equality after restart would
        // also pass if nothing had been saved at all.
        assertTrue(text.contains("Funds:\"7.50\"") && text.contains("History:{faa5") && text.contains("custom_name"), text);
        console.stop();
        // start() is used here, not fresh(), so the restarted server reads back what stop() left
        // on disk.
        console = Console.start();
        assertEquals(before, state());
        // Bob opens the barrel at 0 64 0 again, and the GUI line must show the price 7.5 and the
        // stock of 1 that come from the reloaded state.
        String out = console.run("setblock 0 64 0 minecraft:barrel", "join Bob", "useon Bob 0 64 0", "gui Bob");
        assertTrue(out.contains("Prix : 7.5 $ | Indisponible | Stock restant : 1"), out);
    }

    abstract class External {
        String uri;
        /**
         * Three positions used by the load test. The long from method_10063 of each one is the key
         * passed to row().
         */
        static final List<class_2338> AT = List.of(new class_2338(5, 64, 0), new class_2338(6, 64, 0), new class_2338(7, 64, 0));

        abstract ShopStorage storage();

        abstract String row(long pos); // "stock|price|item", null when absent

        abstract String stage();

        void start() throws Exception {
            console = Console.fresh(c -> {
                // The instanceof check picks the storage type, so anything that is not Mongo gets
                // MARIADB; a new subclass would need its own branch here.
                c.addProperty("storageType", this instanceof Mongo ? "MONGODB" : "MARIADB");
                JsonObject db = new JsonObject();
                db.addProperty("uri", uri);
                c.add("database", db);
            });
        }

        @Test
        void shopAndStageComeBackFromTheDatabaseAndBreakingRemovesIt() throws Exception {
            start();
            console.run("join Alice op", "Alice /playershop givedisplay Alice", "give Alice diamond 20", "useon Alice 0 63 0");
            // Each step waits with await until the database row shows the change before the next
            // command runs.
            await(() -> row(64) != null);
            console.run("useon Alice 0 64 0", "cursor Alice 1", "click Alice 10");
            await(() -> row(64).contains("diamond"));
            console.run("click Alice 22");
            // The stock column must read 20, the diamonds given at the start; the GUI check after
            // restart expects the same "Stock virtuel : 20".
            await(() -> row(64).startsWith("20|"));
            console.run("click Alice 16", "type Alice 7.5", "click Alice 2", "/playershop setstage Alice 3");
            await(() -> row(64).contains("|7.5") && "3".equals(stage()));
            console.stop();
            // Deleting the local snbt file leaves the database as the only source, so the shop and
            // stage seen after restart must have come from it.
            Files.delete(Console.GAME_DIR.resolve("world/data/playershop_data.snbt"));
            console = Console.start();
            // Breaking the barrel must hand the 20 diamonds back to Alice and remove the row,
            // which the final await checks.
            String out = console.run("setblock 0 64 0 minecraft:barrel", "join Alice op", "useon Alice 0 64 0", "gui Alice",
                    "Alice /playershop checkstage Alice", "break Alice 0 64 0", "inv Alice");
            assertTrue(out.contains("{1x Diamond (minecraft:diamond)} | Stock virtuel : 20") && out.contains("Prix : 7.5")
                    && out.contains("palier 3") && out.contains("20x Diamond"), out);
            await(() -> row(64) == null);
        }

        /**
         * Builds a shop whose price equals its stock, so one number identifies it in both fields.
         * time becomes lastModified, the value that decides which copy load keeps.
         */
        ShopState.ShopData shop(long stock, long time) {
            ShopState.ShopData d = new ShopState.ShopData();
            d.owner = UUID.randomUUID();
            d.itemType = new class_1799(class_1802.field_8687);
            d.stockCount = stock;
            d.price = BigDecimal.valueOf(stock);
            d.lastModified = time;
            return d;
        }

        /**
         * A missing row counts as not there yet, so await keeps polling until the row exists with
         * the expected stock.
         */
        boolean remote(int i, long stock) {
            String r = row(AT.get(i).method_10063());
            return r != null && r.startsWith(stock + "|") && r.contains("emerald");
        }

        @Test
        void loadMigratesThenKeepsNewerLocalTakesNewerRemoteUploadsMissing() throws Exception {
            start();
            class_7225.class_7874 reg = console.server.method_30002().method_30349();
            ShopStorage st = storage();
            // st is a second storage on the same database, driven directly: init(), then load()
            // with hand-made states, then saveShop() and close().
            st.init();
            ShopState s = new ShopState();
            s.loadShopFromStorage(AT.get(0), shop(1, 100));
            s.loadShopFromStorage(AT.get(1), shop(4, 100));
            // The database starts empty, so load uploads both local shops, and the await sees rows
            // with stock 1 and 4.
            st.load(s, reg);
            await(() -> remote(0, 1) && remote(1, 4));
            ShopState t = new ShopState();
            t.loadShopFromStorage(AT.get(0), shop(2, 200));
            t.loadShopFromStorage(AT.get(1), shop(3, 50));
            t.loadShopFromStorage(AT.get(2), shop(5, 0));
            st.load(t, reg);
            // Against rows with stock 1 and 4, both at time 100: AT0 keeps local 2 because 200 >
            // 100, AT1 takes remote 4 because 50 < 100, and AT2 has no row and keeps 5, giving [2,
            // 4, 5].
            assertEquals(List.of(2L, 4L, 5L), AT.stream().map(p -> t.getShop(p).stockCount).toList());
            ShopState.ShopData b = t.getShop(AT.get(1));
            // The remote copy replaces the whole local entry, not just the stock: price 4 and
            // lastModified 100 come from s's shop.
            assertTrue(b.itemType.method_7909() == class_1802.field_8687 && b.price.intValue() == 4 && b.lastModified == 100);
            await(() -> remote(0, 2) && remote(2, 5));
            // Only the newer local shop and the missing one are uploaded, so AT1 still holds 4
            // because the remote copy won.
            assertTrue(remote(1, 4));
            // saves made one after another reach the database in that order, all of them before it closes
            ShopState.ShopData last = t.getShop(AT.get(2));
            for (long i = 6; i <= 30; i++) {
                last.stockCount = i;
                st.saveShop(AT.get(2), last, reg);
            }
            // close() must finish the pending saves: remote(2, 30) is checked once, without await,
            // right after it returns.
            st.close();
            assertTrue(remote(2, 30));
        }
    }

    @Nested
    class Mongo extends External {
        MongoServer server = new MongoServer(new MemoryBackend());
        MongoClient client;

        @BeforeEach
        void bind() {
            // bind() picks a free port. The same uri, with database name playershop, serves both
            // the plugin's config and the checking client.
            uri = "mongodb://localhost:" + server.bind().getPort() + "/playershop";
            client = MongoClients.create(uri);
        }

        @AfterEach
        void shut() {
            client.close();
            server.shutdownNow();
        }

        ShopStorage storage() {
            return new MongoShopStorage();
        }

        Document first(String col, Object id) {
            // A null id matches any document, which stage() relies on because only one player's
            // stage is stored.
            return client.getDatabase("playershop").getCollection(col).find(id == null ? new Document() : Filters.eq("_id", id)).first();
        }

        String row(long pos) {
            Document d = first("shops", pos);
            // The row text keeps the stock|price|item order, so the shared tests read Mongo and
            // MariaDB rows the same way.
            return d == null ? null : d.get("stock") + "|" + d.get("price") + "|" + d.get("itemNbt");
        }

        String stage() {
            Document d = first("player_stages", null);
            return d == null ? null : "" + d.get("stage");
        }
    }

    @Nested
    class MariaDb extends External {
        Connection sql;

        @BeforeEach
        void connect() throws SQLException {
            uri = System.getenv("PLAYERSHOP_MARIADB_URI");
            // Without the environment variable, the MariaDb tests are skipped rather than failed.
            assumeTrue(uri != null, "PLAYERSHOP_MARIADB_URI not set");
            sql = DriverManager.getConnection(uri);
            // Dropping both tables gives each test an empty database, which the upload checks in
            // the load test depend on.
            sql.createStatement().execute("DROP TABLE IF EXISTS shops, player_stages");
        }

        @AfterEach
        void close() throws SQLException {
            if (sql != null) sql.close();
        }

        ShopStorage storage() {
            return new SqlShopStorage();
        }

        /**
         * Joins the first row's columns with '|', or returns null when there is no row. SQL errors
         * become unchecked so that await lambdas can call it.
         */
        String query(String q) {
            try (ResultSet r = sql.createStatement().executeQuery(q)) {
                if (!r.next()) return null;
                StringBuilder b = new StringBuilder(r.getString(1));
                for (int i = 2; i <= r.getMetaData().getColumnCount(); i++) b.append('|').append(r.getString(i));
                return b.toString();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        String row(long pos) {
            return query("SELECT stock, price, item_nbt FROM shops WHERE pos_id = " + pos);
        }

        String stage() {
            return query("SELECT stage FROM player_stages");
        }

        @Test
        void readErrorKeepsTheLocalShops() throws Exception {
            start();
            ShopStorage st = storage();
            st.init();
            // Dropping vis_text_uuid after init() and inserting a bare row makes reading the table
            // fail. The test then expects load to leave s's own shop in place.
            sql.createStatement().execute("ALTER TABLE shops DROP COLUMN vis_text_uuid");
            sql.createStatement().execute("INSERT INTO shops (pos_id, owner_uuid) VALUES (1, '" + UUID.randomUUID() + "')");
            ShopState s = new ShopState();
            s.loadShopFromStorage(AT.get(0), shop(1, 100));
            st.load(s, console.server.method_30002().method_30349());
            assertNotNull(s.getShop(AT.get(0)));
        }
    }
}
