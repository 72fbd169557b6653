// Stand-in for Minecraft's Formatting (net.minecraft.util.Formatting): the chat colour and style codes.
package net.minecraft;

public enum class_124 {
    field_1054('e'), // YELLOW
    field_1055('m'), // STRIKETHROUGH
    field_1065('6'), // GOLD
    field_1067('l'), // BOLD
    field_1068('f'), // WHITE
    field_1075('b'), // AQUA
    field_1076('d'); // LIGHT_PURPLE

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
