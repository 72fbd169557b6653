// Stand-in for sgui's GuiElementBuilder: builds a GUI slot from an item, a name, lore lines and a click callback.
package eu.pb4.sgui.api.elements;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public class GuiElementBuilder {
    private final class_1799 stack;
    private class_2561 name;
    private List<class_2561> lore = List.of();
    private GuiElementInterface.ClickCallback callback;

    public GuiElementBuilder(class_1792 item) {
        this(new class_1799(item));
    }

    public GuiElementBuilder(class_1799 stack) {
        this.stack = stack.method_7972();
    }

    public GuiElementBuilder setName(class_2561 name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder setLore(List<class_2561> lore) {
        this.lore = List.copyOf(lore);
        return this;
    }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The stack is returned without the name or lore applied to it. sgui writes both onto the item
     * stack it builds.
     */
    public GuiElementInterface build() {
        class_1799 item = stack;
        class_2561 shownName = name != null ? name : stack.method_7964();
        List<class_2561> shownLore = lore;
        GuiElementInterface.ClickCallback click = callback;
        return new GuiElementInterface() {
            public class_1799 getItemStack() { return item; }
            public class_2561 getName() { return shownName; }
            public List<class_2561> getLore() { return shownLore; }
            public GuiElementInterface.ClickCallback getGuiCallback() { return click; }
        };
    }
}
