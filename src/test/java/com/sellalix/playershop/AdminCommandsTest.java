/*
 * Tests the op-only `/playershop` admin commands by driving a server through `Console`, one text
 * line per action, and checking the printed output. It covers the give commands, refusal for
 * non-ops, fallback for bad config ids, token recipe loading, maintenance flags, reload, fix,
 * stages and the browse directory. Each test starts its own server with `Console.fresh`, sometimes
 * after editing config.json, and the `AfterEach` hook stops it. Some tests restart with
 * `Console.start` to check what survives on disk. The `shop` helper builds a stocked shop with the
 * same GUI clicks a player would make, so other tests can check holograms, maintenance and
 * browsing on it.
 */
package com.sellalix.playershop;

import static com.sellalix.playershop.Console.has;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.sellalix.playershop.world.ShopState;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AdminCommandsTest {
    /**
     * The running server's console. Each test replaces it, and restarts replace it again; `stop`
     * acts on whichever one is current.
     */
    private Console c;

    @AfterEach
    void stop() {
        // The null check covers a test whose `Console.fresh` threw before `c` was set, so the hook
        // does not raise a second error over the real one.
        if (c != null) c.stop();
    }

    private String run(String... lines) {
        // All printed lines are joined with newlines, so one `has` or `contains` check can span
        // several commands.
        return c.run(lines);
    }

    // `who` places the shop item of `give` (given by op Alice) at x 64 0, sets diamonds as its item, deposits all, sets the price
    private void shop(String who, String give, int x, int price) {
        // Padding the name with spaces makes every step read "verb who args". The 10 diamonds
        // given become the whole stock, which is later seen as "Stock : 10".
        String w = " " + who + " ";
        // Using the item on y 63 places the shop block on top at y 64, as the "pose … y=64" line
        // in ShopSetupTest shows. The second use opens that block's management GUI. Each `type` is
        // followed by a click on slot 2 to submit the typed value.
        run("give" + w + "diamond 10", "Alice /playershop " + give, "hold" + w + "1", "useon" + w + x + " 63 0",
                "useon" + w + x + " 64 0", "cursor" + w + "0", "click" + w + "10", "click" + w + "22",
                "click" + w + "16", "type" + w + price, "click" + w + "2", "close" + w);
    }

    @Test
    void giveCommandsGiveNamedTaggedItems() throws Exception {
        c = Console.fresh();
        // The two console lines with no player name run as the server. The `[2]` check below shows
        // that `giveserver` from the console added nothing to either inventory, while `givetoken
        // Bob` still reached Bob.
        String out = run("join Alice op", "join Bob", "Alice /playershop givedisplay Bob", "Alice /playershop giveserver",
                "Alice /playershop giveadminbuy", "/playershop giveserver", "/playershop givetoken Bob", "inv Alice", "inv Bob");
        // The server and admin-buy items carry the same owner array, and only the buy item adds
        // `IsBuyShop`. The display item given for Bob carries Bob's UUID instead, and the token
        // carries only its own flag.
        has(out, "[Server] Jeton donné à Bob",
                "[0] 1x Shop Serveur (minecraft:barrel) {minecraft:custom_data={IsPlayerShop:1b,PlayerShopOwner:[I;0,0,0,0]}",
                "[1] 1x Shop de Rachat Admin (minecraft:barrel) {minecraft:custom_data={IsPlayerShop:1b,IsBuyShop:1b,PlayerShopOwner:[I;0,0,0,0]}",
                // Bob's offline UUID
                "[0] 1x PlayerShop (minecraft:barrel) {minecraft:custom_data={IsPlayerShop:1b,PlayerShopOwner:[I;-89793373,-1009502901,-1373905431,-442414277]}",
                "[1] 1x Jeton de PlayerShop (minecraft:paper) {minecraft:custom_data={IsPlayerShopToken:1b}");
        assertFalse(out.contains("[2]"), out);
    }

    @Test
    void nonOpIsRefusedAndBadArgumentsGiveErrors() throws Exception {
        c = Console.fresh();
        run("join Bob", "join Alice op");
        // Every admin subcommand, including `maintenance` and `setstage` with valid arguments,
        // must give Bob the parser's generic unknown-command reply and nothing else. To a non-op,
        // these subcommands look as if they did not exist.
        for (String cmd : List.of("givedisplay Bob", "giveserver", "giveadminbuy", "givetoken Bob", "reload",
                "maintenance player true", "setstage Bob 2", "fix"))
            assertEquals("Bob (chat) Unknown or incomplete command, see below for error", run("Bob /playershop " + cmd));
        // `checkstage` is open to non-ops, so Bob gets his stage. The unknown player name and the
        // bad boolean are rejected by argument parsing, which prints its own stock messages.
        has(run("inv Bob", "Bob /playershop checkstage Bob", "Alice /playershop givetoken Nobody",
                        "Alice /playershop maintenance player maybe"), "Bob est au palier 1", "Alice (chat) No player was found",
                "Alice (chat) Invalid boolean, expected true or false but found 'maybe'");
        // Bob's inventory must still be empty, so none of the refused give commands delivered an
        // item.
        assertFalse(run("inv Bob").contains("[0]"));
        // Neither the refused nor the invalid maintenance command may have written the player-shop
        // maintenance flag into config.json.
        assertFalse(Files.readString(Console.MOD_DIR.resolve("config.json")).contains("PlayerShops\": true"));
    }

    @Test
    void unknownItemAndBlockIdsFallBack() throws Exception {
        // Both unknown ids (`minecraft:nope`) and the malformed `Bad Id!` fall back to defaults:
        // paper for the token and barrels for the blocks. The valid `minecraft:chest` is kept for
        // the admin buy shop.
        c = Console.fresh(j -> {
            j.addProperty("shopTokenItem", "minecraft:nope");
            j.addProperty("playerShopBlock", "minecraft:nope");
            j.addProperty("serverShopBlock", "Bad Id!");
            j.addProperty("adminBuyShopBlock", "minecraft:chest");
        });
        // The last two steps place the display item from slot 1. "PlayerShop créé !" shows that a
        // shop is still made on the fallback barrel.
        has(run("join Alice op", "Alice /playershop givetoken Alice", "Alice /playershop givedisplay Alice",
                        "Alice /playershop giveserver", "Alice /playershop giveadminbuy", "inv Alice", "hold Alice 1",
                        "useon Alice 0 63 0"),
                "[0] 1x Jeton de PlayerShop (minecraft:paper)", "[1] 1x PlayerShop (minecraft:barrel)",
                "[2] 1x Shop Serveur (minecraft:barrel)", "[3] 1x Shop de Rachat Admin (minecraft:chest)", "PlayerShop créé !");
    }

    @Test
    void tokenRecipeLoadsOnlyWhileCraftingEnabled() throws Exception {
        c = Console.fresh();
        // With the default config the token recipe is registered, with paper as its result.
        has(run("recipes"), "playershop:shop_token -> {\"id\":\"minecraft:paper\"");
        // `start` keeps the game folder and the config written by the first server. The edit only
        // takes effect when the second server reads it at startup.
        c.stop();
        Console.editConfig(j -> j.addProperty("enableShopTokenCrafting", false));
        c = Console.start();
        assertFalse(run("recipes").contains("shop_token"));
    }

    @Test
    void maintenanceRefusesNonOpCustomersOfThatKind() throws Exception {
        c = Console.fresh();
        run("join Alice op", "join Bob");
        shop("Alice", "givedisplay Alice", 0, 1);
        shop("Alice", "giveserver", 2, 1);
        shop("Alice", "giveadminbuy", 4, 1);
        // Index `i` ties together a maintenance kind, its config field and the shop at x = 2i. The
        // player shop is at 0, the server shop at 2 and the admin buy shop at 4.
        String[] kind = {"player", "serverbuy", "serversell"};
        String[] field = {"maintenancePlayerShops", "maintenanceServerBuy", "maintenanceServerSell"};
        for (int i = 0; i < 3; i++) {
            // For example, `i` = 2 gives " 4 64 0", the admin buy shop.
            String at = " " + 2 * i + " 64 0";
            has(run("Alice /playershop maintenance " + kind[i] + " true"), "Maintenance " + kind[i] + " : true");
            // The toggle is written to config.json under its own field, not just kept in memory.
            has(Files.readString(Console.MOD_DIR.resolve("config.json")), field[i] + "\": true");
            // Only the shop at x = 2i refuses Bob, so each flag affects its kind of shop alone.
            // `close` clears any GUI that opened before the next shop is tried.
            for (int x = 0; x < 6; x += 2)
                assertEquals(x == 2 * i, run("useon Bob " + x + " 64 0", "close Bob").contains("Ce shop est en maintenance."));
            // A sneaking op still reaches the customer GUI of the shop in maintenance. Its title
            // starts with "Vendre" for the admin buy shop and "Acheter" for the other two.
            has(run("useon Alice" + at + " sneak", "gui Alice", "close Alice"), "Alice voit « " + (i == 2 ? "Vendre" : "Acheter"));
            // Each flag is turned off again before the next round, so only one kind is in
            // maintenance at a time, and Bob can open the GUI once more.
            has(run("Alice /playershop maintenance " + kind[i] + " false", "useon Bob" + at, "gui Bob", "close Bob"), "Bob voit « ");
        }
    }

    @Test
    void reloadAppliesConfigAndLanguageToHolograms() throws Exception {
        c = Console.fresh();
        run("join Alice op");
        shop("Alice", "givedisplay Alice", 0, 7);
        has(run("entities"), "text=Shop de Alice | Diamond | 7 $ | Stock : 10");
        // This edit only rewrites the file. The running server keeps the French text with the
        // price until `/playershop reload`.
        Console.editConfig(j -> {
            j.addProperty("language", "en_us");
            j.addProperty("showHoloPrice", false);
        });
        has(run("Alice /playershop reload"), "Alice (chat) PlayerShop configuration reloaded (en_us)");
        String e = run("entities");
        // After reload the text hologram is in English, without the price, and the item display
        // remains.
        has(e, "text=Alice's Shop | Diamond | Stock: 10", "item=Diamond");
        // Exactly two entity lines means the reload replaced the shop's two visuals instead of
        // adding new ones beside them.
        assertEquals(2, e.split("\n").length, e);
    }

    @Test
    void fixRemovesEveryVisualAndRemakesHolograms() throws Exception {
        c = Console.fresh();
        run("join Alice op");
        shop("Alice", "givedisplay Alice", 0, 7);
        class_3218 w = c.server.method_30002();
        for (int i = 0; i < 2; i++) { // a stray tagged hologram and an untagged entity
            class_8113.class_8123 t = class_1299.field_42457.method_5883(w);
            // Only the first entity gets the visual tag, so `fix` should remove it and keep the
            // untagged one.
            if (i == 0) t.method_5780("playershop_visual");
            w.method_8649(t);
        }
        String before = run("entities");
        // The count of 3 is the shop's two tagged visuals plus the stray tagged one. The untagged
        // entity is left alone.
        has(run("Alice /playershop fix"), "Alice (chat) 3 entités visuelles supprimées, hologrammes recréés.");
        String after = run("entities");
        // The second space-separated field of each entity line is its id. An old id survives
        // exactly when that entity was untagged, so every tagged entity was removed and the
        // holograms came back as new entities.
        for (String l : before.split("\n")) assertEquals(!l.contains("playershop_visual"), after.contains(l.split(" ")[1]));
        has(after, "tags=[playershop_visual] item=Diamond", "tags=[playershop_visual] background=40000000 text=Shop de Alice");
        // Three lines: the remade item display, the remade text display and the untagged entity.
        assertEquals(3, after.split("\n").length, after);
    }

    @Test
    void stageIsKeptAndShowsItsLimit() throws Exception {
        // With `[1,7]`, stage 1 allows one shop and stage 2 allows seven. The range check rejects
        // stage 6 because the highest stage is 5.
        c = Console.fresh(j -> j.add("stageLimits", JsonParser.parseString("[1,7]")));
        has(run("join Alice op", "join Bob", "Alice /playershop setstage Bob 3", "Alice /playershop setstage Bob 6",
                "/playershop checkstage Alice"), "Alice (chat) Palier 3 défini pour Bob.",
                "Alice (chat) Integer must not be more than 5, found 6", "[Server] Alice est au palier 1 (limite : 1 shops).");
        c.stop();
        c = Console.start();
        // Bob's stage 3 survives the restart. It is past the two-entry list, so the last limit, 7,
        // applies. Index 1 skips the single line printed by `join`.
        assertEquals("Bob (chat) Bob est au palier 3 (limite : 7 shops).", run("join Bob", "Bob /playershop checkstage Bob").split("\n")[1]);
    }

    @Test
    void browseListsItemsThenSellersCheapestFirst() throws Exception {
        c = Console.fresh();
        // Before any shop sells something, `browse` opens no directory and only shows this
        // action-bar message.
        has(run("join Alice op", "join Bob", "join Carol", "Bob /playershop browse"),
                "Bob (barre d'action) Aucun shop n'a d'objet en vente pour le moment.");
        // Carol sells diamonds at 5 from x 0, and Alice sells diamonds at 3 from x 2.
        shop("Carol", "givedisplay Carol", 0, 5);
        shop("Alice", "givedisplay Alice", 2, 3);
        String dir = run("Bob /playershop browse", "gui Bob");
        has(dir, "Bob voit « Annuaire des shops (1/1) »", "[0] Diamond {1x Diamond");
        // Two shops selling the same item share one directory entry, so there is no slot `[1]`.
        assertFalse(dir.contains("[1]"), dir);
        // Clicking the item lists its sellers cheapest first: Alice's price of 3 at 2, 64, 0 comes
        // before Carol's price of 5 at 0, 64, 0.
        assertTrue(run("click Bob 0", "gui Bob").matches(
                "(?s).*\\[0] Prix : 3 \\$ .*Stock : 10 \\| Position : 2, 64, 0\n  \\[1] Prix : 5 \\$ .*Position : 0, 64, 0\n.*"));
        // A non-op who clicks a seller is told the position in chat. Bob clicks Carol's shop here.
        has(run("click Bob 1"), "Bob (chat) Ce shop se trouve en 0, 64, 0");
        // An op is teleported to the centre of the shop block, 0.5 64.0 0.5.
        has(run("Alice /playershop browse", "click Alice 0", "click Alice 1"), "Alice téléporté en 0.5 64.0 0.5");
    }

    @Test
    void directoryPagesBy45() throws Exception {
        c = Console.fresh();
        run("join Bob");
        // Shops are registered straight in the saved state, without being placed as blocks. Each
        // holds paper named P00 to P49, so all 50 entries stay distinct.
        ShopState s = ShopState.getServerState(c.server.method_30002());
        for (int i = 0; i < 50; i++) { // server shops (infinite stock) of 50 named papers
            class_2338 pos = new class_2338(i, 70, 0);
            s.addShop(pos, ShopState.SERVER_UUID);
            class_1799 paper = new class_1799(class_1802.field_8407);
            paper.method_57379(class_9334.field_49631, class_2561.method_43470(String.format("P%02d", i)));
            s.getShop(pos).itemType = paper;
        }
        String p1 = run("Bob /playershop browse", "gui Bob");
        // A page holds 45 entries in slots 0 to 44, with "next page" in slot 53. 50 entries
        // therefore make two pages.
        has(p1, "(1/2)", "[0] P00 {", "[44] P44 {", "[53] Page suivante");
        assertFalse(p1.contains("P45") || p1.contains("[45]"), p1);
        String p2 = run("click Bob 53", "gui Bob");
        // Page 2 holds the remaining five, P45 to P49, in slots 0 to 4. "Previous page" sits in
        // slot 45, and with no later page there is no slot 53.
        has(p2, "(2/2)", "[0] P45 {", "[4] P49 {", "[45] Page précédente");
        assertFalse(p2.contains("[5]") || p2.contains("[53]"), p2);
        has(run("click Bob 45", "gui Bob"), "(1/2)", "[0] P00 {");
    }
}
