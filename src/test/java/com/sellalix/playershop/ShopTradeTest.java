/*
 * Tests trading at shops: buying from player and server shops, selling to admin buy shops,
 * breaking shops, paying absent owners when they join, the hologram entities and the CSV
 * transaction log. `trade` buys or sells a typed amount at a shop, and `admin` has op Root set up
 * a server or admin buy shop. Tests change saved shop fields, such as `storedFunds` and the trade
 * history's reset time, directly through `c.shop` to reach states that would otherwise take real
 * time. CSV lines are written off the server thread, so they are awaited.
 */
package com.sellalix.playershop;

import static com.sellalix.playershop.Console.has;
import static org.junit.jupiter.api.Assertions.*;

import com.sellalix.playershop.world.ShopState;

import java.math.BigDecimal;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 10 (buy), 11 (sell), 13 (break), 14 (join), 15 (holograms), 21 (CSV log). */
class ShopTradeTest {
    /**
     * One day in milliseconds, used to move the trade history's last reset time backwards.
     */
    private static final long DAY = 86_400_000L;
    private Console c;

    @AfterEach
    void stop() {
        if (c != null) c.stop();
    }

    /**
     * Steps are separated by semicolons, so no single step may contain one.
     */
    private String run(String lines) {
        return c.run(lines.split(";"));
    }

    /** A customer opens the shop at x 64 0 and trades a typed amount. */
    private String trade(String who, int x, int qty) {
        // Slot 16 opens the typed-amount path. The trailing 0.3 s wait clears the 250 ms purchase
        // cooldown before the next trade.
        return run("useon " + who + " " + x + " 64 0;click " + who + " 16;type " + who + " " + qty + ";click " + who + " 2;wait 0.3");
    }

    /** Root (op) places an admin shop of that kind at x 64 0 for item at price; its management GUI stays open. */
    private void admin(String kind, int x, String item, int price) {
        // Root's shop block goes down from slot 0, which leaves the given item in slot 1 for the
        // cursor. Slot 10 sets it as the item, and slots 16 and 2 set the price.
        run("join Root op;Root /playershop " + kind + ";give Root " + item + ";useon Root " + x + " 63 0;useon Root " + x
                + " 64 0;cursor Root 1;click Root 10;click Root 16;type Root " + price + ";click Root 2");
    }

    @Test
    void buyGivesItemsPaysOwnerOrStoresFundsLessTaxAndLogs() throws Exception {
        // With a tax of 0.25, a 16-diamond purchase at 5 costs Bob 80, and Alice receives 80 ×
        // 0.75 = 60.
        c = Console.fresh(j -> j.addProperty("transactionTax", 0.25));
        c.run(Console.ALICE_SHOP);
        String out = run("useon Bob 0 64 0;gui Bob;click Bob 12;wait 0.3;inv Bob;balance Bob;balance Alice");
        has(out, "[10] Acheter x1", "[12] Acheter x16 {16x Diamond (minecraft:diamond)} | Prix : 80 $", "[14] Indisponible",
                "Alice (barre d'action) Vente ! +60.00 $", "Bob (titre) Achat effectué !", "Bob (sous-titre) 16x Diamond",
                "[0] 16x Diamond", "Bob : IMPACTOR=20", "Alice : IMPACTOR=60");
        // owner offline: the sum waits in the shop
        has(run("leave Alice") + trade("Bob", 0, 3) + run("inv Bob"), "[0] 19x Diamond");
        // While Alice is offline, 3 × 5 = 15 less 25% gives 11.25, which is kept in the shop. The
        // stock is 64 − 16 − 3 = 45.
        assertEquals(0, new BigDecimal("11.25").compareTo(c.shop(0).storedFunds));
        assertEquals(45, c.shop(0).stockCount);
        String alice = MinecraftServer.offlineUuid("Alice").toString();
        // The CSV is written off the server thread, so the test waits for the later line and then
        // checks the earlier one.
        Console.await(() -> Console.csv().contains("Bob;BUY;Diamond;3;15;$;" + alice + ";0,64,0"));
        has(Console.csv(), ";Bob;BUY;Diamond;16;80;$;" + alice + ";0,64,0");
    }

    @Test
    void buyRefusedWithoutMoneyStockOrSpace() throws Exception {
        c = Console.fresh();
        c.run(Console.ALICE_SHOP);
        // Bob's 100 cannot cover 21 × 5 = 105.
        has(trade("Bob", 0, 21), "Bob (barre d'action) Vous n'avez pas assez de Dollars.");
        // 65 is more than the 64 in stock.
        has(run("pay Bob IMPACTOR 1000") + trade("Bob", 0, 65), "Stock insuffisant.");
        // room left: 4 on a stack of 60, none elsewhere
        has(run("give Bob diamond 60;give Bob dirt 2240") + trade("Bob", 0, 5), "Votre inventaire est plein.");
        // Bob's balance is 100 + 1000 − 4 × 5 = 1080, and the stock is 64 − 4 = 60.
        has(trade("Bob", 0, 4) + run("inv Bob;balance Bob"), "[0] 64x Diamond", "Bob : IMPACTOR=1080");
        assertEquals(60, c.shop(0).stockCount);
    }

