/*
 * Reads and writes a player's CobbleDollars balance through accessor methods that it finds on the
 * player object by reflection at each call. The balance is a BigInteger, so every amount is cut to
 * its whole part before has and withdraw compare against it or deposit adds to it. One fixed
 * currency is exposed.
 */
package com.sellalix.playershop.service.economy;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_3222;

public class CobbleDollarsProvider implements EconomyProvider {
    @Override public String getId() { return "COBBLE_DOLLARS"; }
    @Override public String getName() { return "CobbleDollars"; }
    @Override public List<Currency> getCurrencies() {
        return Collections.singletonList(new Currency("cobbledollars:default", "Dollars", "$"));
    }

    private BigInteger getBalance(class_3222 player) {
        try {
            // If the accessor is missing or fails, the balance reads as zero, so has and withdraw
            // report false for any positive amount.
            Method m = player.getClass().getMethod("cobbleDollars$getCobbleDollars");
            return (BigInteger) m.invoke(player);
        } catch (Exception e) { return BigInteger.ZERO; }
    }

    private void setBalance(class_3222 player, BigInteger amount) {
        try {
            Method m = player.getClass().getMethod("cobbleDollars$setCobbleDollars", BigInteger.class);
            m.invoke(player, amount);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override public boolean has(class_3222 player, Currency currency, BigDecimal amount) {
        BigInteger balance = getBalance(player);
        // toBigInteger drops the fraction: 9.99 becomes 9, so a balance of 9 passes.
        return balance.compareTo(amount.toBigInteger()) >= 0;
    }
    @Override public boolean withdraw(class_3222 player, Currency currency, BigDecimal amount) {
        BigInteger balance = getBalance(player);
        BigInteger toRemove = amount.toBigInteger();
        if (balance.compareTo(toRemove) >= 0) {
            // setBalance prints and swallows its own errors, so true is returned once the balance
            // check passes.
            setBalance(player, balance.subtract(toRemove));
            return true;
        }
        return false;
    }
    @Override public boolean deposit(class_3222 player, Currency currency, BigDecimal amount) {
        BigInteger balance = getBalance(player);
        // Always reports true; an amount of 2.7 adds 2.
        setBalance(player, balance.add(amount.toBigInteger()));
        return true;
    }
}
