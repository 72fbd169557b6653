// Stand-in for Minecraft's Block (net.minecraft.block.Block): a block type with the item that places it.
package net.minecraft;

public class class_2248 implements class_1935 {
    private final class_1792 item;

    public class_2248(String path, String name) {
        class_7923.field_41175.register(path, this);
        this.item = path.equals("air") ? null : class_7923.field_41178.register(path, new class_1792(name, 64, this));
    }

    @Override
    public class_1792 method_8389() {
        return item != null ? item : class_1802.field_8162;
    }

    public class_2680 getDefaultState() {
        return new class_2680(this);
    }

    @Override
    public String toString() {
        return class_7923.field_41175.method_10221(this).toString();
    }
}
