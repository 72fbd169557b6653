// Stand-in for Impactor's Fabric entrypoint: registers a fresh in-memory EconomyService at each start.
package net.impactdev.impactor.fabric;

import net.fabricmc.api.ModInitializer;
import net.impactdev.impactor.api.Impactor;
import net.impactdev.impactor.api.economy.EconomyService;

public class ImpactorFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Impactor.instance().services().register(EconomyService.class, new EconomyService());
    }
}
