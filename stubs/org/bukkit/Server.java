// Stand-in for Bukkit's Server: exposes the services manager economy plugins register with.
package org.bukkit;

import org.bukkit.plugin.ServicesManager;

public class Server {
    private final ServicesManager servicesManager = new ServicesManager();

    Server() {}

    public ServicesManager getServicesManager() { return servicesManager; }
}
