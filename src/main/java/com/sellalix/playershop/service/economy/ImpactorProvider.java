/*
 * Adapts Impactor's economy to the shop's provider contract. getCurrencies builds a single
 * currency from Impactor's primary currency, takes a display name from its key and a
 * legacy-formatted symbol, and falls back to fixed defaults when anything throws. Balance
 * operations hand the player's UUID and the currency id to ImpactorService.
 */
package com.sellalix.playershop.service.economy;

import com.sellalix.playershop.service.ImpactorService;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import net.impactdev.impactor.api.Impactor;
import net.impactdev.impactor.api.economy.EconomyService;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_3222;

public class ImpactorProvider implements EconomyProvider {
    @Override public String getId() { return "IMPACTOR"; }
    @Override public String getName() { return "Impactor"; }
    @Override public List<Currency> getCurrencies() {
        try {
            EconomyService service = Impactor.instance().services().provide(EconomyService.class);
            net.impactdev.impactor.api.economy.currency.Currency primary = service.currencies().primary();
            String id = "impactor:default";
            String name = "Défaut";
            String symbol = "Imp.";
            if (primary != null) {
                // A key such as "impactor:dollars" keeps that text as the id and yields the name
                // "Dollars" after the split and capitalisation; a key with nothing after the colon
                // throws, and the outer catch returns the defaults.
                id = primary.key().asString();
                name = id.contains(":") ? id.split(":")[1] : id;
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
                if (primary.symbol() != null) {
                    try {
                        // Serialises the symbol component to a section-sign legacy string; if that
                        // fails, "Imp." is kept.
                        symbol = LegacyComponentSerializer.legacySection().serialize(primary.symbol());
                    } catch (Throwable e) { symbol = "Imp."; }
                }
            }
            return Collections.singletonList(new Currency(id, name, symbol));
        } catch (Throwable e) { return Collections.singletonList(new Currency("impactor:default", "Défaut", "Imp.")); }
    }
    /**
     * method_5667 supplies the UUID that ImpactorService expects.
     */
    @Override public boolean has(class_3222 player, Currency currency, BigDecimal amount) { return ImpactorService.hasBalance(player.method_5667(), amount, currency.id()); }
    @Override public boolean withdraw(class_3222 player, Currency currency, BigDecimal amount) { return ImpactorService.withdraw(player.method_5667(), amount, currency.id()); }
    @Override public boolean deposit(class_3222 player, Currency currency, BigDecimal amount) { return ImpactorService.deposit(player.method_5667(), amount, currency.id()); }
}
