/*
 * Connects to Pebble's economy purely by reflection, so nothing from it is imported. The
 * constructor reaches the economy object through the initializer's INSTANCE field and getEconomy,
 * then caches the deposit, withdraw and getBalance methods; any failure propagates, so the
 * provider is not built with a partial set of methods. Every call passes the player's UUID and the
 * amount as a double.
 */
package com.sellalix.playershop.service.economy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

public class PebbleProvider implements EconomyProvider {

    private Object economyService;
    private Method depositMethod;
    private Method withdrawMethod;
    private Method getBalanceMethod;

    public PebbleProvider() throws Exception {
        // Connexion à l'API Pebble uniquement par réflexion
        Class<?> initClass = Class.forName("tech.sethi.pebbleseconomy.PebblesEconomyInitializer");
        Field instanceField = initClass.getDeclaredField("INSTANCE");
        // INSTANCE is read as a static field, so get takes a null receiver.
        Object initInstance = instanceField.get(null);
        Method getEconomyMethod = initClass.getMethod("getEconomy");
        this.economyService = getEconomyMethod.invoke(initInstance);

        Class<?> ecoClass = this.economyService.getClass();
        this.depositMethod = ecoClass.getMethod("deposit", UUID.class, double.class);
        this.withdrawMethod = ecoClass.getMethod("withdraw", UUID.class, double.class);
        // Looked up on the economy object's runtime class by the exact parameter types UUID and
        // primitive double.
        this.getBalanceMethod = ecoClass.getMethod("getBalance", UUID.class);
    }

    @Override public String getId() { return "PEBBLE_ECONOMY"; }
    @Override public String getName() { return "Pebble"; }
    @Override public List<Currency> getCurrencies() {
        return Collections.singletonList(new Currency("pebble:default", "Pebbles", "P"));
    }

    @Override
    public boolean has(class_3222 player, Currency currency, BigDecimal amount) {
        try {
            // The result is read through Number, so any numeric return type works; a reflective
            // failure is printed and reported as not enough.
            double balance = ((Number) getBalanceMethod.invoke(economyService, player.method_5667())).doubleValue();
            return balance >= amount.doubleValue();
        } catch (Exception e) { e.printStackTrace(); return false; }
    }

    @Override
    public boolean withdraw(class_3222 player, Currency currency, BigDecimal amount) {
        try {
            // Success means only that invoke returned without throwing; any exception, including
            // one thrown inside withdraw, gives false.
            withdrawMethod.invoke(economyService, player.method_5667(), amount.doubleValue());
            return true;
        } catch (Exception e) { return false; }
    }

    @Override
    public boolean deposit(class_3222 player, Currency currency, BigDecimal amount) {
        try {
            // Same rule as withdraw: true once invoke returns, false on any exception.
            depositMethod.invoke(economyService, player.method_5667(), amount.doubleValue());
            return true;
        } catch (Exception e) { return false; }
    }
}