    @Test
    void serverShopTradeLimitRefusesAndResetsByPeriod() throws Exception {
        c = Console.fresh();
        admin("giveserver", 2, "ender_pearl", 1);
        // The right click on slot 22 sets a per-player limit of 20, and the left click sets the
        // daily period.
        run("click Root 22 right;type Root 20;click Root 2;click Root 22;close Root;join Bob;pay Bob IMPACTOR 1000");
        // DAILY limit of 20; given in stacks of 16, infinite stock left alone
        has(trade("Bob", 2, 20) + run("inv Bob"), "[0] 16x Ender Pearl", "[1] 4x Ender Pearl");
        // Server stock is infinite, so the count stays 0 and is not reduced by sales.
        assertEquals(0, c.shop(2).stockCount);
        has(trade("Bob", 2, 1), "Limite d'achat atteinte (20/20).");
        ShopState.PlayerTradeData t = c.shop(2).playerHistory.get(MinecraftServer.offlineUuid("Bob"));
        // Moving the last reset two days back makes the daily limit reset on the next trade.
        t.lastResetTime -= 2 * DAY;
        assertFalse(trade("Bob", 2, 20).contains("Limite"));
        // WEEKLY: same week still limited, a past week resets
        run("useon Root 2 64 0;click Root 22;close Root");
        has(trade("Bob", 2, 1), "Limite d'achat atteinte (20/20).");
        t.lastResetTime -= 8 * DAY;
        assertFalse(trade("Bob", 2, 5).contains("Limite"));
        // After eight days the weekly limit resets, so the count restarts at this trade's 5.
        assertEquals(5, t.count);
        // NONE: never resets
        run("useon Root 2 64 0;click Root 22;close Root");
        // With the NONE period even 400 days do not reset the count. 5 + 16 = 21 would pass 20, so
        // the trade is refused.
        t.lastResetTime -= 400 * DAY;
        has(trade("Bob", 2, 16), "Limite d'achat atteinte (5/20).");
        // 1000 − 20 − 20 − 5 = 955, with one pearl per dollar of price.
        has(run("balance Bob"), "IMPACTOR=955");
    }

    @Test
    void sellToAdminBuyShopTakesItemsPaysAndLowersCapacity() throws Exception {
        c = Console.fresh();
        admin("giveadminbuy", 4, "apple", 2);
        // A left click on slot 13 makes the stock limited. Typing 30 makes it the capacity of the
        // buy shop, which sales lower.
        run("click Root 13;click Root 13 right;type Root 30;click Root 2;close Root;join Bob;give Bob apple 20");
        String out = run("useon Bob 4 64 0;gui Bob;click Bob 12;wait 0.3;inv Bob;balance Bob;entities");
        // Selling 16 apples at 2 pays 32, leaves Bob 4 apples and brings the capacity to 30 − 16 =
        // 14.
        has(out, "[12] Vendre x16 {16x Apple (minecraft:apple)} | Gain : 32 $", "[14] Indisponible",
                "Bob (barre d'action) Vous avez vendu 16x Apple pour 32 $.", "[0] 4x Apple", "IMPACTOR=32",
                "text=Rachat Admin | Apple | 2 $ | Rachat : 14 restants");
        has(trade("Bob", 4, 5), "Vous n'avez pas assez d'objets.");
        // Selling 4 more leaves a capacity of 10. A later 11 exceeds that and is refused whole, so
        // Bob keeps all 20 apples and the 32 + 8 = 40 earned.
        has(trade("Bob", 4, 4) + run("give Bob apple 20") + trade("Bob", 4, 11) + run("inv Bob;balance Bob"),
                "vendu 4x Apple pour 8 $", "Ce shop ne peut plus racheter.", "[0] 20x Apple", "IMPACTOR=40");
        assertEquals(10, c.shop(4).stockCount);
        Console.await(() -> Console.csv().contains("Bob;SELL;Apple;4;8;$;ADMIN_SHOP;4,64,0"));
        has(Console.csv(), "Bob;SELL;Apple;16;32;$;ADMIN_SHOP;4,64,0");
    }

