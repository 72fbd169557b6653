// Stand-in for Impactor's Account: an in-memory balance that refuses withdrawals it cannot cover.
package net.impactdev.impactor.api.economy.accounts;

import java.math.BigDecimal;

import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;

public final class Account {
    private BigDecimal balance = BigDecimal.ZERO;

    public synchronized BigDecimal balance() { return balance; }

    public synchronized EconomyTransaction withdraw(BigDecimal amount) {
        if (amount == null || amount.signum() < 0 || balance.compareTo(amount) < 0) return new EconomyTransaction(false);
        balance = balance.subtract(amount);
        return new EconomyTransaction(true);
    }

    public synchronized EconomyTransaction deposit(BigDecimal amount) {
        if (amount == null || amount.signum() < 0) return new EconomyTransaction(false);
        balance = balance.add(amount);
        return new EconomyTransaction(true);
    }
}
