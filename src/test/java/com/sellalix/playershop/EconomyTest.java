/*
 * Tests that a purchase charges the buyer and pays the owner in whichever currency the shop is set
 * to. It covers four economy back ends and a physical item currency. The `shop` helper starts a
 * fresh server and builds Alice's diamond shop, clicking the currency button a given number of
 * times. `buy` then has Bob buy a typed amount after waiting out the purchase cooldown.
 */
package com.sellalix.playershop;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EconomyTest {
    private Console console;

    @AfterEach
    void stop() {
        if (console != null) console.stop();
    }

    /** Alice's shop at 0 64 0 with 64 diamonds at {@code price}, its currency button clicked {@code cycles} times. */
    private String shop(Consumer<JsonObject> config, int cycles, String price) throws Exception {
        console = Console.fresh(config);
        console.run("join Alice op", "join Bob", "Alice /playershop givedisplay Alice", "useon Alice 0 63 0",
                "give Alice diamond 64", "useon Alice 0 64 0", "cursor Alice 0", "click Alice 10", "click Alice 22",
                "click Alice 16", "type Alice " + price, "click Alice 2");
        // Slot 25 cycles the currency. The parameter table shows the order: none for Impactor,
        // then CobbleDollars, Pebble, Vault and the physical item at 4.
        for (int i = 0; i < cycles; i++) console.run("click Alice 25");
        return console.run("gui Alice", "close Alice");
    }

    /** Bob buys a typed amount (the custom-amount path checks the money itself). */
    private String buy(int qty) {
        // The 0.3 s wait clears the 250 ms purchase cooldown, so two buys in a row are judged on
        // money alone.
        return console.run("wait 0.3", "useon Bob 0 64 0", "click Bob 16", "type Bob " + qty, "click Bob 2");
    }

    @ParameterizedTest
    @CsvSource({
            "0, Impactor - Dollars, pay Bob IMPACTOR 7, IMPACTOR=2, IMPACTOR=5",
            "1, CobbleDollars - Dollars, pay Bob COBBLE_DOLLARS 7, COBBLE_DOLLARS=2, COBBLE_DOLLARS=5",
            "2, Pebble - Pebbles, pay Bob PEBBLE_ECONOMY 7, PEBBLE_ECONOMY=2.0, PEBBLE_ECONOMY=5.0",
            "3, Vault - Vault, pay Bob VAULT 7, VAULT=2.0, VAULT=5.0",
            "4, Physique (Emerald) - Emerald, give Bob emerald 7, 2x Emerald, 5x Emerald"})
    void purchaseTakesFromBuyerAndPaysOwnerInShopCurrency(int cycles, String currency, String fund, String buyerLeft,
            String ownerPaid) throws Exception {
        assertTrue(shop(null, cycles, "5").contains("Actuelle : " + currency));
        // Bob gets 7 at a price of 5. The first unit leaves him 2, which is not enough for the
        // second.
        console.run(fund);
        assertTrue(buy(1).contains("Achat effectué"));
        String refused = buy(1);
        assertTrue(refused.contains("Vous n'avez pas assez de " + currency.split(" - ")[1]), refused);
        String bob = console.run("balance Bob", "inv Bob"), alice = console.run("balance Alice", "inv Alice");
        assertTrue(bob.contains(buyerLeft) && bob.contains("1x Diamond"), bob);
        assertTrue(alice.contains(ownerPaid), alice);
    }

    @Test
    void itemCurrencyCountsAllStacksTakesAcrossThemAndPaysInFullStacks() throws Exception {
        // Four cycles select the physical currency, with the item set to ender pearls. Two
        // diamonds at 20 cost 40 pearls.
        shop(json -> json.addProperty("currencyItem", "minecraft:ender_pearl"), 4, "20");
        // The 16 and 23 pearls sit in separate slots with stone between them, 39 in total. That is
        // one short, so the first buy is refused.
        console.run("give Bob ender_pearl 16", "give Bob stone", "give Bob ender_pearl 23");
        String refused = buy(2);
        assertTrue(refused.contains("Vous n'avez pas assez de Ender Pearl"), refused);
        console.run("give Bob ender_pearl 1");
        assertTrue(buy(2).contains("Achat effectué"));
        // All 40 pearls are taken across the stacks, and the diamonds land in freed slot 0 with
        // the stone untouched.
        assertEquals("""
                Inventaire de Bob (main : case 0)
                  [0] 2x Diamond (minecraft:diamond)
                  [1] 1x Stone (minecraft:stone)""", console.run("inv Bob"));
        // Alice is paid the 40 pearls as 16, 16 and 8, matching the 16-item stack size of ender
        // pearls.
        assertEquals("""
                Inventaire de Alice (main : case 0)
                  [0] 16x Ender Pearl (minecraft:ender_pearl)
                  [1] 16x Ender Pearl (minecraft:ender_pearl)
                  [2] 8x Ender Pearl (minecraft:ender_pearl)""", console.run("inv Alice"));
    }
}
