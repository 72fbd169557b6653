// Stand-in for Impactor's service provider: maps a service type to its registered implementation.
package net.impactdev.impactor.api;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    ServiceRegistry() {}

    public <T> T provide(Class<T> type) {
        Object service = services.get(type);
        if (service == null) throw new IllegalStateException("No service registered for " + type.getName());
        return type.cast(service);
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, type.cast(Objects.requireNonNull(service, "service")));
    }
}
