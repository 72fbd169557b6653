/*
 * Builds a static, ordered list of economy providers at startup and answers lookups against it.
 * init clears the list, then adds one provider per economy whose mod or class is present, and
 * always ends by adding the item provider, so the list is never empty once init completes. Lookups
 * by provider id fall back to the first registered provider, and currency lookups scan providers
 * in registration order, so earlier providers win on duplicate ids. Every method reads this shared
 * static state, so init must run before any lookup; before that the getters return null or empty
 * lists.
 */
package com.sellalix.playershop.service;

import com.sellalix.playershop.service.economy.CobbleDollarsProvider;
import com.sellalix.playershop.service.economy.Currency;
import com.sellalix.playershop.service.economy.EconomyProvider;
import com.sellalix.playershop.service.economy.ItemEconomyProvider;
import com.sellalix.playershop.service.economy.PebbleProvider;
import com.sellalix.playershop.service.economy.VaultProvider;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class EconomyManager {

    /**
     * Registration order matters: index 0 is the default that both getProvider overloads return.
     */
    private static final List<EconomyProvider> providers = new ArrayList<>();

    public static void init() {
        providers.clear();

        // 1. IMPACTOR
        if (FabricLoader.getInstance().isModLoaded("impactor")) {
            try {
                // The class is loaded by name, so the Impactor API it imports is only linked once
                // the impactor mod is known to be loaded; any failure is printed and the provider
                // is skipped.
                Class<?> clazz = Class.forName("com.sellalix.playershop.service.economy.ImpactorProvider");
                providers.add((EconomyProvider) clazz.getConstructor().newInstance());
            } catch (Throwable e) { e.printStackTrace(); }
        }

        // 2. COBBLE DOLLARS
        if (FabricLoader.getInstance().isModLoaded("cobbledollars")) {
            try {
                providers.add(new CobbleDollarsProvider());
            } catch (Throwable e) { e.printStackTrace(); }
        }

        // 3. PEBBLE ECONOMY (reflection)
        // On vérifie seulement que la classe existe ; l'API n'est utilisée que par réflexion.
        try {
            // A missing class, or a failure in PebbleProvider's reflective constructor, lands in
            // the empty catch and skips this provider without output.
            Class.forName("tech.sethi.pebbleseconomy.PebblesEconomyInitializer");
            providers.add(new PebbleProvider());
            System.out.println("[PlayerShop] Pebble Economy détecté !");
        } catch (Throwable ignored) {}

        // 4. VAULT (reflection)
        try {
            // VaultProvider's constructor also throws when no Economy registration exists, and
            // that is swallowed here the same way.
            Class.forName("net.milkbowl.vault.economy.Economy");
            providers.add(new VaultProvider());
            System.out.println("[PlayerShop] Vault détecté !");
        } catch (Throwable ignored) {}

        // 5. ITEM
        providers.add(new ItemEconomyProvider());

        System.out.println("[PlayerShop] " + providers.size() + " systèmes d'économie chargés.");
    }

    public static EconomyProvider getProvider(String id) {
        // An exact getId match wins; an unknown or null id falls back to the first provider, so
        // getProvider("VAULT") without Vault returns whichever provider registered first.
        return providers.stream().filter(p -> p.getId().equals(id)).findFirst()
                .orElse(providers.isEmpty() ? null : providers.get(0));
    }

    public static EconomyProvider getProvider() {
        return providers.isEmpty() ? null : providers.get(0);
    }

    public static List<CurrencyOption> getAllOptions() {
        List<CurrencyOption> options = new ArrayList<>();
        for (EconomyProvider p : providers) {
            for (Currency c : p.getCurrencies()) {
                // One option per provider and currency pair, ordered by provider and then by that
                // provider's currency list.
                options.add(new CurrencyOption(p, c));
            }
        }
        return options;
    }

    public static Currency getCurrency(String currencyId) {
        for (EconomyProvider p : providers) {
            for (Currency c : p.getCurrencies()) {
                // The first match in provider order wins when two providers expose the same
                // currency id; null when none match.
                if (c.id().equals(currencyId)) return c;
            }
        }
        return null;
    }

    public static List<Currency> getCurrencies() {
        List<Currency> list = new ArrayList<>();
        for (EconomyProvider p : providers) list.addAll(p.getCurrencies());
        return list;
    }

    public record CurrencyOption(EconomyProvider provider, Currency currency) {}
}
