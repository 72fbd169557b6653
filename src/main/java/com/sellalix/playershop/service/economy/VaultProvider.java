/*
 * Reaches Vault's Economy service through the Bukkit server's services manager, entirely by
 * reflection. The constructor resolves the registered Economy provider and caches methods for
 * OfflinePlayer lookup, deposit, withdraw, balance and format, throwing when no registration
 * exists. Each operation turns the player's UUID into an OfflinePlayer and invokes the cached
 * method with the amount as a double. Any exception becomes false, and withdraw and deposit report
 * the response's transactionSuccess flag.
 */
package com.sellalix.playershop.service.economy;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

public class VaultProvider implements EconomyProvider {
    private Object vaultEconomy;
    private Method depositMethod;
    private Method withdrawMethod;
    private Method getBalanceMethod;
    private Method formatMethod;
    private Method getOfflinePlayerMethod;

    public VaultProvider() throws Exception {
        // Initialisation dynamique complète via Reflection
        Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
        Method getServer = bukkitClass.getMethod("getServer");
        // getServer is static, so invoke gets a null receiver.
        Object server = getServer.invoke(null);
        Method getServicesManager = server.getClass().getMethod("getServicesManager");
        Object servicesManager = getServicesManager.invoke(server);
        
        Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
        Method getRegistration = servicesManager.getClass().getMethod("getRegistration", Class.class);
        // Null means no Economy implementation is registered; throwing here makes EconomyManager
        // skip this provider.
        Object rsp = getRegistration.invoke(servicesManager, economyClass);
        if (rsp == null) throw new RuntimeException("Vault Economy not found");
        
        Method getProvider = rsp.getClass().getMethod("getProvider");
        this.vaultEconomy = getProvider.invoke(rsp);
        
        // Récupération dynamique des méthodes Vault
        Class<?> offlinePlayerClass = Class.forName("org.bukkit.OfflinePlayer");
        this.getOfflinePlayerMethod = bukkitClass.getMethod("getOfflinePlayer", UUID.class);
        // The methods come from the Economy interface rather than the provider's class, so they
        // resolve whatever class implements it.
        this.depositMethod = economyClass.getMethod("depositPlayer", offlinePlayerClass, double.class);
        this.withdrawMethod = economyClass.getMethod("withdrawPlayer", offlinePlayerClass, double.class);
        this.getBalanceMethod = economyClass.getMethod("getBalance", offlinePlayerClass);
        this.formatMethod = economyClass.getMethod("format", double.class);
    }

    private Object getBukkitPlayer(UUID uuid) {
        try {
            // Static Bukkit method, so the receiver is null; any failure yields null, and that
            // null is then handed to the Vault call.
            return getOfflinePlayerMethod.invoke(null, uuid);
        } catch (Exception e) {
            return null;
        }
    }

    @Override public String getId() { return "VAULT"; }
    @Override public String getName() { return "Vault"; }
    @Override public List<Currency> getCurrencies() {
        return Collections.singletonList(new Currency("vault:default", "Vault", "$"));
    }

    @Override public boolean has(class_3222 player, Currency currency, BigDecimal amount) {
        try {
            Object offlinePlayer = getBukkitPlayer(player.method_5667());
            // The boxed double from invoke is unboxed; a balance of 12.5 against an amount of 10
            // passes.
            double balance = (Double) getBalanceMethod.invoke(vaultEconomy, offlinePlayer);
            return balance >= amount.doubleValue();
        } catch (Exception e) { return false; }
    }

    @Override public boolean withdraw(class_3222 player, Currency currency, BigDecimal amount) {
        try {
            Object offlinePlayer = getBukkitPlayer(player.method_5667());
            Object response = withdrawMethod.invoke(vaultEconomy, offlinePlayer, amount.doubleValue());
            // transactionSuccess is looked up on the response's runtime class on every call.
            Method successMethod = response.getClass().getMethod("transactionSuccess");
            return (Boolean) successMethod.invoke(response);
        } catch (Exception e) { return false; }
    }

    @Override public boolean deposit(class_3222 player, Currency currency, BigDecimal amount) {
        try {
            Object offlinePlayer = getBukkitPlayer(player.method_5667());
            Object response = depositMethod.invoke(vaultEconomy, offlinePlayer, amount.doubleValue());
            // Same lookup as withdraw; a null response or a missing method throws, and the catch
            // turns that into false.
            Method successMethod = response.getClass().getMethod("transactionSuccess");
            return (Boolean) successMethod.invoke(response);
        } catch (Exception e) { return false; }
    }
}
