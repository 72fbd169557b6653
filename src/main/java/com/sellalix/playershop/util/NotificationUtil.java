/*
 * Plays a sound to a player, then sends text. sendSaleNotification and sendChatNotification wrap
 * the message with class_2561.method_43470 and differ only in the flag passed to method_7353.
 * sendPurchaseSuccess sends two translated texts through field_13987 as class_5904 and class_5903
 * objects.
 */
package com.sellalix.playershop.util;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5903;
import net.minecraft.class_5904;

public class NotificationUtil {
    
    public static void sendSaleNotification(class_3222 player, String message) {
        // Son + ActionBar simple
        player.method_5783(class_3417.field_14627, 1.0f, 1.0f);
        player.method_7353(class_2561.method_43470(message), true);
    }

    public static void sendChatNotification(class_3222 player, String message) {
        player.method_5783(class_3417.field_14627, 1.0f, 1.0f);
        player.method_7353(class_2561.method_43470(message), false);
    }

    public static void sendPurchaseSuccess(class_3222 player, String itemName, int qty) {
        // Son + titre + sous-titre
        player.method_5783(class_3417.field_14793.comp_349(), 1.0f, 1.2f);
        player.field_13987.method_14364(new class_5904(LanguageUtil.translate("notification.playershop.purchase.title")));
        // qty fills the subtitle's first format specifier and itemName the second, e.g. "%d x %s".
        player.field_13987.method_14364(new class_5903(LanguageUtil.translate("notification.playershop.purchase.subtitle", qty, itemName)));
    }
}
