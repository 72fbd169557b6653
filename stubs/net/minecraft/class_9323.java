// Stand-in for Minecraft's ComponentMap (net.minecraft.component.ComponentMap): a stack's components, printed in a stable order.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public record class_9323(Map<class_9331<?>, Object> components) {
    @Override
    public String toString() {
        Map<String, Object> sorted = new TreeMap<>();
        components.forEach((type, value) -> sorted.put(type.id(), value));
        return sorted.toString();
    }
}
