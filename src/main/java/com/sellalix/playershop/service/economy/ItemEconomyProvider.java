/*
 * Treats a physical item, named by PlayerShopConfig's currencyItem, as money held in the player's
 * inventory. The item is looked up in the registry again on every call. has counts matching
 * stacks, withdraw shrinks stacks in slot order once has succeeds, and deposit inserts new stacks
 * no larger than the item's max stack size. Amounts are truncated to int with intValue.
 */
package com.sellalix.playershop.service.economy;

import com.sellalix.playershop.config.PlayerShopConfig;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class ItemEconomyProvider implements EconomyProvider {
    private class_1792 getCurrencyItem() {
        String id = PlayerShopConfig.get().currencyItem;
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }
    private Currency getCurrency() {
        class_1792 item = getCurrencyItem();
        return new Currency("item:default", item.method_7848().getString(), "");
    }
    @Override public String getId() { return "ITEM"; }
    @Override public String getName() { return "Physique (" + getCurrencyItem().method_7848().getString() + ")"; }
    @Override public List<Currency> getCurrencies() { return Collections.singletonList(getCurrency()); }

    @Override public boolean has(class_3222 player, Currency currency, BigDecimal amount) {
        class_1792 item = getCurrencyItem();
        // intValue truncates, so an amount of 3.9 needs only 3 items.
        int needed = amount.intValue();
        int count = 0;
        for (class_1799 s : player.method_31548().field_7547) {
            // Sums the counts of every stack holding the currency item; stacks of 64 and 10 give
            // 74.
            if (s.method_7909() == item) count += s.method_7947();
        }
        return count >= needed;
    }

    @Override public boolean withdraw(class_3222 player, Currency currency, BigDecimal amount) {
        // Checking first means no stack is touched when the player has too few items.
        if (!has(player, currency, amount)) return false;
        class_1792 item = getCurrencyItem();
        int remaining = amount.intValue();
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() == item) {
                // Takes from matching stacks in slot order: with 64 and then 10 and an amount of
                // 70, the first stack loses 64 and the second loses 6.
                int take = Math.min(stack.method_7947(), remaining);
                stack.method_7934(take);
                remaining -= take;
            }
        }
        return true;
    }

    @Override public boolean deposit(class_3222 player, Currency currency, BigDecimal amount) {
        class_1792 item = getCurrencyItem();
        int remaining = amount.intValue();
        while (remaining > 0) {
            // Splits the amount into stacks capped by method_7882; 150 with a cap of 64 inserts
            // 64, 64, then 22.
            int stackSize = Math.min(remaining, item.method_7882());
            class_1799 stack = new class_1799(item, stackSize);
            player.method_31548().method_7398(stack);
            remaining -= stackSize;
        }
        return true;
    }
}
