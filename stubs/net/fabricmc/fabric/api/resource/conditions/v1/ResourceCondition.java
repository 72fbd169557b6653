// Stand-in for Fabric API's ResourceCondition: a test a data file must pass to be loaded.
package net.fabricmc.fabric.api.resource.conditions.v1;

import net.minecraft.class_7225;

public interface ResourceCondition {
    ResourceConditionType<?> getType();

    boolean test(class_7225.class_7874 registryLookup);
}
