/*
 * Contract each economy backend implements: an id, a display name and its currencies, plus has,
 * withdraw and deposit for a player, each returning a boolean.
 */
package com.sellalix.playershop.service.economy;

import java.math.BigDecimal;
import java.util.List;

import net.minecraft.class_3222;

public interface EconomyProvider {
    String getId();
    String getName();
    List<Currency> getCurrencies();
    boolean has(class_3222 player, Currency currency, BigDecimal amount);
    boolean withdraw(class_3222 player, Currency currency, BigDecimal amount);
    boolean deposit(class_3222 player, Currency currency, BigDecimal amount);
}
