/*
 * Shows the transaction CSV log to a player as a paged GUI. open() reads and reverses the file
 * once. openPage then fills slots 0 to 44 with up to 45 entries and puts the previous and next
 * buttons in slots 45 and 53. Each button callback calls openPage again with the same entry list
 * and owner-name map, so paging never rereads the file. Owner UUIDs are looked up as GameProfile
 * names through the player's server, and each result is kept in that map for the rest of the
 * viewing session.
 */
package com.sellalix.playershop.screen;

import com.sellalix.playershop.util.LanguageUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class TransactionViewer {

    /**
     * Slots 0 to 44 take the entries, which leaves the bottom row free for the page buttons at 45
     * and 53.
     */
    private static final int ITEMS_PER_PAGE = 45;
    // DATE;JOUEUR;ACTION;ITEM;QUANTITE;PRIX_TOTAL;DEVISE;PROPRIETAIRE_SHOP;COORDONNEES
    private static final int FIELD_COUNT = 9;

    public static void open(class_3222 player) {
        List<String[]> entries = readEntries();
        // openPage needs at least one entry. With zero pages it would clamp page to -1 and start
        // reading at index -45.
        if (entries.isEmpty()) {
            player.method_7353(LanguageUtil.translate("gui.playershop.logs.empty"), false);
            return;
        }
        // Starts with an empty owner-name map and page 0.
        openPage(player, entries, new HashMap<>(), 0);
    }

    // Lignes du CSV, la plus récente en premier ; liste vide si le fichier est absent ou illisible
    private static List<String[]> readEntries() {
        Path logFile = FabricLoader.getInstance().getConfigDir().resolve("playershop/transactions.csv");
        List<String[]> entries = new ArrayList<>();
        if (!Files.exists(logFile))
            return entries;
        try {
            for (String line : Files.readAllLines(logFile, StandardCharsets.UTF_8)) {
                // The header test matches any line that begins with DATE;, not only the first
                // line.
                if (line.isBlank() || line.startsWith("DATE;"))
                    continue; // En-tête ou ligne vide
                // The -1 limit keeps trailing empty fields. For example, "a;b;c;d;e;f;g;h;" gives
                // 9 fields with an empty last one, where a plain split would give 8 and the row
                // would be dropped. Rows with fewer than 9 fields are skipped, and any fields past
                // the ninth are ignored.
                String[] fields = line.split(";", -1);
                if (fields.length >= FIELD_COUNT)
                    entries.add(fields);
            }
        } catch (Exception e) {
            System.err.println("[PlayerShop] Impossible de lire le fichier de logs : " + e.getMessage());
            // A read error partway through discards the rows already parsed, so open() shows the
            // empty-log message.
            return new ArrayList<>();
        }
        // The lines are read in file order, so reversing puts the last lines written on page 1.
        Collections.reverse(entries);
        return entries;
    }

    private static void openPage(class_3222 player, List<String[]> entries, Map<String, String> ownerNames, int page) {
        // For example, 100 entries give ceil(100 / 45) = 3 pages, holding 45, 45 and 10 entries.
        int totalPages = (int) Math.ceil((double) entries.size() / ITEMS_PER_PAGE);
        if (page < 0)
            page = 0;
        if (page >= totalPages)
            page = totalPages - 1;
        // A final copy of page, which is reassigned above, so the button lambdas can capture it.
        final int currentPage = page;

        SimpleGui gui = new SimpleGui(class_3917.field_17327, player, false);
        gui.setTitle(LanguageUtil.translate("gui.playershop.logs.title", page + 1, totalPages));
        ShopGui.fillBg(gui);

        // On page index 2 with 100 entries: start is 90 and end is min(135, 100) = 100, so the
        // entries land in slots 0 to 9.
        int start = page * ITEMS_PER_PAGE, end = Math.min(start + ITEMS_PER_PAGE, entries.size());
        for (int i = start; i < end; i++) {
            String[] f = entries.get(i);
            String date = f[0], playerName = f[1], action = f[2], itemName = f[3], qty = f[4], price = f[5],
                    currency = f[6], owner = f[7], coords = f[8];

            class_1792 icon;
            String actionLabel;
            // Any action other than BUY, including an unexpected value, is shown as a sale.
            if ("BUY".equals(action)) {
                icon = class_1802.field_8687;
                actionLabel = LanguageUtil.translateString("gui.playershop.logs.action.buy");
            } else {
                icon = class_1802.field_8407;
                actionLabel = LanguageUtil.translateString("gui.playershop.logs.action.sell");
            }

            List<class_2561> lore = new ArrayList<>();
            lore.add(LanguageUtil.translate("gui.playershop.logs.entry.item", qty, itemName));
            lore.add(LanguageUtil.translate("gui.playershop.logs.entry.price", price, currency));
            lore.add(LanguageUtil.translate("gui.playershop.logs.entry.owner",
                    ownerNames.computeIfAbsent(owner, o -> ownerName(player, o))));
            // Coordinates stored as x,y,z are shown with a space after each comma.
            lore.add(LanguageUtil.translate("gui.playershop.logs.entry.position", coords.replace(",", ", ")));
            lore.add(LanguageUtil.translate("gui.playershop.logs.entry.date", date));

            // i - start puts the first entry of every page in slot 0.
            gui.setSlot(i - start, new GuiElementBuilder(icon)
                    .setName(LanguageUtil.translate("gui.playershop.logs.entry.name", playerName, actionLabel))
                    .setLore(lore));
        }

        if (page > 0)
            gui.setSlot(45, new GuiElementBuilder(class_1802.field_8107)
                    .setName(LanguageUtil.translate("gui.playershop.previous_page"))
                    .setCallback((idx, type, act) -> openPage(player, entries, ownerNames, currentPage - 1)));
        if (page < totalPages - 1)
            gui.setSlot(53, new GuiElementBuilder(class_1802.field_8107)
                    .setName(LanguageUtil.translate("gui.playershop.next_page"))
                    .setCallback((idx, type, act) -> openPage(player, entries, ownerNames, currentPage + 1)));
        gui.open();
    }

    // "ADMIN_SHOP" pour un shop serveur, sinon l'UUID du propriétaire : on affiche son pseudo si connu
    private static String ownerName(class_3222 player, String owner) {
        if ("ADMIN_SHOP".equals(owner))
            return LanguageUtil.translateString("gui.playershop.logs.owner.server");
        // A malformed UUID makes UUID.fromString throw IllegalArgumentException. That failure,
        // like any other in the lookup, falls through to showing the raw owner field.
        try {
            Optional<com.mojang.authlib.GameProfile> profile = player.method_5682().method_3793()
                    .method_14512(UUID.fromString(owner));
            if (profile.isPresent())
                return profile.get().getName();
        } catch (Exception ignored) {
        }
        return owner;
    }
}
