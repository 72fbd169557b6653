/*
 * Static helpers that check balances, withdraw and deposit against Impactor's economy service for
 * a player UUID. Each call looks the service up again, resolves the primary currency, blocks on
 * the returned futures with join, and reports false when the service, currency or account is
 * unavailable.
 */
package com.sellalix.playershop.service;

import java.math.BigDecimal;
import java.util.UUID;

import net.impactdev.impactor.api.Impactor;
import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;

public class ImpactorService {

    private static EconomyService getService() {
        try {
            // Any throwable from the lookup, such as Impactor not being initialised yet, becomes
            // null so the public methods return false.
            return Impactor.instance().services().provide(EconomyService.class);
        } catch (Throwable e) { return null; }
    }

    private static Currency getCurrency(String currencyId) {
        EconomyService s = getService();
        if (s == null) return null;
        // Resolves to the service's primary currency.
        return s.currencies().primary();
    }

    public static boolean hasBalance(UUID uuid, BigDecimal amount, String currencyId) {
        EconomyService s = getService();
        if (s == null) return false;
        Currency currency = getCurrency(currencyId);
        if (currency == null) return false;
        // A player without an account reports false before the account itself is fetched.
        if (!s.hasAccount(currency, uuid).join()) return false;
        Account account = s.account(currency, uuid).join();
        // True when the balance is at least the amount, so a balance of 50 against 50 passes.
        return account != null && account.balance().compareTo(amount) >= 0;
    }

    public static boolean withdraw(UUID uuid, BigDecimal amount, String currencyId) {
        EconomyService s = getService();
        if (s == null) return false;
        Currency currency = getCurrency(currencyId);
        if (currency == null) return false;
        Account account = s.account(currency, uuid).join();
        // The result comes from the transaction's successful flag; join blocks the calling thread
        // until the account future completes.
        return account != null && account.withdraw(amount).successful();
    }

    public static boolean deposit(UUID uuid, BigDecimal amount, String currencyId) {
        EconomyService s = getService();
        if (s == null) return false;
        Currency currency = getCurrency(currencyId);
        if (currency == null) return false;
        Account account = s.account(currency, uuid).join();
        return account != null && account.deposit(amount).successful();
    }
}
