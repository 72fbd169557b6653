// Stand-in for Minecraft's ScreenHandler (net.minecraft.screen.ScreenHandler): an open screen and the stack held on the cursor.
package net.minecraft;

public class class_1703 {
    private class_1799 cursor = class_1799.field_8037;

    public class_1799 method_34255() {
        return cursor;
    }

    public void method_34254(class_1799 stack) {
        this.cursor = stack;
    }

    // onClosed : l'objet tenu au curseur revient dans l'inventaire
    public void method_7595(class_1657 player) {
        // Always puts the cursor stack back into the inventory, whereas Minecraft drops it when
        // the player is dead or disconnected.
        if (!cursor.method_7960()) player.method_31548().method_7398(cursor);
        cursor = class_1799.field_8037;
    }
}
