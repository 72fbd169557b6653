// Stand-in for Impactor's currency provider: holds the server's primary currency.
package net.impactdev.impactor.api.economy.currency;

public final class Currencies {
    private final Currency primary;

    public Currencies(Currency primary) { this.primary = primary; }

    public Currency primary() { return primary; }
}
