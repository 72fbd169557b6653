/*
 * Builds the chest-style menus of a block-based shop system: a paged directory of items on offer,
 * a per-item list of shops sorted by price, an owner's management screen, and the customer screen
 * for buying from or selling to a shop. Every screen reads and changes ShopState.ShopData objects
 * directly. After each change it calls state.saveShop(pos), and usually ShopVisuals.updateVisuals,
 * so the stored record and the in-world display follow the edit. Numeric edits go through
 * openNumberInput, an anvil text prompt whose callback parses the text and reopens the calling
 * screen. Purchases and sales pass a per-player cooldown, a periodic trade limit, and balance,
 * stock and inventory checks before items and money move through the EconomyProvider of the shop's
 * currency.
 */
package com.sellalix.playershop.screen;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.sellalix.playershop.service.EconomyManager;
import com.sellalix.playershop.service.economy.Currency;
import com.sellalix.playershop.service.economy.EconomyProvider;
import com.sellalix.playershop.util.DiscordWebhook;
import com.sellalix.playershop.util.LanguageUtil;
import com.sellalix.playershop.util.NotificationUtil;
import com.sellalix.playershop.util.TransactionLogger;
import com.sellalix.playershop.world.ShopState;
import com.sellalix.playershop.world.ShopVisuals;
import com.mojang.authlib.properties.PropertyMap;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

/**
 * All members are static and each screen is rebuilt from scratch when opened. Button callbacks
 * capture the player, shop object and position they were built with, so a button acts on the
 * ShopData instance passed in at build time rather than looking the shop up again.
 */
public class ShopGui {

    /**
     * Holds the last transaction attempt time in milliseconds per player UUID. processTransaction
     * and processSellTransaction share it, so a buy and a sell within 250 ms of each other also
     * block each other. The time is written for every attempt that passes the gap, even when a
     * later check then refuses it.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Sets the minimum gap between two transaction attempts by one player; an attempt inside the
     * gap returns silently with no message. Example: after an attempt at t=1000, one at t=1200 is
     * dropped because 200 < 250, and one at t=1250 passes.
     */
    private static final long COOLDOWN_MS = 250;

    /**
     * Maps a player UUID to the position of the shop whose management or customer screen that
     * player has open. The entry is put when either screen opens and removed by that screen's
     * onClose override. The map is public and mutable.
     */
    public static final Map<UUID, class_2338> OPEN_SHOPS = new HashMap<>();

    /**
     * Always asks for page 0; openDirectoryPage clamps the page in any case.
     */
    public static void openDirectory(class_3222 player, ShopState state) {
        openDirectoryPage(player, state, 0);
    }

    /**
     * Builds one directory page: one icon per distinct item among shops that can trade right now,
     * sorted by display name, 45 per page in slots 0 to 44, with previous and next buttons in
     * slots 45 and 53. Clicking an icon opens openSellersList for that item at its first page. The
     * item list is rebuilt from state on every call, so paging also shows shops that changed since
     * the last page was drawn.
     */
    private static void openDirectoryPage(class_3222 player, ShopState state, int page) {
        Map<String, class_1799> uniqueItems = new HashMap<>();
        for (ShopState.ShopData shop : state.getAllShops().values()) {
            // Shops with no item configured never appear in the directory.
            if (shop.itemType.method_7960())
                continue;
            // A selling shop with finite stock at zero or below is hidden. Buy shops and infinite
            // shops stay listed even at zero, because for a buy shop the count is what it will
            // still take (see processSellTransaction).
            if (shop.stockCount <= 0 && !shop.infiniteStock && !shop.buyShop)
                continue;

            // The count is forced to 1 so the icon and the key below do not depend on how many
            // items a shop holds.
            class_1799 singleItem = shop.itemType.method_7972();
            singleItem.method_7939(1);
            // The dedup key joins the item's registry id string with the string form of
            // method_57353 on the stack, so shops of the same item with different component data
            // get separate entries. Only the first shop seen for a key supplies the icon, and
            // HashMap iteration order decides which shop that is.
            String key = singleItem.method_41409().method_40230().get().method_29177().toString()
                    + singleItem.method_57353().toString();
            if (!uniqueItems.containsKey(key)) {
                uniqueItems.put(key, singleItem);
            }
        }
        List<class_1799> sortedItems = new ArrayList<>(uniqueItems.values());
        // Sorts by the plain string of the display name, using ordinary case-sensitive String
        // ordering.
        sortedItems.sort(Comparator.comparing(st -> st.method_7964().getString()));
        // With nothing to show, the player gets a short message and no screen opens. Returning
        // here also guarantees that totalPages is at least 1 below.
        if (sortedItems.isEmpty()) {
            player.method_7353(LanguageUtil.translate("gui.playershop.directory.no_shops"), true);
            return;
        }
        int itemsPerPage = 45;
        // Ceiling division: 45 items give 1 page, 46 give 2, and 100 give 3.
        int totalPages = (int) Math.ceil((double) sortedItems.size() / itemsPerPage);
        // Out-of-range pages are clamped rather than refused, so a stale next-page click after
        // shops disappeared lands on the last page that still exists. Example: page 5 of 3 pages
        // becomes page 2, and a negative page becomes 0.
        if (page < 0)
            page = 0;
        if (page >= totalPages)
            page = totalPages - 1;
        // The lambdas below need an effectively final copy of the clamped page number.
        final int currentPage = page;
        // The chosen screen type must offer at least 54 slots, because the navigation buttons use
        // slots 45 and 53.
        SimpleGui gui = new SimpleGui(class_3917.field_17327, player, false);
        gui.setTitle(LanguageUtil.translate("gui.playershop.directory.title", page + 1, totalPages));
        fillBg(gui);
        // Example: page 2 of 100 items gives start 90 and end 100, which fills slots 0 to 9 and
        // leaves the rest as filler.
        int start = page * itemsPerPage, end = Math.min(start + itemsPerPage, sortedItems.size());
        for (int i = start; i < end; i++) {
            class_1799 itemDisplay = sortedItems.get(i);
            // Each callback captures the count-1 stack from the list and uses it as the search
            // target for openSellersList.
            gui.setSlot(i - start, new GuiElementBuilder(itemDisplay).setName(itemDisplay.method_7964())
                    .setLore(List.of(LanguageUtil.translate("gui.playershop.directory.item.lore")))
                    .setCallback((idx, type, act) -> openSellersList(player, itemDisplay, state, 0)));
        }
        // The previous button appears only after the first page and the next button only before
        // the last, so every target page is in range.
        if (page > 0)
            gui.setSlot(45, new GuiElementBuilder(class_1802.field_8107)
                    .setName(LanguageUtil.translate("gui.playershop.previous_page"))
                    .setCallback((idx, type, act) -> openDirectoryPage(player, state, currentPage - 1)));
        if (page < totalPages - 1)
            gui.setSlot(53, new GuiElementBuilder(class_1802.field_8107)
                    .setName(LanguageUtil.translate("gui.playershop.next_page"))
                    .setCallback((idx, type, act) -> openDirectoryPage(player, state, currentPage + 1)));
        gui.open();
    }