    @Test
    void breakRefusesOthersAndReturnsFundsStockAndItem() throws Exception {
        c = Console.fresh();
        c.run(Console.ALICE_SHOP);
        run("leave Alice");
        // Bob buys 2 while Alice is away, so 10 is stored in the shop and 62 diamonds remain.
        trade("Bob", 0, 2);
        // an owner who is not op may break an own shop
        has(run("join Dan;/playershop givedisplay Dan;useon Dan 2 63 0;break Bob 2 64 0;break Dan 2 64 0;pickup Dan"),
                "Bob (barre d'action) Ce shop ne vous appartient pas.", "Dan ramasse 1x PlayerShop");
        assertNull(c.shop(2));
        // an op may not break it while its absent owner's funds are stored in it; they go to the owner
        has(run("join Carol;useon Carol 0 64 0;break Bob 0 64 0;join Root op;break Root 0 64 0"),
                "Bob (barre d'action) Ce shop ne vous appartient pas.", "Root (barre d'action) Ce shop ne vous appartient pas.");
        assertNotNull(c.shop(0));
        run("join Alice");
        // Alice's join pays out the 10 stored by Bob's purchase. Setting the stored funds to 1
        // afterwards shows that breaking the shop pays that remainder to her as well.
        c.shop(0).storedFunds = BigDecimal.ONE;
        String out = run("break Root 0 64 0;inv Root;balance Root;balance Alice;entities");
        // Root gets the 62 diamonds of stock but no money. Alice ends with 10 + 1 = 11. The
        // dropped shop item is a plain item entity, and no hologram remains.
        has(out, "Alice (barre d'action) Vous avez récupéré 1 $ stockés dans le shop.", "[0] 62x Diamond", "Root : IMPACTOR=0",
                "Alice : IMPACTOR=11", "minecraft:item ");
        assertFalse(out.contains("playershop_visual"), out);
        assertNull(c.shop(0));
        // Breaking closed Carol's open GUI, removed the block and left the shop item for Root to
        // pick up.
        has(run("gui Carol;useon Bob 0 64 0;pickup Root"), "Carol n'a pas d'interface ouverte",
                "Il n'y a pas de bloc à cliquer en BlockPos{x=0, y=64, z=0}", "Root ramasse 1x PlayerShop (minecraft:barrel)");
    }

    @Test
    void ownerPaidOnJoinThenToldEarningsAndEmptyShops() throws Exception {
        c = Console.fresh();
        c.run(Console.ALICE_SHOP);
        run("leave Alice;pay Bob IMPACTOR 220");
        // Bob's 100 + 220 buys all 64 diamonds at 5, so 320 is stored for Alice.
        trade("Bob", 0, 64);
        String out = run("join Alice;balance Alice");
        // The stored 320 is paid as soon as she joins, but the earnings message only comes about
        // 13 seconds later, together with the notice about her empty shop.
        has(out, "Alice : IMPACTOR=320");
        assertFalse(out.contains("Gains"), out);
        assertEquals(0, BigDecimal.ZERO.compareTo(c.shop(0).storedFunds));
        has(run("wait 13"), "Alice (chat) Gains reçus pendant votre absence : 320.0 $",
                "Alice (chat) Vous avez 1 shop(s) vide(s).");
        // funds in a currency that no economy offers stay in the shop
        c.shop(0).currencyId = "gone:coins";
        c.shop(0).storedFunds = BigDecimal.TEN;
        // Funds in an unknown currency are neither paid on join nor cleared from the shop.
        has(run("leave Alice;join Alice;balance Alice"), "Alice : IMPACTOR=320");
        assertEquals(0, BigDecimal.TEN.compareTo(c.shop(0).storedFunds));
    }

    @Test
    void hologramsFollowEachChangeAndTheFlags() throws Exception {
        c = Console.fresh();
        c.run(Console.ALICE_SHOP);
        // The item icon floats at y 65.5 and the text at y 66.0, both above the block centre.
        has(run("entities"), "minecraft:item_display", "@ 0.5 65.5 0.5 tags=[playershop_visual] item=Diamond",
                "@ 0.5 66.0 0.5 tags=[playershop_visual] background=40000000 text=Shop de Alice | Diamond | 5 $ | Stock : 64");
        trade("Bob", 0, 1);
        String out = run("useon Alice 0 64 0;click Alice 16;type Alice 7;click Alice 2;entities");
        has(out, "text=Shop de Alice | Diamond | 7 $ | Stock : 63");
        // After a sale and a price change the text shows 7 $ and a stock of 63. There are still
        // exactly two tagged visuals, so the holograms were updated in place, not duplicated.
        assertEquals(2, out.split("playershop_visual").length - 1, out);
        c.stop();
        c = Console.fresh(j -> {
            j.addProperty("showHoloItemIcon", false);
            j.addProperty("showOwnerNameOnHolo", false);
            j.addProperty("showHoloPrice", false);
        });
        c.run(Console.ALICE_SHOP);
        out = run("entities");
        // With the icon, owner name and price turned off, only the text display remains, with a
        // generic title.
        has(out, "minecraft:text_display", "@ 0.5 65.5 0.5", "text=Shop Joueur | Diamond | Stock : 64");
        assertEquals(1, out.split("playershop_visual").length - 1, out);
    }
}
