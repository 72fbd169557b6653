// Stand-in for Pebble's Economy balance store: per-player balances kept in memory.
package tech.sethi.pebbleseconomy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PebblesEconomy {
    private final Map<UUID, BigDecimal> balances = new HashMap<>();

    PebblesEconomy() {}

    public synchronized void deposit(UUID uuid, double amount) {
        balances.put(uuid, current(uuid).add(checked(amount)));
    }

    public synchronized boolean withdraw(UUID uuid, double amount) {
        BigDecimal value = checked(amount), balance = current(uuid);
        if (balance.compareTo(value) < 0) return false;
        balances.put(uuid, balance.subtract(value));
        return true;
    }

    public synchronized double getBalance(UUID uuid) { return current(uuid).doubleValue(); }

    private BigDecimal current(UUID uuid) { return balances.getOrDefault(uuid, BigDecimal.ZERO); }

    private static BigDecimal checked(double amount) {
        if (!Double.isFinite(amount) || amount < 0) throw new IllegalArgumentException("Invalid amount: " + amount);
        return BigDecimal.valueOf(amount);
    }
}
