// Stand-in for Minecraft's DisplayEntity (net.minecraft.entity.decoration.DisplayEntity) and its item and text displays.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8114 billboardMode = class_8114.field_42407;
    protected class_4590 transformation = new class_4590(null, null, null, null);

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_48847(class_8114 mode) {
        this.billboardMode = mode;
    }

    public void method_48849(class_4590 transformation) {
        this.transformation = transformation;
    }

    // BillboardMode
    public enum class_8114 {
        field_42407, // FIXED
        field_42409  // CENTER
    }

    // ItemDisplayEntity
    public static class class_8122 extends class_8113 {
        private class_1799 stack = class_1799.field_8037;

        public class_8122(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        public void method_48897(class_1799 stack) {
            this.stack = stack.method_7972();
        }

        @Override
        public String describe() {
            return super.describe() + " item=" + stack.method_7964().getString() + " scale=" + transformation.scale().x;
        }
    }

    // TextDisplayEntity
    public static class class_8123 extends class_8113 {
        private class_2561 text = class_2561.method_43473();
        private int background;

        public class_8123(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        public void method_48911(class_2561 text) {
            this.text = text;
        }

        public void method_48910(int background) {
            this.background = background;
        }

        @Override
        public String describe() {
            return super.describe() + String.format(" background=%08x text=", background)
                    + class_5250.strip(text.getString()).replace("\n", " | ");
        }
    }
}
