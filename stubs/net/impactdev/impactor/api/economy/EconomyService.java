// Stand-in for Impactor's economy API: EconomyService with in-memory accounts.
package net.impactdev.impactor.api.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currencies;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

public class EconomyService {
    private final Currencies currencies = new Currencies(new Currency(Key.key("impactor", "dollars"), Component.text("$")));
    private final Map<Key, Map<UUID, Account>> accounts = new ConcurrentHashMap<>();

    public Currencies currencies() { return currencies; }

    public CompletableFuture<Boolean> hasAccount(Currency currency, UUID uuid) {
        Map<UUID, Account> byOwner = accounts.get(currency.key());
        return CompletableFuture.completedFuture(byOwner != null && byOwner.containsKey(uuid));
    }

    /**
     * Made on first request and kept only in this map, unlike Impactor, which saves accounts to
     * its storage.
     */
    public CompletableFuture<Account> account(Currency currency, UUID uuid) {
        Map<UUID, Account> byOwner = accounts.computeIfAbsent(currency.key(), k -> new ConcurrentHashMap<>());
        return CompletableFuture.completedFuture(byOwner.computeIfAbsent(uuid, id -> new Account()));
    }
}
