// Stand-in for a Vault-backed economy plugin's implementation: balances kept in memory per player UUID.
package net.milkbowl.vault.economy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, BigDecimal> balances = new HashMap<>();

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (!valid(amount)) return new EconomyResponse("Invalid amount: " + amount);
        balances.put(player.getUniqueId(), current(player).add(BigDecimal.valueOf(amount)));
        return new EconomyResponse(null);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        BigDecimal balance = current(player);
        if (!valid(amount)) return new EconomyResponse("Invalid amount: " + amount);
        if (balance.compareTo(BigDecimal.valueOf(amount)) < 0) return new EconomyResponse("Insufficient funds");
        balances.put(player.getUniqueId(), balance.subtract(BigDecimal.valueOf(amount)));
        return new EconomyResponse(null);
    }

    @Override
    public synchronized double getBalance(OfflinePlayer player) { return current(player).doubleValue(); }

    @Override
    public String format(double amount) { return String.format(Locale.ROOT, "$%,.2f", amount); }

    private BigDecimal current(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), BigDecimal.ZERO); }

    private static boolean valid(double amount) { return Double.isFinite(amount) && amount >= 0; }
}
