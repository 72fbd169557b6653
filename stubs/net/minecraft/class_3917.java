// Stand-in for Minecraft's ScreenHandlerType (net.minecraft.screen.ScreenHandlerType): the kinds of screens and their slot counts.
package net.minecraft;

public record class_3917(String id, int size) {
    public static final class_3917 field_17326 = new class_3917("generic_9x3", 27); // GENERIC_9X3
    public static final class_3917 field_17327 = new class_3917("generic_9x6", 54); // GENERIC_9X6
    public static final class_3917 field_17335 = new class_3917("anvil", 3); // ANVIL
}
