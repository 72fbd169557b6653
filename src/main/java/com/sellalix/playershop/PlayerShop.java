/*
 * Runs the server side of a shop mod. On start it loads the config, registers a recipe condition,
 * and hooks item use, commands, block use, block breaking and player join. Shop stacks carry
 * custom-data flags (IsPlayerShop, IsBuyShop, PlayerShopOwner) written by createShopItem. Placing
 * such a stack registers a shop in ShopState once the block exists. Breaking a registered shop
 * block returns its funds and stock and drops a rebuilt shop stack. Tokens flagged
 * IsPlayerShopToken unpack into player shop stacks, under the same per-stage limit used at
 * placement, and joining pays out funds held in the player's shops.
 */
package com.sellalix.playershop;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.sellalix.playershop.screen.ShopGui;
import com.sellalix.playershop.screen.TransactionViewer;
import com.sellalix.playershop.service.EconomyManager;
import com.sellalix.playershop.service.economy.Currency;
import com.sellalix.playershop.service.economy.EconomyProvider;
import com.sellalix.playershop.util.LanguageUtil;
import com.sellalix.playershop.util.NotificationUtil;
import com.sellalix.playershop.util.TransactionLogger;
import com.sellalix.playershop.world.ShopState;
import com.sellalix.playershop.world.ShopVisuals;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.MapCodec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class PlayerShop implements ModInitializer {
    /**
     * Used as the namespace of the crafting_enabled condition identifier below.
     */
    public static final String MOD_ID = "playershop";

    /**
     * Maps a shop kind to its configured block. "SERVER" and "ADMIN_BUY" read their own config
     * entries, and any other string, "PLAYER" included, reads playerShopBlock.
     */
    private class_2248 getBlockForType(String type) {
        String id;
        if ("SERVER".equals(type))
            id = PlayerShopConfig.get().serverShopBlock;
        else if ("ADMIN_BUY".equals(type))
            id = PlayerShopConfig.get().adminBuyShopBlock;
        else
            id = PlayerShopConfig.get().playerShopBlock;
        // method_12829 yields null for a malformed id, and the next line covers that case with
        // class_2246.field_16328.
        class_2960 identifier = class_2960.method_12829(id);

        class_2248 block = identifier == null ? class_2246.field_16328 : class_7923.field_41175.method_10223(identifier);

        // A registry lookup that yields class_2246.field_10124 is also replaced by
        // class_2246.field_16328, so callers never get field_10124 back.
        if (block == class_2246.field_10124)
            return class_2246.field_16328;
        return block;
    }

    /**
     * Builds a single-item shop stack. A SERVER_UUID owner gets the ADMIN_BUY or SERVER block and
     * name, chosen by isBuyShop. Any other owner, null included, gets the PLAYER block and name
     * whatever isBuyShop says. The custom data written below is what the block-use handler reads
     * when the stack is placed, so the keys must stay in step with it.
     */
    private class_1799 createShopItem(UUID ownerUuid, boolean isBuyShop) {
        class_2248 block;
        if (ShopState.SERVER_UUID.equals(ownerUuid)) {
            if (isBuyShop) {
                block = getBlockForType("ADMIN_BUY");
            } else {
                block = getBlockForType("SERVER");
            }
        } else {
            block = getBlockForType("PLAYER");
        }
        class_1799 stack = new class_1799(block);

        if (ShopState.SERVER_UUID.equals(ownerUuid)) {
            if (isBuyShop) {
                stack.method_57379(class_9334.field_49631, LanguageUtil.translate("item.playershop.admin_buy_shop"));
            } else {
                stack.method_57379(class_9334.field_49631, LanguageUtil.translate("item.playershop.server_shop"));
            }
        } else {
            stack.method_57379(class_9334.field_49631, LanguageUtil.translate("item.playershop.player_shop"));
        }

        class_2487 nbt = new class_2487();
        // The block-use handler requires IsPlayerShop before it treats a held configured block as
        // a shop item.
        nbt.method_10556("IsPlayerShop", true);
        // IsBuyShop is written only when true, and the placement code reads a missing key as
        // false.
        if (isBuyShop) {
            nbt.method_10556("IsBuyShop", true);
        }
        // With no owner key, placement falls back to the placing player's UUID as owner.
        if (ownerUuid != null) {
            nbt.method_25927("PlayerShopOwner", ownerUuid);
        }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));

        return stack;
    }

    @Override
    public void onInitialize() {
        // Loaded first so config values exist by the time any callback or resource condition
        // registered below reads PlayerShopConfig.get().
        PlayerShopConfig.load();
        // Lets recipe files reference playershop:crafting_enabled, which tests
        // enableShopTokenCrafting whenever resources are evaluated.
        ResourceConditions.register(TOKEN_CRAFT_CONDITION);

        // Unpacks shop tokens. Client worlds and non-server players get method_22430, so the use
        // passes on. A token is consumed only when enableShopToken is set and the player is under
        // the stage limit or passes method_5687(2).
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer))
                return class_1271.method_22430(player.method_5998(hand));

            class_1799 stack = player.method_5998(hand);
            class_9279 customData = stack.method_57824(class_9334.field_49628);

            if (customData != null && customData.method_57450("IsPlayerShopToken")
                    && PlayerShopConfig.get().enableShopToken) {
                ShopState shopState = ShopState.getServerState((class_3218) world);
                int currentShops = shopState.getPlayerShopCount(player.method_5667());
                int stage = shopState.getPlayerStage(player.method_5667());
                int limit = PlayerShopConfig.get().getLimitForStage(stage);

                // Example: stage limit 3 with 3 shops counted fails here, so the stack comes back
                // unchanged through method_22431. A player passing method_5687(2) skips this
                // check.
                if (currentShops >= limit && !player.method_5687(2)) {
                    player.method_7353(LanguageUtil.translate("feedback.playershop.limit_reached", currentShops, limit),
                            true);
                    return class_1271.method_22431(stack);
                }

                // When method_7337 is true the token is not decremented, so that player keeps it.
                if (!player.method_7337()) {
                    stack.method_7934(1);
                }

                // The unpacked stack is a non-buy shop owned by the unpacking player, so the
                // owner's limit is checked again at placement.
                class_1799 shopItem = createShopItem(player.method_5667(), false);
                player.method_31548().method_7398(shopItem);

                player.method_5783(class_3417.field_14709, 1.0f, 1.0f);
                player.method_7353(class_2561.method_43470("§aVous avez déballé votre PlayerShop !"), true);
                return class_1271.method_22427(stack);
            }
            return class_1271.method_22430(stack);
        });

        LanguageUtil.init();
        EconomyManager.init();
        TransactionLogger.init();
        // Builds the /playershop command tree. Every subcommand except checkstage and browse
        // requires method_9259(2).
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("playershop")
                    .then(class_2170.method_9247("givedisplay")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .executes(context -> {
                                        // Gives the target a non-buy shop stack owned by the
                                        // target, and the owner's stage limit still applies when
                                        // it is placed.
                                        class_3222 target = class_2186.method_9315(context, "target");
                                        target.method_31548()
                                                .method_7398(createShopItem(target.method_5667(), false));
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("giveserver")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                // Only acts when the executor is a player entity; from any other
                                // source it does nothing yet still returns 1.
                                if (context.getSource()
                                        .method_9228() instanceof class_3222 player)
                                    player.method_31548().method_7398(createShopItem(ShopState.SERVER_UUID, false));
                                return 1;
                            }))
                    .then(class_2170.method_9247("giveadminbuy")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                // Same as giveserver, except the stack is flagged as a buy shop
                                // and so uses the ADMIN_BUY block and name.
                                if (context.getSource()
                                        .method_9228() instanceof class_3222 player)
                                    player.method_31548().method_7398(createShopItem(ShopState.SERVER_UUID, true));
                                return 1;
                            }))
                    .then(class_2170.method_9247("givetoken")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .executes(context -> {
                                        class_3222 target = class_2186.method_9315(context, "target");

                                        // The token's item type comes from shopTokenItem; the use
                                        // handler looks only at the IsPlayerShopToken flag, so any
                                        // item works.
                                        class_2960 itemId = class_2960.method_12829(PlayerShopConfig.get().shopTokenItem);
                                        class_1792 tokenItem = class_7923.field_41178.method_10223(itemId);

                                        // A lookup yielding class_1802.field_8162 is swapped for
                                        // class_1802.field_8407.
                                        if (tokenItem == class_1802.field_8162)
                                            tokenItem = class_1802.field_8407;

                                        class_1799 token = new class_1799(tokenItem);

                                        class_2487 nbt = new class_2487();
                                        nbt.method_10556("IsPlayerShopToken", true);
                                        token.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
                                        token.method_57379(class_9334.field_49631,
                                                class_2561.method_43470("Jeton de PlayerShop")
                                                        .method_27695(class_124.field_1065, class_124.field_1067));

                                        target.method_31548().method_7398(token);
                                        context.getSource().method_9226(
                                            () -> class_2561.method_43470("§aJeton donné à " + target.method_5477().getString()),
                                            true
                                        );
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("reload")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                // Re-reads the config and translations before the visuals are
                                // rebuilt, so the rebuilt entities use the new values.
                                PlayerShopConfig.load();
                                LanguageUtil.init();

                                // On recrée les visuels pour qu'ils prennent la nouvelle langue
                                class_2168 source = context.getSource();
                                class_3218 world = source.method_9225();
                                ShopState state = ShopState.getServerState(world);

                                // Tagged entities of both types are collected into a list and
                                // discarded afterwards, so nothing is discarded while the query
                                // results are being walked.
                                List<class_1297> toRemove = new ArrayList<>();
                                world.method_18198(class_1299.field_42456,
                                        e -> e.method_5752().contains("playershop_visual"))
                                        .forEach(toRemove::add);
                                world.method_18198(class_1299.field_42457,
                                        e -> e.method_5752().contains("playershop_visual"))
                                        .forEach(toRemove::add);
                                for (class_1297 e : toRemove)
                                    e.method_31472();

                                // updateAll recreates the visuals from ShopState after every
                                // tagged entity of the two types has been discarded.
                                ShopVisuals.updateAll(world, state);

                                source.method_9226(
                                        () -> LanguageUtil.translate("command.playershop.reload.success")
                                                .method_27693(" (" + LanguageUtil.getCurrentLang() + ")"),
                                        true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("logs")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                if (context.getSource()
                                        .method_9228() instanceof class_3222 player) {
                                    // The transaction viewer opens only for player executors;
                                    // other sources get 1 with no effect.
                                    TransactionViewer.open(player);
                                }
                                return 1;
                            }))
                    .then(class_2170.method_9247("maintenance")
                                    .requires(source -> source.method_9259(2))
                                    .then(class_2170.method_9244("type", StringArgumentType.word())
                                            .suggests((ctx, b) -> class_2172.method_9265(List.of("player", "serverbuy", "serversell"), b))
                                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                                .executes(context -> {
                                                    // The type argument is a free word, and the
                                                    // suggestions are only hints. An unknown type
                                                    // returns 0 before save, so the config is untouched
                                                    // and no feedback is sent.
                                                    String type = StringArgumentType.getString(context, "type");
                                                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                                    PlayerShopConfig config = PlayerShopConfig.get();
                                                    switch (type) {
                                                        case "player" -> config.maintenancePlayerShops = enabled;
                                                        case "serverbuy" -> config.maintenanceServerBuy = enabled;
                                                        case "serversell" -> config.maintenanceServerSell = enabled;
                                                        default -> { return 0; }
                                                    }
                                                    // Persists the changed flag so it survives a later
                                                    // reload, which re-reads the config from storage.
                                                    PlayerShopConfig.save();
                                                    context.getSource().method_9226(
                                                        () -> LanguageUtil.translate("command.playershop.maintenance.success", type, enabled),
                                                        true
                                                    );
                                                    return 1;
                                                })
                                            )
                                    )
                            )
                            .then(class_2170.method_9247("setstage")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .then(class_2170.method_9244("stage", IntegerArgumentType.integer(1, 5))
                                            .executes(context -> {
                                                // The argument type already limits stage to 1
                                                // through 5, so the parser rejects other values
                                                // before this runs.
                                                class_3222 target = class_2186.method_9315(context,
                                                        "target");
                                                int stage = IntegerArgumentType.getInteger(context, "stage");
                                                // The stage is stored in the ShopState of the
                                                // source's world, the same state that placement and
                                                // token unpacking read limits from.
                                                ShopState.getServerState(context.getSource().method_9225())
                                                        .setPlayerStage(target.method_5667(), stage);
                                                context.getSource().method_9226(
                                                        () -> LanguageUtil.translate("command.playershop.setstage.success", stage,
                                                                target.method_5477().getString()),
                                                        true);
                                                return 1;
                                            }))))
                    .then(class_2170.method_9247("checkstage")
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .executes(context -> {
                                        // Has no requires clause, so any source can read another
                                        // player's stage and limit; the feedback is not broadcast
                                        // (false).
                                        class_3222 target = class_2186.method_9315(context, "target");
                                        int stage = ShopState.getServerState(context.getSource().method_9225())
                                                .getPlayerStage(target.method_5667());
                                        int limit = PlayerShopConfig.get().getLimitForStage(stage);
                                        context.getSource().method_9226(() -> LanguageUtil.translate(
                                                        "command.playershop.checkstage.success", target.method_5477().getString(), stage, limit),
                                                false);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("fix")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                // Does the same visual cleanup as reload, but without re-reading
                                // the config or language, and reports how many entities it
                                // discarded.
                                class_2168 source = context.getSource();
                                class_3218 world = source.method_9225();
                                ShopState state = ShopState.getServerState(world);

                                List<class_1297> toRemove = new ArrayList<>();
                                world.method_18198(class_1299.field_42456,
                                        e -> e.method_5752().contains("playershop_visual")).forEach(toRemove::add);
                                world.method_18198(class_1299.field_42457,
                                        e -> e.method_5752().contains("playershop_visual")).forEach(toRemove::add);

                                int deleted = 0;
                                for (class_1297 e : toRemove) {
                                    e.method_31472();
                                    deleted++;
                                }

                                ShopVisuals.updateAll(world, state);

                                // The counter is copied into a local that is never reassigned,
                                // because the feedback lambda can only capture effectively final
                                // variables.
                                int finalDeleted = deleted;
                                source.method_9226(() -> LanguageUtil.translate("command.playershop.fix.success", finalDeleted),
                                        true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("browse")
                            .executes(context -> {
                                // Open to every source, but the directory opens only for a player
                                // executor, using the ShopState of that player's world.
                                if (context.getSource()
                                        .method_9228() instanceof class_3222 player)
                                    ShopGui.openDirectory(player,
                                            ShopState.getServerState(player.method_51469()));
                                return 1;
                            })));
        });

        // Handles clicks on blocks. Only the server side and the main hand (field_5808) are
        // processed, so each click is handled once. Returning field_5811 lets normal handling
        // continue.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;

            ShopState shopState = ShopState.getServerState((class_3218) world);
            class_2338 targetPos = hitResult.method_17777();
            ShopState.ShopData shop = shopState.getShop(targetPos);

            // A registered shop takes precedence over the held item, and field_5812 stops further
            // handling. The owner or a player passing method_5687(2) gets the management screen
            // unless method_5715 is true, in which case they see the customer screen like everyone
            // else.
            if (shop != null) {
                boolean isOwnerOrAdmin = shop.owner.equals(player.method_5667()) || player.method_5687(2);
                if (isOwnerOrAdmin && !player.method_5715()) ShopGui.openManagement(serverPlayer, shop, targetPos, shopState);
                else ShopGui.openCustomer(serverPlayer, shop, targetPos, shopState);
                return class_1269.field_5812;
            }

            class_1799 stack = player.method_5998(hand);
            class_1792 itemInHand = stack.method_7909();
            // The held item must match the item of one of the three configured blocks. Any of the
            // three passes, whichever shop kind the stack data describes.
            boolean isConfiguredBlock = itemInHand == getBlockForType("PLAYER").method_8389() ||
                                        itemInHand == getBlockForType("SERVER").method_8389() ||
                                        itemInHand == getBlockForType("ADMIN_BUY").method_8389();

            if (isConfiguredBlock) {
                class_9279 customData = stack.method_57824(class_9334.field_49628);
                if (customData != null && customData.method_57450("IsPlayerShop")) {
                    class_2487 nbt = customData.method_57461();
                    UUID ownerUuid = nbt.method_10545("PlayerShopOwner") ? nbt.method_25926("PlayerShopOwner") : player.method_5667();
                    // A missing IsBuyShop key counts as false, matching createShopItem, which
                    // writes it only when true.
                    boolean isBuyShop = nbt.method_10545("IsBuyShop") && nbt.method_10577("IsBuyShop");

                    // Server-owned stacks need method_5687(2), and field_5814 blocks the placement
                    // otherwise.
                    if (ShopState.SERVER_UUID.equals(ownerUuid) && !player.method_5687(2)) return class_1269.field_5814;
                    // For player shops the limit is checked against the owner stored on the stack,
                    // not the placer. Example: owner at stage limit 2 with 2 shops is refused
                    // unless the placer passes method_5687(2).
                    if (!ShopState.SERVER_UUID.equals(ownerUuid)) {
                        int currentShops = shopState.getPlayerShopCount(ownerUuid);
                        int stage = shopState.getPlayerStage(ownerUuid);
                        int limit = PlayerShopConfig.get().getLimitForStage(stage);
                        if (currentShops >= limit && !player.method_5687(2)) {
                            player.method_7353(LanguageUtil.translate("feedback.playershop.limit_reached", currentShops, limit), true);
                            return class_1269.field_5814;
                        }
                    }

                    // A placement context is built from the hit so the code learns where the block
                    // would go. If method_7716 is false, nothing is registered and normal handling
                    // continues.
                    class_1838 usageCtx = new class_1838(player, hand, hitResult);
                    class_1750 placeCtx = new class_1750(usageCtx);

                    if (placeCtx.method_7716()) {
                        class_2338 placePos = placeCtx.method_8037();
                        // La pose du bloc est laissée au comportement vanilla : le shop n'est enregistré qu'une fois le bloc posé
                        world.method_8503().execute(() -> {
                            // If the block at placePos is not the held item's block, placement
                            // failed or was replaced, so no shop is recorded.
                            if (world.method_8320(placePos).method_26204().method_8389() != itemInHand) return;
                            shopState.addShop(placePos, ownerUuid, isBuyShop);
                            class_2561 msg = ShopState.SERVER_UUID.equals(ownerUuid) ? (isBuyShop ? LanguageUtil.translate("feedback.playershop.admin_buy_shop_created") : LanguageUtil.translate("feedback.playershop.server_shop_created")) : LanguageUtil.translate("feedback.playershop.shop_created");
                            player.method_7353(msg, true);
                        });
                        // Returning field_5811 rather than success lets normal handling place the
                        // block that the deferred task then checks.
                        return class_1269.field_5811;
                    }
                }
            }
            return class_1269.field_5811;
        });

        // Runs before a block breaks. Returning true lets the break proceed; for a registered shop
        // the handler removes the block itself and returns false on every path.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (world.field_9236)
                return true;
            ShopState shopState = ShopState.getServerState((class_3218) world);
            ShopState.ShopData shop = shopState.getShop(pos);

            if (shop == null)
                return true;

            // Les fonds stockés reviennent au propriétaire : absent, il les touche à sa connexion, le shop reste en place
            class_3222 shopOwner = world.method_8503().method_3760().method_14602(shop.owner);
            // Non-owners are refused unless they pass method_5687(2). Even then they are refused
            // while the owner is offline and funds are above zero. Example: owner offline with 5
            // in funds is refused; with 0 in funds the break goes ahead.
            if (!shop.owner.equals(player.method_5667()) && (!player.method_5687(2)
                    || shopOwner == null && shop.storedFunds.compareTo(BigDecimal.ZERO) > 0)) {
                player.method_7353(LanguageUtil.translate("feedback.playershop.not_owner"), true);
                return false;
            }

            // Fermeture GUI
            List<UUID> viewersToClose = new ArrayList<>();
            // Viewers are collected first and removed afterwards, so OPEN_SHOPS is not changed
            // during its own forEach. Entries are removed even when the viewer is offline.
            ShopGui.OPEN_SHOPS.forEach((uuid, shopPos) -> {
                if (shopPos.equals(pos)) viewersToClose.add(uuid);
            });
            for (UUID uuid : viewersToClose) {
                class_3222 viewer = world.method_8503().method_3760().method_14602(uuid);
                if (viewer != null) viewer.method_7346();
                ShopGui.OPEN_SHOPS.remove(uuid);
            }

            // Restitution des fonds stockés
            if (shop.storedFunds.compareTo(BigDecimal.ZERO) > 0) {
                // Funds go to the online owner through the provider named by economyId, in the
                // currency of shop.getOption(). With no provider the deposit and message are
                // skipped.
                EconomyProvider eco = EconomyManager.getProvider(shop.economyId);
                Currency c = shop.getOption().currency();

                if (eco != null) {
                    eco.deposit(shopOwner, c, shop.storedFunds);

                    shopOwner.method_7353(LanguageUtil.translate("feedback.playershop.money_retrieved", shop.storedFunds, c.symbol()),
                            true);
                }
            }

            // Remboursement marchandise (Stock interne)
            if (!shop.isServerShop() && shop.stockCount > 0) {
                long remaining = shop.stockCount;
                int max = shop.itemType.method_7914();
                while (remaining > 0) {
                    int qty = (int) Math.min(remaining, max);
                    class_1799 toGive = shop.itemType.method_7972();
                    toGive.method_7939(qty);
                    player.method_31548().method_7398(toGive);
                    remaining -= qty;
                }
            }

            // Visuals go first while the shop data is still at hand. The drop rebuilds the stack
            // from owner and buyShop, so placing it again restores the same owner and kind.
            ShopVisuals.removeVisuals((class_3218) world, shop);

            class_1799 shopItemToDrop = createShopItem(shop.owner, shop.buyShop);
            class_1542 itemEntity = new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    shopItemToDrop);
            // method_6988 is applied to the dropped stack before it is spawned at the block's
            // centre.
            itemEntity.method_6988();
            world.method_8649(itemEntity);
            // The shop leaves the state before the block is removed with false as the second
            // argument, since this handler has already dropped the shop stack and the break event
            // is cancelled.
            shopState.removeShop(pos);
            world.method_22352(pos, false);
            return false;
        });

        // On join, funds held in each of the player's shops are moved out if their currency is
        // known, zeroed, saved and summed per currency id. Shops that are not server shops, have
        // an item type and hold zero stock are counted as empty. The map and the AtomicInteger are
        // also read later by the delayed notice; the counter is atomic because a lambda cannot
        // update a captured local int.
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            class_3218 world = player.method_51469();
            ShopState state = ShopState.getServerState(world);

            java.util.Map<String, BigDecimal> earningsByCurrency = new java.util.HashMap<>();
            AtomicInteger emptyShopsCount = new AtomicInteger(0);

            state.getAllShops().forEach((pos, shop) -> {
                if (shop.owner.equals(player.method_5667())) {
                    // Une devise sans fournisseur garde ses fonds dans le shop
                    if (shop.storedFunds.compareTo(BigDecimal.ZERO) > 0 && EconomyManager.getCurrency(shop.currencyId) != null) {
                        String cid = shop.currencyId;
                        BigDecimal current = earningsByCurrency.getOrDefault(cid, BigDecimal.ZERO);
                        earningsByCurrency.put(cid, current.add(shop.storedFunds));
                        shop.storedFunds = BigDecimal.ZERO;
                        state.saveShop(pos);
                    }
                    if (!shop.isServerShop() && !shop.itemType.method_7960() && shop.stockCount == 0) {
                        emptyShopsCount.incrementAndGet();
                    }
                }
            });

            if (!earningsByCurrency.isEmpty()) {
                // Deposits each summed amount. If the currency lookup fails, the first known
                // currency is used. The provider is the first option whose currency id matches;
                // failing that, one fetched by a fixed name. With no provider nothing is
                // deposited, although the shop funds were already zeroed above.
                earningsByCurrency.forEach((currencyId, amount) -> {
                    Currency c = EconomyManager.getCurrency(currencyId);

                    // Devise inconnue : on se rabat sur la première devise disponible
                    if (c == null && !EconomyManager.getCurrencies().isEmpty()) {
                        c = EconomyManager.getCurrencies().get(0);
                    }

                    if (c != null) {
                        // On cherche le provider responsable de cette devise exacte
                        EconomyProvider correctProvider = null;
                        for (EconomyManager.CurrencyOption opt : EconomyManager.getAllOptions()) {
                            if (opt.currency().id().equals(currencyId)) {
                                correctProvider = opt.provider();
                                break;
                            }
                        }

                        if (correctProvider == null) {
                            correctProvider = EconomyManager.getProvider("IMPACTOR"); // Emergency fallback
                        }

                        if (correctProvider != null) {
                            correctProvider.deposit(player, c, amount);
                        }
                    }
                });
            }

            // The notice is sent only when something was paid out or an empty shop was found. The
            // 12-second wait runs on a background thread, and the chat messages go back through
            // server.execute onto the server thread.
            if (!earningsByCurrency.isEmpty() || emptyShopsCount.get() > 0) {
                java.util.concurrent.CompletableFuture.runAsync(() -> {
                    try {
                        Thread.sleep(12000); // 12s delay
                    } catch (InterruptedException ignored) {
                    }

                    server.execute(() -> {
                        // Skipped when method_14239 reports true. The separator lines bracket one
                        // line per currency, whose symbol falls back to the raw id, and the
                        // empty-shop count.
                        if (player != null && !player.method_14239()) {
                            player.method_7353(LanguageUtil.translate("notification.playershop.separator"), false);
                            if (!earningsByCurrency.isEmpty()) {
                                earningsByCurrency.forEach((currencyId, amount) -> {
                                    Currency c = EconomyManager.getCurrency(currencyId);
                                    String symbol = c != null ? c.symbol() : currencyId;
                                    NotificationUtil.sendChatNotification(player, 
                                        LanguageUtil.translateString("notification.playershop.earnings_retrieved_amount", amount, symbol));
                                });
                            }
                            if (emptyShopsCount.get() > 0) {
                                NotificationUtil.sendChatNotification(player, 
                                    LanguageUtil.translateString("notification.playershop.empty_shops", emptyShopsCount.get()));
                            }
                            player.method_7353(LanguageUtil.translate("notification.playershop.separator"), false);
                        }
                    });
                });
            }
        });
    }

    private boolean hasSpaceFor(class_3222 player, class_1799 template, long count) {
        long free = 0;
        for (class_1799 s : player.method_31548().field_7547) {
            if (s.method_7960())
                free += template.method_7914();
            else if (class_1799.method_31577(s, template))
                free += (s.method_7914() - s.method_7947());
            if (free >= count)
                return true;
        }
        return free >= count;
    }

    /**
     * MapCodec.unit gives the condition no fields, so every use decodes to a new
     * TokenCraftCondition whose test reads the current config.
     */
    public static final ResourceConditionType<TokenCraftCondition> TOKEN_CRAFT_CONDITION = ResourceConditionType
            .create(class_2960.method_60655(MOD_ID, "crafting_enabled"), MapCodec.unit(new TokenCraftCondition()));

    public static class TokenCraftCondition implements ResourceCondition {
        @Override
        public ResourceConditionType<?> getType() {
            return TOKEN_CRAFT_CONDITION;
        }

        @Override
        public boolean test(class_7225.class_7874 registryLookup) {
            return PlayerShopConfig.get().enableShopTokenCrafting;
        }
    }
}
