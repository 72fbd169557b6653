// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity): inventory, open screen, messages.
package net.minecraft;

public abstract class class_1657 extends class_1297 {
    private final class_1661 inventory = new class_1661(this);
    public final class_1703 field_7498 = new class_1703(); // playerScreenHandler
    public class_1703 field_7512 = field_7498; // currentScreenHandler
    protected boolean creative;

    protected class_1657(class_1937 world) {
        super(null, world);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /**
     * Any other hand gets the empty stack here, while Minecraft returns the item held in the off
     * hand.
     */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : class_1799.field_8037;
    }

    public boolean method_7337() {
        return creative;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    // Ouvre un écran : celui d'avant est fermé
    public void openScreen(class_1703 handler) {
        if (field_7512 != field_7498) method_7346();
        field_7512 = handler;
    }

    public void method_7346() {
        class_1703 closing = field_7512;
        field_7512 = field_7498;
        closing.method_7595(this);
    }

    public void dropStack(class_1799 stack) {
        world.dropStack(x, y, z, stack);
    }
}
