// Stand-in for Impactor's API entry point: a singleton giving access to the registered services.
package net.impactdev.impactor.api;

public final class Impactor {
    private static final Impactor INSTANCE = new Impactor();
    private final ServiceRegistry services = new ServiceRegistry();

    private Impactor() {}

    public static Impactor instance() { return INSTANCE; }

    public ServiceRegistry services() { return services; }
}
