// Stand-in for Minecraft's Item (net.minecraft.item.Item): a display name, a max stack size, and the block it places if any.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final String name;
    private final int maxCount;
    private final class_2248 block;

    public class_1792(String name, int maxCount, class_2248 block) {
        this.name = name;
        this.maxCount = maxCount;
        this.block = block;
    }

    public class_2561 method_7848() {
        return class_2561.method_43470(name);
    }

    public int method_7882() {
        return maxCount;
    }

    // Le bloc posé par cet objet, ou null
    public class_2248 getBlock() {
        return block;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }
}
