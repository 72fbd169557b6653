// Stand-in for an economy plugin behind Vault: registers a fresh in-memory Economy at each start.
package net.milkbowl.vault;

import net.fabricmc.api.ModInitializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.Bukkit;

public class VaultEconomyMod implements ModInitializer {
    @Override
    public void onInitialize() {
        Bukkit.getServer().getServicesManager().register(Economy.class, new MemoryEconomy());
    }
}
