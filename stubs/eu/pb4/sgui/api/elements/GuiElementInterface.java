// Stand-in for sgui's GuiElementInterface: what a GUI slot shows and does when clicked.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

import java.util.List;

public interface GuiElementInterface {
    class_1799 getItemStack();

    class_2561 getName();

    List<class_2561> getLore();

    ClickCallback getGuiCallback();

    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, class_1713 action);
    }
}