    /**
     * Lists every shop offering the given item, cheapest first, as one icon per shop showing
     * price, stock and coordinates. Clicking teleports players who pass method_5687(2) to the shop
     * and shows everyone else its location. If no shop qualifies, the viewer gets a message and
     * goes back to the directory.
     */
    private static void openSellersList(class_3222 player, class_1799 itemTarget, ShopState state, int page) {
        class_1799 targetSingle = itemTarget.method_7972();
        targetSingle.method_7939(1);
        // Uses the same availability filter as the directory, then matches the shop's stack
        // against the target with method_31577, both at count 1, so stacks that differ only in
        // amount still match.
        List<Map.Entry<class_2338, ShopState.ShopData>> sellers = state.getAllShops().entrySet().stream()
                .filter(entry -> {
                    if (entry.getValue().stockCount <= 0 && !entry.getValue().infiniteStock
                            && !entry.getValue().buyShop)
                        return false;
                    class_1799 shopItemSingle = entry.getValue().itemType.method_7972();
                    shopItemSingle.method_7939(1);
                    return class_1799.method_31577(shopItemSingle, targetSingle);
                })
                .sorted(Comparator.comparing(entry -> entry.getValue().price)).collect(Collectors.toList());
        // This happens when the last matching shop ran out between opening the directory and
        // clicking the item.
        if (sellers.isEmpty()) {
            player.method_7353(LanguageUtil.translate("gui.playershop.offers.unavailable"), true);
            openDirectory(player, state);
            return;
        }
        int itemsPerPage = 45;
        int totalPages = (int) Math.ceil((double) sellers.size() / itemsPerPage);
        if (page < 0)
            page = 0;
        // totalPages > 0 always holds here, because the empty list already returned above.
        if (page >= totalPages && totalPages > 0)
            page = totalPages - 1;
        final int currentPage = page;
        SimpleGui gui = new SimpleGui(class_3917.field_17327, player, false);
        gui.setTitle(LanguageUtil.translate("gui.playershop.offers.title", itemTarget.method_7964().getString()));
        fillBg(gui);
        int start = page * itemsPerPage, end = Math.min(start + itemsPerPage, sellers.size());
        for (int i = start; i < end; i++) {
            Map.Entry<class_2338, ShopState.ShopData> entry = sellers.get(i);
            class_2338 pos = entry.getKey();
            ShopState.ShopData shop = entry.getValue();
            // Player shops get an icon carrying a component built from the owner UUID. Any
            // exception while building it is swallowed and the icon stays without it. Server shops
            // use a different fixed item instead.
            class_1799 head = new class_1799(class_1802.field_8575);
            if (shop.isServerShop()) {
                head = new class_1799(class_1802.field_8866);
            } else {
                try {
                    head.method_57379(class_9334.field_49617,
                            new class_9296(Optional.empty(), Optional.ofNullable(shop.owner), new PropertyMap()));
                } catch (Exception ignored) {
                }
            }
            List<class_2561> lore = new ArrayList<>();
            // Server shops say whether they buy or sell and show infinite or counted stock. Player
            // shops always show the counted stock.
            if (shop.isServerShop()) {
                if (shop.buyShop) {
                    lore.add(LanguageUtil.translate("gui.playershop.offers.shop.admin_buy"));
                } else {
                    lore.add(LanguageUtil.translate("gui.playershop.offers.shop.server"));
                }
                if (shop.infiniteStock)
                    lore.add(LanguageUtil.translate("gui.playershop.stock.infinite"));
                else
                    lore.add(class_2561.method_43470("")
                            .method_10852(LanguageUtil.translate("gui.playershop.stock.prefix"))
                            .method_27693(String.valueOf(shop.stockCount)));
            } else {
                lore.add(class_2561.method_43470("").method_10852(LanguageUtil.translate("gui.playershop.stock.prefix"))
                        .method_27693(String.valueOf(shop.stockCount)));
            }
            lore.add(
                    class_2561.method_43470("").method_10852(LanguageUtil.translate("gui.playershop.position.prefix"))
                            .method_27693(pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()));

            // The teleport hint shows only to viewers who pass the same method_5687(2) test the
            // click callback uses.
            if (player.method_5687(2)) {
                lore.add(LanguageUtil.translate("gui.playershop.offers.shop.teleport"));
            }

            // Buy shops get a buy prefix and all others a sell prefix, followed by the price and
            // the symbol of the shop's currency option.
            String symbol = shop.getOption().currency().symbol();
            class_2561 pricePrefix = shop.buyShop ? LanguageUtil.translate("gui.playershop.price.buy_prefix")
                    : LanguageUtil.translate("gui.playershop.price.sell_prefix");

            gui.setSlot(i - start, new GuiElementBuilder(head)
                    .setName(class_2561.method_43473().method_10852(pricePrefix)
                            .method_27693(shop.price + " " + symbol))
                    .setLore(lore)
                    .setCallback((idx, type, act) -> {
                        // Permission is checked again when the click happens. The target is the
                        // shop's x and z plus 0.5 with its y unchanged, in the world from
                        // method_37908, and the player's own method_36454 and method_36455 values
                        // are passed along. Example: a shop at (10, 64, -3) gives the target
                        // (10.5, 64, -2.5). Both branches close the screen.
                        if (player.method_5687(2)) { // OP Teleport
                            player.method_14251((class_3218) player.method_37908(), pos.method_10263() + 0.5,
                                    pos.method_10264(), pos.method_10260() + 0.5, player.method_36454(),
                                    player.method_36455());
                            player.method_7346();
                        } else { // Normal display
                            player.method_7353(LanguageUtil.translate("feedback.playershop.shop_location",
                                    pos.method_10263(), pos.method_10264(), pos.method_10260()), false);
                            player.method_7346();
                        }
                    }));
        }
        if (page > 0)
            gui.setSlot(45, new GuiElementBuilder(class_1802.field_8107)
                    .setName(LanguageUtil.translate("gui.playershop.previous_page"))
                    .setCallback((idx, type, act) -> openSellersList(player, itemTarget, state, currentPage - 1)));
        if (page < totalPages - 1)
            gui.setSlot(53, new GuiElementBuilder(class_1802.field_8107)
                    .setName(LanguageUtil.translate("gui.playershop.next_page"))
                    .setCallback((idx, type, act) -> openSellersList(player, itemTarget, state, currentPage + 1)));
        // Slot 49 goes back to the directory's first page, not the page the player came from.
        gui.setSlot(49, new GuiElementBuilder(class_1802.field_8077)
                .setName(LanguageUtil.translate("gui.playershop.back"))
                .setCallback((idx, type, act) -> openDirectory(player, state)));
        gui.open();
    }

