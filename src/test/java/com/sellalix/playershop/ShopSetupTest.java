/*
 * Tests the life of a shop item: unpacking tokens, placing shop blocks against stage limits, and
 * managing a shop through its GUI. Management covers the sold item, stock, price and currency for
 * player shops, and stock mode, trade limits and periods for server shops. Each test starts a
 * fresh server, sometimes with edited limits. The local `run` takes one string of console lines
 * separated by semicolons. Shops placed by using an item on y 63 appear at y 64 and are checked
 * through `c.shop(x)`.
 */
package com.sellalix.playershop;

import static com.sellalix.playershop.Console.has;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sellalix.playershop.world.ShopState;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 6 (token), 8 (place), 9 (manage). */
class ShopSetupTest {
    /**
     * The running server's console, stopped after each test by the hook below.
     */
    private Console c;

    @AfterEach
    void stop() {
        if (c != null) c.stop();
    }

    /**
     * Semicolons split the steps, so a line must never contain one of its own.
     */
    private String run(String lines) {
        return c.run(lines.split(";"));
    }

    @Test
    void tokenUnpacksOnceAndIsRefusedAtStageLimit() throws Exception {
        c = Console.fresh();
        run("join Alice op;join Bob;join Carl creative;Alice /playershop givetoken Bob;Alice /playershop givetoken Carl");
        String bob = run("use Bob;inv Bob");
        // Unpacking replaces the token with one PlayerShop item.
        has(bob, "déballé", "[0] 1x PlayerShop (minecraft:barrel)");
        assertFalse(bob.contains("Jeton"), bob);
        // Carl is in creative mode, so he gets the shop item and keeps the token as well.
        has(run("use Carl;inv Carl"), "1x Jeton de PlayerShop", "1x PlayerShop");
        // stage 1 allows one shop: once it is placed, the next token stays packed
        String out = run("useon Bob 0 63 0;Alice /playershop givetoken Bob;use Bob;inv Bob");
        // Bob's new token stays packed once his one allowed shop is placed, and no shop item
        // appears.
        has(out, "Limite de shops atteinte (1/1)", "[0] 1x Jeton de PlayerShop");
        assertFalse(out.contains("x PlayerShop ("), out);
    }

    @Test
    void placeRegistersOwnerTypeAndEnforcesLimits() throws Exception {
        // Stage 1 allows two shops, and stage 2 and every later stage allow three.
        c = Console.fresh(j -> {
            JsonArray limits = new JsonArray();
            limits.add(2);
            limits.add(3);
            j.add("stageLimits", limits);
        });
        run("join Alice op;join Bob;Alice /playershop givedisplay Bob;Alice /playershop givedisplay Bob"
                + ";Alice /playershop givedisplay Bob;Alice /playershop givedisplay Bob");
        // Using the item on y 63 places the block at y 64.
        has(run("useon Bob 0 63 0;useon Bob 2 63 0"), "Bob pose minecraft:barrel en BlockPos{x=2, y=64, z=0}");
        // The shop's owner is Bob's player UUID, not that of Alice who gave the item.
        assertEquals(c.server.method_3760().getPlayer("Bob").method_5667(), c.shop(0).owner);
        has(run("useon Bob 4 63 0"), "Limite de shops atteinte (2/2)");
        assertNull(c.shop(4));
        // a protection that refuses the placement after the mod's check leaves no shop
        UseBlockCallback.EVENT.register((p, w, h, hit) -> hit.method_17777().method_10263() == 8 ? class_1269.field_5814 : class_1269.field_5811);
        // At stage 2 Bob may own a third shop, so only the protection callback stops the placement
        // at x 8.
        run("/playershop setstage Bob 2;useon Bob 8 63 0");
        assertNull(c.shop(8));
        // a stage past the configured list uses the last limit
        run("/playershop setstage Bob 5;useon Bob 4 63 0");
        assertNotNull(c.shop(4));
        // A fourth shop exceeds 3/3, and the unplaced item stays in Bob's inventory.
        has(run("useon Bob 6 63 0;inv Bob"), "(3/3)", "1x PlayerShop");
        // ops are not limited; admin items: server shops, buy flag
        run("Alice /playershop givedisplay Alice;Alice /playershop givedisplay Alice;useon Alice 20 63 0;useon Alice 22 63 0");
        assertNotNull(c.shop(22));
        // `hold Alice 1` switches to the second admin item after the first has been placed from
        // slot 0.
        has(run("Alice /playershop giveserver;Alice /playershop giveadminbuy;useon Alice 10 63 0;hold Alice 1;useon Alice 12 63 0"),
                "Shop serveur créé", "Shop de rachat admin créé");
        assertEquals(ShopState.SERVER_UUID, c.shop(10).owner);
        // The server shop has infinite stock and is not a buy shop. The admin buy shop carries the
        // buy flag.
        assertTrue(c.shop(10).infiniteStock && !c.shop(10).buyShop && c.shop(12).buyShop);
        // a non-op cannot place a server shop
        has(run("break Alice 10 64 0;pickup Bob;hold Bob 1;useon Bob 14 63 0;inv Bob"), "[1] 1x Shop Serveur");
        assertNull(c.shop(14));
    }

