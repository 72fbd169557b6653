// Stand-in for Pebble's Economy mod initializer (a Kotlin object): creates a fresh in-memory economy at each start.
package tech.sethi.pebbleseconomy;

import net.fabricmc.api.ModInitializer;

public class PebblesEconomyInitializer implements ModInitializer {
    public static final PebblesEconomyInitializer INSTANCE = new PebblesEconomyInitializer();
    private volatile PebblesEconomy economy;

    private PebblesEconomyInitializer() {}

    @Override
    public void onInitialize() { economy = new PebblesEconomy(); }

    public PebblesEconomy getEconomy() { return economy; }
}