    /**
     * Builds the owner or admin screen for one shop. Slot 10 swaps the traded item. Player shops
     * get deposit buttons in slots 13 and 22, while server shops get stock mode in 13 and the
     * trade limit in 22. Slot 16 edits the price, and slot 25, when allowed, cycles the currency.
     * Each change saves the shop and reopens this screen to show the new values.
     */
    public static void openManagement(class_3222 player, ShopState.ShopData shop, class_2338 pos, ShopState state) {
        // onClose removes the OPEN_SHOPS entry. Reopen paths call gui.close() before
        // openManagement, so the removal runs first and the new screen's put restores the entry.
        // Reversing that order would let the old screen's removal delete the new screen's entry.
        SimpleGui gui = new SimpleGui(class_3917.field_17326, player, false) {
            @Override
            public void onClose() {
                OPEN_SHOPS.remove(player.method_5667());
            }
        };
        gui.setTitle(LanguageUtil.translate("gui.playershop.management.title")
                .method_10852(shop.isServerShop() ? LanguageUtil.translate("gui.playershop.management.admin_suffix")
                        : class_2561.method_43473()));
        fillBg(gui);
        // The position is registered right after the screen is built, before any button can fire.
        OPEN_SHOPS.put(player.method_5667(), pos);

        // Slot 10: Item
        class_1799 icon = shop.itemType.method_7960() ? new class_1799(class_1802.field_8077)
                : shop.itemType.method_7972();
        List<class_2561> iconLore = new ArrayList<>();
        // Server shops show their mode and infinite or counted stock. Player shops show their
        // stock under the virtual stock label.
        if (shop.isServerShop()) {
            if (shop.buyShop)
                iconLore.add(LanguageUtil.translate("gui.playershop.management.mode.buy"));
            else
                iconLore.add(LanguageUtil.translate("gui.playershop.management.mode.sell"));
            if (shop.infiniteStock)
                iconLore.add(LanguageUtil.translate("gui.playershop.stock.infinite"));
            else
                iconLore.add(class_2561.method_43470("")
                        .method_10852(LanguageUtil.translate("gui.playershop.stock.prefix"))
                        .method_27693("§b" + shop.stockCount));
        } else {
            iconLore.add(
                    class_2561.method_43470("")
                            .method_10852(LanguageUtil.translate("gui.playershop.management.virtual_stock"))
                            .method_27693("§b" + shop.stockCount));
        }
        // Clicking with a non-empty cursor stack replaces the shop's item. Clicking with an empty
        // cursor does nothing.
        gui.setSlot(10, new GuiElementBuilder(icon)
                .setName(LanguageUtil.translate("gui.playershop.management.item_slot.title")).setLore(iconLore)
                .setCallback((idx, type, act) -> {
                    class_1799 cursor = player.field_7512.method_34255();
                    if (!cursor.method_7960()) {
                        // Bypass blacklist if OP
                        if (!player.method_5687(2)) { // 2 = Admin level
                            class_2960 id = class_7923.field_41178.method_10221(cursor.method_7909());
                            PlayerShopConfig config = PlayerShopConfig.get();

                            if (config.blacklistedItems.contains(id.toString()) ||
                                    config.blacklistedMods.contains(id.method_12836())) {
                                player.method_7353(LanguageUtil.translate("feedback.playershop.item_blacklisted"), true);
                                return;
                            }
                        }
                        // 1. Return old items
                        if (!shop.itemType.method_7960() && shop.stockCount > 0 && !shop.isServerShop()) {
                            if (!hasSpace(player, shop.itemType, (int) shop.stockCount)) {
                                player.method_7353(LanguageUtil.translate("feedback.playershop.inventory_full_return"),
                                        true);
                                return;
                            }
                            // Give the stock back in stacks of the item's max stack size
                            class_1799 toReturn = shop.itemType.method_7972();
                            // Example: 150 in stock with a max stack of 64 returns stacks of 64,
                            // 64 and 22.
                            long remaining = shop.stockCount;
                            int maxStack = toReturn.method_7914();

                            while (remaining > 0) {
                                int count = (int) Math.min(remaining, maxStack);
                                class_1799 stack = toReturn.method_7972();
                                stack.method_7939(count);
                                player.method_31548().method_7398(stack);
                                remaining -= count;
                            }
                            player.method_7353(
                                    LanguageUtil.translate("feedback.playershop.items_returned", shop.stockCount,
                                            shop.itemType.method_7964().getString()),
                                    false);
                        }
                        // 2. Set new item
                        shop.itemType = cursor.method_7972();
                        shop.itemType.method_7939(1);
                        shop.stockCount = 0; // The stock, admin stock too, is reset when the item changes

                        // Saving and refreshing the display happen before the reopen, so the new
                        // screen and the world display agree with the stored record.
                        state.saveShop(pos);
                        ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                        gui.close();
                        openManagement(player, shop, pos, state);
                    }
                }));

        // Slot 13: Deposit Specific / Stock Mode
        if (!shop.isServerShop()) {
            gui.setSlot(13,
                    new GuiElementBuilder(class_1802.field_8239)
                            .setName(LanguageUtil.translate("gui.playershop.management.deposit_specific.title"))
                            .setCallback((idx, type, act) -> {
                                // Nothing can be deposited until an item is set.
                                if (shop.itemType.method_7960())
                                    return;
                                // The prompt opens prefilled with 1, and the entered amount is
                                // capped by the room left under maxStockPerShop.
                                openNumberInput(player, "1", input -> {
                                    try {
                                        // Non-numeric input throws, and the catch below swallows
                                        // it, so the prompt closes with no message.
                                        int qty = Integer.parseInt(input);
                                        long maxStock = PlayerShopConfig.get().maxStockPerShop;
                                        long spaceLeft = maxStock - shop.stockCount;
                                        if (spaceLeft <= 0) {
                                            player.method_7353(
                                                    LanguageUtil.translate("feedback.playershop.stock_full"), true);
                                            return;
                                        }
                                        // Example: maxStockPerShop 1000, stock 990 and input 64
                                        // give spaceLeft 10, so only 10 items are taken. Zero or
                                        // negative input makes takeItems remove nothing, and the
                                        // player gets the item_missing message.
                                        int effectiveQty = (int) Math.min(qty, spaceLeft);

                                        // takeItems returns how many were actually removed, which
                                        // can be fewer than asked when the inventory holds less.
                                        // Only that number is added to stock.
                                        long deposited = takeItems(player, shop.itemType, effectiveQty);
                                        if (deposited > 0) {
                                            shop.stockCount += deposited;
                                            state.saveShop(pos);
                                            ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                                            // This path reopens the screen without calling close
                                            // on the management screen. openNumberInput closes the
                                            // anvil prompt after this callback returns.
                                            openManagement(player, shop, pos, state);
                                        } else
                                            player.method_7353(
                                                    LanguageUtil.translate("feedback.playershop.item_missing"), true);
                                    } catch (Exception ignored) {
                                    }
                                });
                            }));

            // Slot 22: Deposit all matching items from the inventory
            gui.setSlot(22, new GuiElementBuilder(class_1802.field_8106)
                    .setName(LanguageUtil.translate("gui.playershop.management.deposit_all.title"))
                    .setCallback((idx, type, act) -> {
                        if (shop.itemType.method_7960())
                            return;
                        // Takes every matching item up to the room left, clamped to
                        // Integer.MAX_VALUE because takeItems takes an int. Example: room for 500
                        // with 700 matching items in the inventory moves 500.
                        long maxStock = PlayerShopConfig.get().maxStockPerShop;
                        long spaceLeft = maxStock - shop.stockCount;
                        if (spaceLeft <= 0) {
                            player.method_7353(LanguageUtil.translate("feedback.playershop.stock_full"), true);
                            return;
                        }
                        long added = takeItems(player, shop.itemType, (int) Math.min(Integer.MAX_VALUE, spaceLeft));
                        if (added > 0) {
                            shop.stockCount += added;
                            state.saveShop(pos);
                            ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                            gui.close();
                            openManagement(player, shop, pos, state);
                        } else
                            player.method_7353(LanguageUtil.translate("feedback.playershop.nothing_to_deposit"), true);
                    }));
        } else {
            // The icon and label show infinite or limited mode, and the limited label includes the
            // current count.
            class_1799 stockIcon = shop.infiniteStock ? new class_1799(class_1802.field_8542)
                    : new class_1799(class_1802.field_8106);
            class_2561 stockStatus = shop.infiniteStock
                    ? LanguageUtil.translate("gui.playershop.management.stock_mode.infinite")
                    : LanguageUtil.translate("gui.playershop.management.stock_mode.limited", shop.stockCount);

            gui.setSlot(13, new GuiElementBuilder(stockIcon)
                    .setName(class_2561.method_43473()
                            .method_10852(LanguageUtil.translate("gui.playershop.management.stock_mode.title"))
                            .method_10852(stockStatus))
                    .setLore(List.of(LanguageUtil.translate("gui.playershop.management.stock_mode.lore1"),
                            LanguageUtil.translate("gui.playershop.management.stock_mode.lore2")))
                    .setCallback((idx, type, act) -> {
                        // A right click edits the count, and only in limited mode. Any other click
                        // toggles infinite stock. The toggle leaves stockCount as it is, so
                        // switching back to limited brings back the old number.
                        if (type.isRight) {
                            if (!shop.infiniteStock) {
                                openNumberInput(player, String.valueOf(shop.stockCount), input -> {
                                    try {
                                        // Negative values are ignored without a message. Text
                                        // outside the long range makes Long.parseLong throw, and
                                        // the catch swallows it.
                                        long val = Long.parseLong(input);
                                        if (val >= 0) {
                                            shop.stockCount = val;
                                            state.saveShop(pos);
                                            ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                                            openManagement(player, shop, pos, state);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                });
                            }
                        } else {
                            shop.infiniteStock = !shop.infiniteStock;
                            state.saveShop(pos);
                            ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                            gui.close();
                            openManagement(player, shop, pos, state);
                        }
                    }));

            // Trade Limit Configuration
            class_2561 limitText = shop.maxPlayerTrades <= 0
                    ? LanguageUtil.translate("gui.playershop.management.trade_limit.unlimited")
                    : class_2561.method_43470("§c" + shop.maxPlayerTrades);
            class_5250 periodLabel;
            // Any period other than DAILY or WEEKLY, NONE included, gets the global label.
            // checkAndResetLimit resets such periods only on first use.
            switch (shop.tradeLimitPeriod) {
                case "DAILY" -> periodLabel = LanguageUtil.translate("gui.playershop.management.trade_limit.daily");
                case "WEEKLY" -> periodLabel = LanguageUtil.translate("gui.playershop.management.trade_limit.weekly");
                default -> periodLabel = LanguageUtil.translate("gui.playershop.management.trade_limit.global");
            }

            gui.setSlot(22, new GuiElementBuilder(class_1802.field_8557)
                    .setName(class_2561.method_43473()
                            .method_10852(LanguageUtil.translate("gui.playershop.management.trade_limit.title"))
                            .method_10852(limitText))
                    .setLore(List.of(
                            class_2561.method_43473()
                                    .method_10852(
                                            LanguageUtil.translate("gui.playershop.management.trade_limit.period"))
                                    .method_10852(periodLabel),
                            LanguageUtil.translate("gui.playershop.management.trade_limit.lore1"),
                            LanguageUtil.translate("gui.playershop.management.trade_limit.lore2")))
                    .setCallback((idx, type, act) -> {
                        // A right click sets the limit. Any integer is stored, and zero or a
                        // negative value turns the limit off.
                        if (type.isRight) {
                            openNumberInput(player, String.valueOf(shop.maxPlayerTrades), input -> {
                                try {
                                    shop.maxPlayerTrades = Integer.parseInt(input);
                                    state.saveShop(pos);
                                    openManagement(player, shop, pos, state);
                                } catch (Exception ignored) {
                                }
                            });
                        } else {
                            // A left click cycles NONE, DAILY, WEEKLY and back, and an unknown
                            // value restarts at NONE. Changing the period does not clear counts;
                            // the next checkAndResetLimit compares the stored last reset time
                            // under the new rule.
                            switch (shop.tradeLimitPeriod) {
                                case "NONE" -> shop.tradeLimitPeriod = "DAILY";
                                case "DAILY" -> shop.tradeLimitPeriod = "WEEKLY";
                                case "WEEKLY" -> shop.tradeLimitPeriod = "NONE";
                                default -> shop.tradeLimitPeriod = "NONE";
                            }
                            state.saveShop(pos);
                            gui.close();
                            openManagement(player, shop, pos, state);
                        }
                    }));
        }

        // Slot 16: Price & Currency
        EconomyManager.CurrencyOption currentOpt = shop.getOption();
        gui.setSlot(16,
                new GuiElementBuilder(class_1802.field_8448)
                        .setName(LanguageUtil.translate("gui.playershop.management.price.title", shop.price,
                                currentOpt.currency().symbol()))
                        .setLore(List.of(class_2561.method_43473()
                                .method_10852(LanguageUtil.translate("gui.playershop.management.currency.prefix"))
                                .method_27693(currentOpt.provider().getName() + " - " + currentOpt.currency().name())))
                        .setCallback((idx, type, act) -> {
                            // The prompt is prefilled with the current price as
                            // BigDecimal.toString gives it.
                            openNumberInput(player, shop.price.toString(), input -> {
                                try {
                                    BigDecimal val = new BigDecimal(input);
                                    // Check limits for player shops
                                    if (!shop.isServerShop()) {
                                        // Player-shop prices must lie within the config's minPrice
                                        // and maxPrice, compared as doubles. Server shops skip
                                        // this test and only need to be non-negative. Example:
                                        // with minPrice 0.1 and maxPrice 1000, the values 0.05 and
                                        // 1500 are refused and 12.5 is stored.
                                        double v = val.doubleValue();
                                        if (v < PlayerShopConfig.get().minPrice || v > PlayerShopConfig.get().maxPrice) {
                                            player.method_7353(
                                                    LanguageUtil.translate("feedback.playershop.invalid_price"), true);
                                            return;
                                        }
                                    }
                                    // A negative server-shop price is dropped without a message,
                                    // and unparsable text throws and is swallowed.
                                    if (val.compareTo(BigDecimal.ZERO) >= 0) {
                                        shop.price = val;
                                        state.saveShop(pos);
                                        ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                                        openManagement(player, shop, pos, state);
                                    }
                                } catch (Exception ignored) {
                                }
                            });
                        }));

        // Slot 25: Change Currency
        List<EconomyManager.CurrencyOption> allOptions;
        // Server shops may use every economy option. Player shops drop the options whose provider
        // id is in blacklistedEconomies.
        if (shop.isServerShop()) {
            allOptions = EconomyManager.getAllOptions();
        } else {
            allOptions = EconomyManager.getAllOptions().stream()
                    .filter(opt -> !PlayerShopConfig.get().blacklistedEconomies.contains(opt.provider().getId()))
                    .collect(Collectors.toList());
        }

        // Player shops get the button only when currency selection is not disabled and more than
        // one option is left. Server shops always get it.
        boolean canChangeCurrency = shop.isServerShop()
                || (!PlayerShopConfig.get().disableCurrencySelection && allOptions.size() > 1);

        if (canChangeCurrency) {
            gui.setSlot(25,
                    new GuiElementBuilder(class_1802.field_8687)
                            .setName(LanguageUtil.translate("gui.playershop.management.change_currency.title"))
                            .setLore(List.of(
                                    class_2561.method_43473()
                                            .method_10852(LanguageUtil
                                                    .translate("gui.playershop.management.change_currency.current"))
                                            .method_27693(currentOpt.provider().getName() + " - "
                                                    + currentOpt.currency().name()),
                                    LanguageUtil.translate("gui.playershop.management.change_currency.lore")))
                            .setCallback((slotIndex, type, act) -> {
                                // Finds the shop's current option by both provider id and currency
                                // id. If it is not in the list, such as a player shop whose
                                // economy is now filtered out, the search counts as index 0 and
                                // the shop moves to index 1. Example: with 3 options and the
                                // current one at index 2, the next is index 0, and with a single
                                // option the index stays 0.
                                int idx;
                                for (idx = 0; idx < allOptions.size(); idx++) {
                                    if (allOptions.get(idx).provider().getId().equals(shop.economyId)
                                            && allOptions.get(idx).currency().id().equals(shop.currencyId))
                                        break;
                                }
                                if (idx == allOptions.size())
                                    idx = 0;
                                int nextIdx = (idx + 1) % allOptions.size();
                                EconomyManager.CurrencyOption next = allOptions.get(nextIdx);
                                // Only the two ids change. The price keeps its number, which from
                                // now on is read in the new currency.
                                shop.economyId = next.provider().getId();
                                shop.currencyId = next.currency().id();
                                state.saveShop(pos);
                                ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
                                gui.close();
                                openManagement(player, shop, pos, state);
                            }));
        }
        gui.open();
    }

    /**
     * Opens the customer view of a shop. Maintenance depends on the kind of shop: a server shop
     * with buyShop, which players sell to, uses maintenanceServerSell; other server shops use
     * maintenanceServerBuy; player shops use maintenancePlayerShops. Players passing
     * method_5687(2) get past maintenance. A buy shop gets the selling screen, and any other shop
     * gets the buying screen.
     */
    public static void openCustomer(class_3222 player, ShopState.ShopData shop, class_2338 pos, ShopState state) {
        PlayerShopConfig config = PlayerShopConfig.get();
        boolean maintenance = false;

        if (shop.isServerShop()) {
            if (shop.buyShop) {
                maintenance = config.maintenanceServerSell;
            } else {
                maintenance = config.maintenanceServerBuy;
            }
        } else {
            maintenance = config.maintenancePlayerShops;
        }

        // Admin Bypass for Maintenance
        if (maintenance && !player.method_5687(2)) {
            player.method_7353(LanguageUtil.translate("feedback.playershop.maintenance"), true);
            return;
        }

        // A shop with no configured item never opens a trading screen.
        if (shop.itemType.method_7960()) {
            player.method_7353(LanguageUtil.translate("feedback.playershop.not_configured"), true);
            return;
        }

        // Uses the same OPEN_SHOPS handling as the management screen, with the entry removed on
        // close.
        SimpleGui gui = new SimpleGui(class_3917.field_17326, player, false) {
            @Override
            public void onClose() {
                OPEN_SHOPS.remove(player.method_5667());
            }
        };
        OPEN_SHOPS.put(player.method_5667(), pos);

        if (shop.buyShop) {
            gui.setTitle(
                    LanguageUtil.translate("gui.playershop.sell.title", shop.itemType.method_7964().getString()));
            // fillBg runs before the buttons are placed, so the buttons overwrite the filler.
            fillBg(gui);
            refreshSellGui(gui, player, shop, pos, state);
        } else {
            gui.setTitle(
                    LanguageUtil.translate("gui.playershop.buy.title", shop.itemType.method_7964().getString()));
            fillBg(gui);
            refreshCustomerGui(gui, player, shop, pos, state);
        }
        gui.open();
    }

    /**
     * Places buy buttons for 1, 16 and 64 items in slots 10, 12 and 14, and a custom amount prompt
     * in slot 16. It is also called on the same screen after each purchase, so prices,
     * availability and stock lines are worked out again from the updated shop and balance.
     */
    private static void refreshCustomerGui(SimpleGui gui, class_3222 player, ShopState.ShopData shop, class_2338 pos,
            ShopState state) {
        addBuyButton(gui, 10, 1, shop, player, pos, state);
        addBuyButton(gui, 12, 16, shop, player, pos, state);
        addBuyButton(gui, 14, 64, shop, player, pos, state);
        gui.setSlot(16, new GuiElementBuilder(class_1802.field_8674)
                .setName(LanguageUtil.translate("gui.playershop.custom_amount"))
                .setCallback((idx, type, act) -> openNumberInput(player, "1", input -> {
                    try {
                        int qty = Integer.parseInt(input);
                        if (qty > 0)
                            processTransaction(player, shop, pos, state, qty, gui);
                    } catch (Exception ignored) {
                    }
                })));
    }

    /**
     * Does the same as refreshCustomerGui for buy shops, where the player sells items to the shop
     * through processSellTransaction.
     */
    private static void refreshSellGui(SimpleGui gui, class_3222 player, ShopState.ShopData shop, class_2338 pos,
            ShopState state) {
        addSellButton(gui, 10, 1, shop, player, pos, state);
        addSellButton(gui, 12, 16, shop, player, pos, state);
        addSellButton(gui, 14, 64, shop, player, pos, state);
        gui.setSlot(16, new GuiElementBuilder(class_1802.field_8674)
                .setName(LanguageUtil.translate("gui.playershop.custom_amount"))
                .setCallback((idx, type, act) -> openNumberInput(player, "1", input -> {
                    try {
                        int qty = Integer.parseInt(input);
                        if (qty > 0)
                            processSellTransaction(player, shop, pos, state, qty, gui);
                    } catch (Exception ignored) {
                    }
                })));
    }

    /**
     * Runs one purchase of qty items. The checks run in this order: cooldown, trade limit, funds,
     * stock, inventory room, then the withdraw. Nothing changes if a check fails, and items are
     * handed out only after withdraw returns true. Money then goes to an online owner, into
     * storedFunds for an offline owner, or nowhere for a server shop. Failed checks close the
     * screen with a message, while a withdraw that returns false ends silently.
     */
    private static void processTransaction(class_3222 player, ShopState.ShopData shop, class_2338 pos, ShopState state,
            int qty, SimpleGui gui) {
        long now = System.currentTimeMillis();
        // A player with no entry counts from 0, so the first attempt always passes the gap.
        if (now - COOLDOWNS.getOrDefault(player.method_5667(), 0L) < COOLDOWN_MS)
            return;
        COOLDOWNS.put(player.method_5667(), now);

        // Check Limit Phase
        if (checkAndResetLimit(shop, player.method_5667()))
            state.saveShop(pos);

        // The get returns an entry here because, with maxPlayerTrades > 0, checkAndResetLimit has
        // just created it through computeIfAbsent. Example: with a limit of 64 and a count of 60,
        // qty 16 is refused because 76 > 64, while qty 4 is allowed.
        if (shop.maxPlayerTrades > 0) {
            ShopState.PlayerTradeData data = shop.playerHistory.get(player.method_5667());
            if (data.count + qty > shop.maxPlayerTrades) {
                gui.close();
                player.method_7353(LanguageUtil.translate("feedback.playershop.buy_limit_reached", data.count,
                        shop.maxPlayerTrades), true);
                return;
            }
        }

        // The tax is a fraction of the total taken out of the seller's share, and the buyer pays
        // the full total. Example: price 2.50, qty 16 and transactionTax 0.05 give a total of
        // 40.00, tax of 2.0000 and revenue of 38.0000.
        BigDecimal totalCost = shop.price.multiply(BigDecimal.valueOf(qty));
        BigDecimal taxAmount = totalCost.multiply(BigDecimal.valueOf(PlayerShopConfig.get().transactionTax));
        BigDecimal sellerRevenue = totalCost.subtract(taxAmount);

        EconomyManager.CurrencyOption opt = shop.getOption();
        EconomyProvider eco = opt.provider();
        Currency currency = opt.currency();

        if (!eco.has(player, currency, totalCost)) {
            gui.close();
            player.method_7353(LanguageUtil.translate("feedback.playershop.not_enough_money", currency.name()),
                    true);
            return;
        }

        // Infinite stock skips this test, and stockCount is not lowered for it below.
        if (!shop.infiniteStock && shop.stockCount < qty) {
            gui.close();
            player.method_7353(LanguageUtil.translate("feedback.playershop.insufficient_stock"), true);
            return;
        }

        // Room for the whole quantity is checked before any money moves.
        if (!hasSpace(player, shop.itemType, qty)) {
            gui.close();
            player.method_7353(LanguageUtil.translate("feedback.playershop.inventory_full"), true);
            return;
        }

        // Items are handed out in chunks no larger than method_7914 of the shop item. Example: 100
        // items with a value of 64 arrive as 64 and 36.
        if (eco.withdraw(player, currency, totalCost)) {
            int remaining = qty;
            while (remaining > 0) {
                int take = Math.min(remaining, shop.itemType.method_7914());
                class_1799 give = shop.itemType.method_7972();
                give.method_7939(take);
                player.method_31548().method_7398(give);
                remaining -= take;
            }

            if (!shop.infiniteStock)
                shop.stockCount -= qty;

            // Update player history
            if (shop.maxPlayerTrades > 0) {
                ShopState.PlayerTradeData data = shop.playerHistory.get(player.method_5667());
                data.count += qty;
            }

            // For a player shop, the owner is looked up through method_14602 with shop.owner. When
            // that gives null, the revenue is added to shop.storedFunds instead of being
            // deposited. Server shops credit no one.
            if (!shop.isServerShop()) {
                class_3222 owner = player.method_5682().method_3760().method_14602(shop.owner);
                if (owner != null) {
                    eco.deposit(owner, currency, sellerRevenue);
                    NotificationUtil.sendSaleNotification(owner,
                            LanguageUtil.translateString("notification.playershop.sale", sellerRevenue,
                                    currency.symbol()));
                    // The empty-shop notice goes only to an online owner, and only when finite
                    // stock has just reached zero.
                    if (shop.stockCount == 0 && !shop.infiniteStock)
                        NotificationUtil.sendSaleNotification(owner,
                                LanguageUtil.translateString("notification.playershop.shop_empty"));
                } else {
                    shop.storedFunds = shop.storedFunds.add(sellerRevenue);
                }
            }

            // The shop is saved and its display refreshed once, after all changes of this
            // purchase.
            state.saveShop(pos);
            ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
            if (PlayerShopConfig.get().sendPurchaseSuccessMessage) {
                NotificationUtil.sendPurchaseSuccess(player, shop.itemType.method_7964().getString(), qty);
            }
            // The webhook text is a fixed, non-localized line with the buyer's name, the quantity,
            // the item, an admin tag for server shops and the total with its symbol.
            String logDetail = shop.isServerShop() ? " (ADMIN)" : "";
            DiscordWebhook.sendLog("Transaction",
                    player.method_5477().getString() + " a acheté " + qty + "x "
                            + shop.itemType.method_7964().getString() + logDetail + " (" + totalCost + " "
                            + currency.symbol() + ")",
                    0x00FF00);

            TransactionLogger.logTransaction(player, "BUY", shop.itemType, qty, totalCost, currency.symbol(), shop.owner,
                    pos);

            // A purchase whose totalCost, as a double, is at or above ecoWarningThreshold is also
            // reported to the webhook in red and to every online player passing method_5687(2).
            // Example: with a threshold of 10000, a total of 12000 triggers the warning.
            if (PlayerShopConfig.get().ecoWarningEnabled
                    && totalCost.doubleValue() >= PlayerShopConfig.get().ecoWarningThreshold) {
                String warningMsg = LanguageUtil.translateString("feedback.playershop.eco_warning",
                        player.method_5477().getString(), totalCost, currency.symbol());
                DiscordWebhook.sendLog("ECO WARNING", warningMsg, 0xFF0000);

                // Notify ops in-game
                for (class_3222 p : player.method_5682().method_3760().method_14571()) {
                    if (p.method_5687(2)) { // 2 is admin level
                        p.method_7353(class_2561.method_43470(warningMsg), false);
                    }
                }
            }

            // Rebuilds the buttons in the same open screen instead of opening a new one, so
            // onClose does not run and the OPEN_SHOPS entry stays.
            refreshCustomerGui(gui, player, shop, pos, state);
        }
    }

    /**
     * Handles a player selling qty items to a buy shop. For these shops, a finite stockCount is
     * the number the shop will still take, so a count below qty refuses the sale and every sale
     * lowers it. The checks run in this order: cooldown, trade limit, shop capacity, then the
     * player's item count. Items are removed first, and the player is then paid the price times
     * the number actually removed, with no tax and no account charged here.
     */
    private static void processSellTransaction(class_3222 player, ShopState.ShopData shop, class_2338 pos,
            ShopState state, int qty, SimpleGui gui) {
        long now = System.currentTimeMillis();
        if (now - COOLDOWNS.getOrDefault(player.method_5667(), 0L) < COOLDOWN_MS)
            return;
        COOLDOWNS.put(player.method_5667(), now);

        // Check Limit Phase
        if (checkAndResetLimit(shop, player.method_5667()))
            state.saveShop(pos);

        if (shop.maxPlayerTrades > 0) {
            ShopState.PlayerTradeData data = shop.playerHistory.get(player.method_5667());
            if (data.count + qty > shop.maxPlayerTrades) {
                gui.close();
                player.method_7353(LanguageUtil.translate("feedback.playershop.sell_limit_reached", data.count,
                        shop.maxPlayerTrades), true);
                return;
            }
        }

        if (!shop.infiniteStock && shop.stockCount < qty) {
            gui.close();
            player.method_7353(LanguageUtil.translate("feedback.playershop.shop_cannot_buy"), true);
            return;
        }

        EconomyManager.CurrencyOption opt = shop.getOption();
        EconomyProvider eco = opt.provider();
        Currency currency = opt.currency();

        // Counting first means a partial sale is refused up front, and payment below still follows
        // what takeItems returns.
        long playerItemCount = countItems(player, shop.itemType);
        if (playerItemCount < qty) {
            gui.close();
            player.method_7353(LanguageUtil.translate("feedback.playershop.not_enough_items"), true);
            return;
        }

        long removed = takeItems(player, shop.itemType, qty);
        if (removed > 0) {
            // Example: a price of 1.25 with 64 removed pays 80.00.
            BigDecimal totalGain = shop.price.multiply(BigDecimal.valueOf(removed));
            eco.deposit(player, currency, totalGain);
            if (!shop.infiniteStock)
                shop.stockCount -= removed;

            // Update player history
            if (shop.maxPlayerTrades > 0) {
                ShopState.PlayerTradeData data = shop.playerHistory.get(player.method_5667());
                data.count += removed;
            }

            state.saveShop(pos);
            ShopVisuals.updateVisuals((class_3218) player.method_37908(), pos, shop);
            player.method_7353(LanguageUtil.translate("feedback.playershop.sell_success", removed,
                    shop.itemType.method_7964().getString(), totalGain, currency.symbol()), true);
            DiscordWebhook.sendLog("Transaction",
                    player.method_5477().getString() + " a VENDU " + removed + "x "
                            + shop.itemType.method_7964().getString() + " (ADMIN RACHAT) (" + totalGain + " "
                            + currency.symbol() + ")",
                    0x00FF00);

            // removed never exceeds qty, which is an int, so the cast keeps its value.
            TransactionLogger.logTransaction(player, "SELL", shop.itemType, (int) removed, totalGain,
                    currency.symbol(), shop.owner, pos);
            refreshSellGui(gui, player, shop, pos, state);
        } else {
            player.method_7353(LanguageUtil.translate("feedback.playershop.sell_error_no_item_removed"), true);
        }
    }

    /**
     * Builds one fixed-quantity buy button and decides availability when the screen is built:
     * enough money for price times qty, enough stock unless it is infinite, and a trade limit that
     * is not exceeded. An unavailable button gets the unavailable name and no callback, so clicks
     * on it do nothing. The state is not checked again until the screen is rebuilt, but
     * processTransaction repeats every check on click.
     */
    private static void addBuyButton(SimpleGui gui, int slot, int qty, ShopState.ShopData shop, class_3222 player,
            class_2338 pos, ShopState state) {
        BigDecimal cost = shop.price.multiply(BigDecimal.valueOf(qty));
        EconomyManager.CurrencyOption opt = shop.getOption();
        EconomyProvider eco = opt.provider();
        Currency currency = opt.currency();
        boolean hasMoney = eco.has(player, currency, cost);
        boolean hasStock = shop.infiniteStock || shop.stockCount >= qty;

        boolean limitReached = false;
        if (shop.maxPlayerTrades > 0) {
            // This may zero the counter when a period has rolled over. Its return value is
            // ignored, so no save happens on this path.
            checkAndResetLimit(shop, player.method_5667());
            ShopState.PlayerTradeData data = shop.playerHistory.get(player.method_5667());
            if (data != null && data.count + qty > shop.maxPlayerTrades)
                limitReached = true;
        }

        boolean can = hasMoney && hasStock && !limitReached;
        class_1799 icon = shop.itemType.method_7972();
        // The icon's count mirrors the quantity, capped at 64.
        icon.method_7939(Math.min(qty, 64));
        List<class_2561> lore = new ArrayList<>();
        lore.add(
                class_2561.method_43473()
                        .method_10852(LanguageUtil.translate("gui.playershop.buy_button.price"))
                        .method_27693("§6" + cost + " " + currency.symbol()));
        lore.add(can ? LanguageUtil.translate("gui.playershop.buy_button.available")
                : LanguageUtil.translate("gui.playershop.buy_button.unavailable"));
        if (shop.infiniteStock) {
            lore.add(LanguageUtil.translate("gui.playershop.buy_button.infinite_stock"));
        } else {
            lore.add(class_2561.method_43473()
                    .method_10852(LanguageUtil.translate("gui.playershop.buy_button.remaining_stock"))
                    .method_27693(String.valueOf(shop.stockCount)));
        }
        if (limitReached)
            lore.add(LanguageUtil.translate("gui.playershop.limit_reached"));
        GuiElementBuilder b = new GuiElementBuilder(icon)
                .setName(LanguageUtil.translate("gui.playershop.buy_button.title", qty)).setLore(lore);
        // Only available buttons get a callback; the others show the unavailable name styled with
        // class_124.field_1055.
        if (can) {
            b.setCallback((i, t, a) -> processTransaction(player, shop, pos, state, qty, gui));
        } else {
            b.setName(
                    LanguageUtil.translate("gui.playershop.unavailable")
                            .method_27692(class_124.field_1055));
        }
        gui.setSlot(slot, b);
    }

    /**
     * Builds one sell button using the same pattern. It is available only when the player holds at
     * least qty matching items, the shop's finite stockCount is at least qty, and the limit allows
     * the sale. The gain shown is price times qty. Unlike the buy button, the lore lists each
     * failed condition on its own line.
     */
    private static void addSellButton(SimpleGui gui, int slot, int qty, ShopState.ShopData shop, class_3222 player,
            class_2338 pos, ShopState state) {
        BigDecimal gain = shop.price.multiply(BigDecimal.valueOf(qty));
        EconomyManager.CurrencyOption opt = shop.getOption();
        Currency currency = opt.currency();
        long playerStock = countItems(player, shop.itemType);
        boolean hasItems = playerStock >= qty;
        boolean shopHasCapacity = shop.infiniteStock || shop.stockCount >= qty;

        boolean limitReached = false;
        if (shop.maxPlayerTrades > 0) {
            checkAndResetLimit(shop, player.method_5667());
            ShopState.PlayerTradeData data = shop.playerHistory.get(player.method_5667());
            if (data != null && data.count + qty > shop.maxPlayerTrades)
                limitReached = true;
        }

        class_1799 icon = shop.itemType.method_7972();
        icon.method_7939(Math.min(qty, 64));
        List<class_2561> lore = new ArrayList<>();
        lore.add(
                class_2561.method_43473()
                        .method_10852(LanguageUtil.translate("gui.playershop.sell_button.gain"))
                        .method_27693("§6" + gain + " " + currency.symbol()));
        lore.add(hasItems ? LanguageUtil.translate("gui.playershop.sell_button.has_stock")
                : LanguageUtil.translate("gui.playershop.sell_button.not_enough_items"));
        if (!shopHasCapacity)
            lore.add(LanguageUtil.translate("gui.playershop.sell_button.shop_full"));
        if (limitReached)
            lore.add(LanguageUtil.translate("gui.playershop.limit_reached"));

        GuiElementBuilder b = new GuiElementBuilder(icon)
                .setName(LanguageUtil.translate("gui.playershop.sell_button.title", qty)).setLore(lore);
        if (hasItems && shopHasCapacity && !limitReached) {
            b.setCallback((i, t, a) -> processSellTransaction(player, shop, pos, state, qty, gui));
        } else {
            b.setName(
                    LanguageUtil.translate("gui.playershop.unavailable")
                            .method_27692(class_124.field_1055));
        }
        gui.setSlot(slot, b);
    }

    /**
     * Starts a new trade-limit period for the player when one is due, and reports whether it did.
     * It does nothing for shops without a limit. The entry is created on first use, and a last
     * reset time of 0 marks it as new, so it resets at once and stores the current time. DAILY
     * resets when the day of the year or the year differs, and WEEKLY when the week of the year or
     * the year differs, using the JVM's default Calendar zone and locale. Any other period never
     * resets after that, so the count becomes a lifetime cap.
     */
    private static boolean checkAndResetLimit(ShopState.ShopData shop, UUID playerUuid) {
        if (shop.maxPlayerTrades <= 0)
            return false;

        ShopState.PlayerTradeData data = shop.playerHistory.computeIfAbsent(playerUuid,
                k -> new ShopState.PlayerTradeData());
        long now = System.currentTimeMillis();
        boolean reset = false;

        Calendar lastReset = Calendar.getInstance();
        if (data.lastResetTime > 0)
            lastReset.setTimeInMillis(data.lastResetTime);
        else
            reset = true;

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);

        if (!reset) {
            // Example: a last reset on day 31 and now day 32 of the same year triggers a reset,
            // and so do 23:59 and 00:01 on consecutive days.
            if ("DAILY".equals(shop.tradeLimitPeriod)) {
                if (lastReset.get(Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR)
                        || lastReset.get(Calendar.YEAR) != current.get(Calendar.YEAR))
                    reset = true;
            } else if ("WEEKLY".equals(shop.tradeLimitPeriod)) {
                // Comparing the year as well means a new calendar year always resets, whatever the
                // week numbers are.
                if (lastReset.get(Calendar.WEEK_OF_YEAR) != current.get(Calendar.WEEK_OF_YEAR)
                        || lastReset.get(Calendar.YEAR) != current.get(Calendar.YEAR))
                    reset = true;
            }
        }

        if (reset) {
            // Only the count is zeroed. The stored time is now, so the next period is measured
            // from this call.
            data.count = 0;
            data.lastResetTime = now;
            return true;
        }
        return false;
    }

    /**
     * Opens an anvil text prompt prefilled with def. Clicking the item in slot 2 passes the
     * current text to cb and then closes the prompt. cb gets raw text, so each caller parses it
     * and handles errors itself, and leaving the prompt any other way never calls cb.
     */
    private static void openNumberInput(class_3222 player, String def,
            Consumer<String> cb) {
        AnvilInputGui gui = new AnvilInputGui(player, false);
        gui.setDefaultInputValue(def);
        gui.setSlot(2, new GuiElementBuilder(class_1802.field_8407)
                .setName(LanguageUtil.translate("gui.playershop.anvil.validate"))
                .setCallback((idx, type, act) -> {
                    cb.accept(gui.getInput());
                    gui.close();
                }));
        gui.open();
    }

    /**
     * Puts a filler element with an empty name into every slot where getSlotRedirect returns null.
     * Callers run it right after creating a screen and before placing buttons, so the real buttons
     * replace the filler and every other slot stays blank. It is package-private.
     */
    static void fillBg(SimpleGui gui) {
        for (int i = 0; i < gui.getSize(); i++)
            if (gui.getSlotRedirect(i) == null)
                gui.setSlot(i, new GuiElementBuilder(class_1802.field_8871).setName(class_2561.method_43473()));
    }

    /**
     * Removes up to max matching items and returns how many it removed. It scans inventory indices
     * from 0 up to method_5439 and takes from each match until enough are gone. Slots match when
     * their method_46651(1) forms match the template's under method_31577. Example: max 100 with
     * matches of 64 in slot 0 and 50 in slot 5 takes 64 and then 36, leaving 14. A max of 0 or
     * less removes nothing and returns 0.
     */
    private static long takeItems(class_3222 player, class_1799 template, int max) {
        long added = 0;
        int needed = max;
        for (int i = 0; i < player.method_31548().method_5439() && needed > 0; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (class_1799.method_31577(s.method_46651(1), template.method_46651(1))) {
                int take = Math.min(s.method_7947(), needed);
                s.method_7934(take);
                added += take;
                needed -= take;
            }
        }
        return added;
    }

    /**
     * Estimates the room for qty items of the template. Each empty stack in field_7547 counts as
     * the template's full method_7914, and each matching stack counts what it can still take.
     * Example: a max of 64 with two empty slots and one matching slot holding 40 gives 64 + 64 +
     * 24 = 152. Matching here applies method_31577 to the stacks as they are, without the
     * method_46651(1) step used in takeItems.
     */
    private static boolean hasSpace(class_3222 player, class_1799 template, int qty) {
        int free = 0;
        for (class_1799 s : player.method_31548().field_7547) {
            if (s.method_7960())
                free += template.method_7914();
            else if (class_1799.method_31577(s, template))
                free += (s.method_7914() - s.method_7947());
        }
        return free >= qty;
    }

    /**
     * Adds up the counts of all matching slots, using the same index range and matching test as
     * takeItems. When nothing changes in between, a result of at least qty means takeItems can
     * remove qty.
     */
    private static long countItems(class_3222 player, class_1799 template) {
        long count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (class_1799.method_31577(s.method_46651(1), template.method_46651(1)))
                count += s.method_7947();
        }
        return count;
    }
}
