// Stand-in for Fabric API's ResourceConditions: the registered condition types, and the check of a file's "fabric:load_conditions".
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_7225;

public final class ResourceConditions {
    private static final Map<String, ResourceConditionType<?>> TYPES = new ConcurrentHashMap<>();

    public static void register(ResourceConditionType<?> type) {
        TYPES.put(type.id().toString(), type);
    }

    // Vrai si toutes les conditions du fichier passent ; une condition inconnue le refuse
    public static boolean conditionsMet(JsonObject json, class_7225.class_7874 registries) {
        if (!json.has("fabric:load_conditions")) return true;
        for (JsonElement e : json.getAsJsonArray("fabric:load_conditions")) {
            JsonObject condition = e.getAsJsonObject();
            ResourceConditionType<?> type = TYPES.get(condition.get("condition").getAsString());
            if (type == null || !type.codec().decode(condition).test(registries)) return false;
        }
        return true;
    }
}
