// Stand-in for Impactor's Currency: an identifying adventure Key plus a display symbol.
package net.impactdev.impactor.api.economy.currency;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

public final class Currency {
    private final Key key;
    private final Component symbol;

    public Currency(Key key, Component symbol) {
        this.key = key;
        this.symbol = symbol;
    }

    public Key key() { return key; }

    public Component symbol() { return symbol; }
}
