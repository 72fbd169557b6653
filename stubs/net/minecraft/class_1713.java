// Stand-in for Minecraft's SlotActionType (net.minecraft.screen.slot.SlotActionType).
package net.minecraft;

public enum class_1713 {
    field_7790 // PICKUP
}
