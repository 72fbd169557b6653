/*
 * Places floating holograms above shop blocks: an item display showing the traded item and a text
 * display listing the shop type, item name, price and stock, each line enabled by a config flag.
 * updateAll walks every shop in the state and hands each to updateVisuals. updateVisuals first
 * calls removeVisuals, then spawns fresh entities and records their UUIDs in the shop's data.
 * Those two UUID fields are the only link between a shop and its entities, so removeVisuals
 * depends on them being set on spawn and cleared on removal.
 */
package com.sellalix.playershop.world;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.sellalix.playershop.util.LanguageUtil;
import com.mojang.authlib.GameProfile;

import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_5250;
import net.minecraft.class_8113;

import org.joml.Vector3f;

public class ShopVisuals {

    /**
     * Rebuilds the holograms for every shop; each one goes through the full remove-then-respawn
     * cycle in updateVisuals.
     */
    public static void updateAll(class_3218 world, ShopState state) {
        state.getAllShops().forEach((pos, data) -> updateVisuals(world, pos, data));
    }

    public static void updateVisuals(class_3218 world, class_2338 pos, ShopState.ShopData data) {
        // Old entities are removed before anything new is spawned, so repeated calls replace the
        // holograms instead of stacking duplicates.
        removeVisuals(world, data);

        // When this check returns, the shop keeps no visuals at all, because the removal above
        // already cleared both UUIDs.
        if (data.itemType.method_7960()) return;

        PlayerShopConfig config = PlayerShopConfig.get();

        // --- 1. Spawn Floating Item (Only if enabled in config) ---
        if (config.showHoloItemIcon) {
            // If the icon flag is off, this block is skipped and displayItemUuid stays null from
            // the removal above.
            class_8113.class_8122 itemDisplay = class_1299.field_42456.method_5883(world);
            if (itemDisplay != null) {
                itemDisplay.method_48897(data.itemType);
                // Position centré au-dessus
                itemDisplay.method_30634(pos.method_10263() + 0.5, pos.method_10264() + 1.5, pos.method_10260() + 0.5);

                // Style de rendu
                itemDisplay.method_48849(new class_4590(null, null, new Vector3f(0.5f), null));
                itemDisplay.method_48847(class_8113.class_8114.field_42409);

                itemDisplay.method_5780("playershop_visual");
                world.method_8649(itemDisplay);
                // Storing the UUID lets a later removeVisuals find and kill this entity.
                data.displayItemUuid = itemDisplay.method_5667();
            }
        }

        // --- 2. Spawn Floating Text Group ---
        class_8113.class_8123 textDisplay = class_1299.field_42457.method_5883(world);
        if (textDisplay != null) {
            // Si l'icône est affichée, on place le texte plus haut, au-dessus d'elle
            double yOffset = config.showHoloItemIcon ? 2.0 : 1.5;
            textDisplay.method_30634(pos.method_10263() + 0.5, pos.method_10264() + yOffset, pos.method_10260() + 0.5);

            textDisplay.method_48847(class_8113.class_8114.field_42409);

            class_5250 fullText = class_2561.method_43473();
            // Tracks whether a line has been written yet, so a newline is added before every line
            // except the first.
            boolean firstLine = true;

            // ========== SHOP TYPE LINE ==========
            if (config.showHoloType) {
                String typeStr;
                class_124 typeColor;

                if (data.isServerShop()) {
                    if (data.buyShop) {
                        typeStr = LanguageUtil.translateString("holo.playershop.type.admin_buy");
                        typeColor = class_124.field_1076; // Light purple
                    } else {
                        typeStr = LanguageUtil.translateString("holo.playershop.type.server");
                        typeColor = class_124.field_1054; // Yellow
                    }
                } else {
                    // Player-owned shop
                    if (config.showOwnerNameOnHolo) {
                        // This fallback name is kept when the profile lookup returns an empty
                        // Optional.
                        String ownerName = "Joueur";
                        Optional<GameProfile> profile = world.method_8503().method_3793().method_14512(data.owner);
                        if (profile.isPresent()) {
                            ownerName = profile.get().getName();
                        }
                        typeStr = LanguageUtil.translateString("holo.playershop.type.player_owned", ownerName);
                    } else {
                        typeStr = LanguageUtil.translateString("holo.playershop.type.player");
                    }
                    typeColor = class_124.field_1075; // Aqua
                }

                fullText.method_10852(class_2561.method_43470(typeStr).method_27692(typeColor));
                firstLine = false;
            }

            // ========== ITEM NAME LINE ==========
            if (config.showHoloItem) {
                if (!firstLine) fullText.method_10852(class_2561.method_43470("\n"));
                fullText.method_10852(data.itemType.method_7964().method_27661().method_27692(class_124.field_1068)); // White
                firstLine = false;
            }

            // ========== PRICE LINE ==========
            if (config.showHoloPrice) {
                if (!firstLine) fullText.method_10852(class_2561.method_43470("\n"));
                String currencySymbol = data.getOption().currency().symbol();
                // The price is prefixed with the §6 formatting code and followed by the currency
                // symbol from the shop's option, e.g. "§65.0 $" for a price of 5.0 and a "$"
                // symbol.
                fullText.method_10852(class_2561.method_43470("§6" + data.price + " " + currencySymbol));
                firstLine = false;
            }

            // ========== STOCK/STATUS LINE ==========
            if (config.showHoloStock) {
                if (!firstLine) fullText.method_10852(class_2561.method_43470("\n"));

                String stockText;
                // Server shops pick their text from the buyShop and infiniteStock flags; only the
                // limited admin sell case adds the §d prefix here.
                if (data.isServerShop()) {
                    if (data.buyShop) {
                        // Admin buy shop - infinite or limited stock
                        if (data.infiniteStock) {
                            stockText = LanguageUtil.translateString("holo.playershop.admin_buy");
                        } else {
                            stockText = LanguageUtil.translateString("holo.playershop.admin_buy_stock", data.stockCount);
                        }
                    } else if (data.infiniteStock) {
                        // Admin sell shop - infinite
                        stockText = LanguageUtil.translateString("holo.playershop.stock_infinite");
                    } else {
                        // Admin sell shop - limited stock
                        stockText = "§d" + LanguageUtil.translateString("holo.playershop.stock_count", data.stockCount);
                    }
                } else {
                    // Player shop - show stock count
                    String stockColor = data.stockCount > 0 ? "§a" : "§c";
                    stockText = stockColor + LanguageUtil.translateString("holo.playershop.stock_count", data.stockCount);
                }

                // firstLine is not updated after this line because it is always the last one
                // appended.
                fullText.method_10852(class_2561.method_43470(stockText));
            }

            // Apply the text if there's anything to show
            if (!fullText.getString().isEmpty()) {
                // The entity is only added to the world when at least one line produced non-empty
                // text.
                textDisplay.method_48911(fullText);
                textDisplay.method_48910(0x40000000);
                textDisplay.method_5780("playershop_visual");
                world.method_8649(textDisplay);
                data.displayTextUuid = textDisplay.method_5667();
            } else {
                // No text to display, remove the entity
                textDisplay.method_31472();
                data.displayTextUuid = null;
            }
        }
    }

    /**
     * Looks up each stored UUID in the given world and kills the entity if it is found.
     */
    public static void removeVisuals(class_3218 world, ShopState.ShopData data) {
        if (data.displayItemUuid != null) {
            class_1297 item = world.method_14190(data.displayItemUuid);
            if (item != null) item.method_31472(); // Kill
            // The UUID is cleared even when the lookup returns null, so a missing entity is not
            // looked up again.
            data.displayItemUuid = null;
        }
        if (data.displayTextUuid != null) {
            class_1297 text = world.method_14190(data.displayTextUuid);
            if (text != null) text.method_31472(); // Kill
            data.displayTextUuid = null;
        }
    }
}
