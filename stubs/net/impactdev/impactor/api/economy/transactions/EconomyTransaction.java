// Stand-in for Impactor's EconomyTransaction: the outcome of a deposit or withdrawal.
package net.impactdev.impactor.api.economy.transactions;

public final class EconomyTransaction {
    private final boolean successful;

    public EconomyTransaction(boolean successful) { this.successful = successful; }

    public boolean successful() { return successful; }
}
