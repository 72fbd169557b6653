// Stand-in for Minecraft's ItemEntity (net.minecraft.entity.ItemEntity): a dropped stack waiting to be picked up.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    private int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        this.stack = stack;
        method_30634(x, y, z);
    }

    public class_1799 getStack() {
        return stack;
    }

    // setToDefaultPickupDelay : 10 ticks
    public void method_6988() {
        // Nothing counts this down each tick as Minecraft does, so it stays at 10.
        pickupDelay = 10;
    }

    @Override
    public String describe() {
        return super.describe() + " stack=" + stack.method_7947() + "x " + stack.method_7964().getString()
                + (pickupDelay > 0 ? " pickupDelay=" + pickupDelay : "");
    }
}
