// Stand-in for Fabric API's Event: keeps its listeners in order for the server to call.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public Event() {
        ALL.add(this);
    }

    // Un nouveau serveur repart sans écouteurs : les mods s'y réinscrivent
    public static void clearAll() {
        ALL.forEach(e -> e.listeners.clear());
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }
}
