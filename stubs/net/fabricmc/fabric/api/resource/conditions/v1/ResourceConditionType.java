// Stand-in for Fabric API's ResourceConditionType: a condition's id and the codec reading it from JSON.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.mojang.serialization.MapCodec;
import net.minecraft.class_2960;

public record ResourceConditionType<T extends ResourceCondition>(class_2960 id, MapCodec<T> codec) {
    public static <T extends ResourceCondition> ResourceConditionType<T> create(class_2960 id, MapCodec<T> codec) {
        return new ResourceConditionType<>(id, codec);
    }
}
