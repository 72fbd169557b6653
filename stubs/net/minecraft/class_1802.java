// Stand-in for Minecraft's Items (net.minecraft.item.Items): the items this stand-in server knows, with their real max stack sizes.
package net.minecraft;

/**
 * Registers only these items: block items come from their class_2246 blocks and the rest from
 * item() with the given max stack size, unlike Minecraft's Items, which holds every item.
 */
public class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.register("air", new class_1792("Air", 64, null)); // AIR
    public static final class_1792 field_8077 = class_2246.BARRIER.method_8389(); // BARRIER
    public static final class_1792 field_8106 = class_2246.CHEST.method_8389(); // CHEST
    public static final class_1792 field_8239 = class_2246.HOPPER.method_8389(); // HOPPER
    public static final class_1792 field_8542 = class_2246.BEDROCK.method_8389(); // BEDROCK
    public static final class_1792 field_8575 = class_2246.PLAYER_HEAD.method_8389(); // PLAYER_HEAD
    public static final class_1792 field_8866 = class_2246.COMMAND_BLOCK.method_8389(); // COMMAND_BLOCK
    public static final class_1792 field_8871 = class_2246.GRAY_STAINED_GLASS_PANE.method_8389(); // GRAY_STAINED_GLASS_PANE
    public static final class_1792 field_8107 = item("arrow", "Arrow", 64); // ARROW
    public static final class_1792 field_8407 = item("paper", "Paper", 64); // PAPER
    public static final class_1792 field_8448 = item("name_tag", "Name Tag", 64); // NAME_TAG
    public static final class_1792 field_8557 = item("clock", "Clock", 64); // CLOCK
    public static final class_1792 field_8674 = item("writable_book", "Book and Quill", 1); // WRITABLE_BOOK
    public static final class_1792 field_8687 = item("emerald", "Emerald", 64); // EMERALD
    public static final class_1792 DIAMOND = item("diamond", "Diamond", 64);
    public static final class_1792 ENDER_PEARL = item("ender_pearl", "Ender Pearl", 16);
    public static final class_1792 APPLE = item("apple", "Apple", 64);

    private static class_1792 item(String path, String name, int maxCount) {
        return class_7923.field_41178.register(path, new class_1792(name, maxCount, null));
    }
}