    @Test
    void managePlayerShopItemStockPriceCurrency() throws Exception {
        c = Console.fresh(j -> {
            // The config caps stock at 40 and prices at 1 to 100, blacklists diamonds as a sold
            // item, and removes two economies from currency selection.
            j.addProperty("maxStockPerShop", 40);
            j.addProperty("minPrice", 1);
            j.addProperty("maxPrice", 100);
            j.add("blacklistedItems", new Gson().toJsonTree(new String[] {"minecraft:diamond"}));
            j.add("blacklistedEconomies", new Gson().toJsonTree(new String[] {"COBBLE_DOLLARS", "PEBBLE_ECONOMY"}));
        });
        run("join Alice op;join Bob;Alice /playershop givedisplay Bob;useon Bob 0 63 0;give Bob minecraft:ender_pearl 48"
                + ";give Bob minecraft:diamond;give Alice minecraft:diamond");
        // Clicking slot 10 with the diamond on the cursor is refused because of the blacklist.
        has(run("useon Bob 0 64 0;cursor Bob 3;click Bob 10"), "Cet objet ne peut pas être vendu");
        // The pearls become the sold item. Slot 13 deposits a typed 10, and slot 22 then deposits
        // up to the cap of 40, leaving 48 − 40 = 8 pearls with Bob.
        String out = run("close Bob;useon Bob 0 64 0;cursor Bob 0;click Bob 10;click Bob 13;type Bob 10;click Bob 2;gui Bob"
                + ";click Bob 22;gui Bob;inv Bob");
        has(out, "Ender Pearl (minecraft:ender_pearl)} | Stock virtuel : 10", "Stock virtuel : 40", "] 8x Ender Pearl");
        // A typed deposit of 1 into a full shop is refused.
        has(run("click Bob 13;type Bob 1;click Bob 2"), "Le stock de ce shop est plein");
        // 0.5 is below the minimum of 1 and 101 is above the maximum of 100, so both are refused
        // and the price stays at zero.
        has(run("useon Bob 0 64 0;click Bob 16;type Bob 0.5;click Bob 2;useon Bob 0 64 0;click Bob 16;type Bob 101;click Bob 2"),
                "Prix invalide");
        assertEquals(0, c.shop(0).price.signum());
        // The price of 100 is accepted. Two currency clicks show Vault and then the physical
        // currency, skipping the two blacklisted economies.
        out = run("useon Bob 0 64 0;click Bob 16;type Bob 100;click Bob 2;click Bob 25;gui Bob;click Bob 25;gui Bob");
        has(out, "Prix : 100 $", "Actuelle : Vault", "Actuelle : Physique (Emerald)");
        // 2304 stone is 36 full stacks, enough to fill the inventory. Changing the item would hand
        // back the 40 pearls with nowhere to put them, so it is refused and the stock stays at 40.
        has(run("give Bob minecraft:stone 2304;useon Bob 0 64 0;cursor Bob 0;click Bob 10"), "Pas assez de place");
        assertEquals(40, c.shop(0).stockCount);
        // an op manages it too, past the blacklist; the old stock comes back in stacks of 16
        out = run("close Bob;useon Alice 0 64 0;cursor Alice 0;click Alice 10;gui Alice;inv Alice");
        has(out, "40x Ender Pearl rendus", "{1x Diamond (minecraft:diamond)} | Stock virtuel : 0",
                "[0] 16x Ender Pearl", "[1] 16x Ender Pearl", "[2] 8x Ender Pearl");
    }

    @Test
    void manageServerShopStockModeTradeLimitAndCurrencyLock() throws Exception {
        c = Console.fresh(j -> {
            // This hides the currency button on Bob's player shop, yet the op's server shop GUI
            // still shows slot 25. The price of 500 is accepted there even though `maxPrice` is
            // 100.
            j.addProperty("disableCurrencySelection", true);
            j.addProperty("maxPrice", 100);
        });
        run("join Alice op;join Bob;Alice /playershop givedisplay Bob;useon Bob 0 63 0;Alice /playershop giveserver"
                + ";useon Alice 4 63 0");
        assertFalse(run("useon Bob 0 64 0;gui Bob").contains("[25]"));
        // Before its item is set, the server shop turns away customers with this message, and the
        // owner too when sneaking.
        has(run("useon Bob 4 64 0"), "pas encore configuré");
        has(run("useon Alice 4 64 0 sneak"), "pas encore configuré");
        // A left click on slot 13 switches from unlimited stock to limited. A right click types
        // the stock. A right click on slot 22 types the per-player limit, and each left click
        // moves the period on: daily, then weekly, then none.
        String out = run("useon Alice 4 64 0;gui Alice;click Alice 13;gui Alice;click Alice 13 right;type Alice 50;click Alice 2"
                + ";click Alice 22 right;type Alice 3;click Alice 2;click Alice 22;gui Alice;click Alice 22;gui Alice"
                + ";click Alice 22;click Alice 16;type Alice 500;click Alice 2;gui Alice");
        has(out, "[25] Changer de devise", "Stock : Illimité", "Stock : Limité (1)", "Stock : Limité (50)",
                "Limite par joueur : 3", "Période : Journalière", "Période : Hebdomadaire", "Prix : 500 $");
        // The third left click on slot 22 brings the period to NONE.
        assertEquals("NONE", c.shop(4).tradeLimitPeriod);
        assertEquals(50, c.shop(4).stockCount);
    }
}
