// Stand-in for Vault's EconomyResponse: whether a transaction went through, with an error message on failure.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final String errorMessage;

    EconomyResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return errorMessage == null; }
}
