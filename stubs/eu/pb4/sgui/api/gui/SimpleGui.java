// Stand-in for sgui's SimpleGui: a server-side chest GUI of clickable slots, opened on a player's screen.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class SimpleGui {
    protected final class_3222 player;
    private final class_3917 type;
    private final GuiElementInterface[] elements;
    private class_2561 title = class_2561.method_43473();
    private final GuiHandler handler = new GuiHandler();

    // L'écran ouvert chez le joueur : sa fermeture prévient la GUI
    public class GuiHandler extends class_1703 {
        public SimpleGui gui() {
            return SimpleGui.this;
        }

        @Override
        public void method_7595(class_1657 closingPlayer) {
            super.method_7595(closingPlayer);
            onClose();
        }
    }

    public SimpleGui(class_3917 type, class_3222 player, boolean manipulatePlayerSlots) {
        this.type = type;
        this.player = player;
        this.elements = new GuiElementInterface[type.size()];
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    public int getSize() {
        return elements.length;
    }

    // Case renvoyée vers l'inventaire du joueur : aucune dans ce remplaçant, comme sgui pour une case sans renvoi
    public Object getSlotRedirect(int index) {
        return null;
    }

    public void setSlot(int index, GuiElementBuilder element) {
        elements[index] = element.build();
    }

    public GuiElementInterface getSlot(int index) {
        return index >= 0 && index < elements.length ? elements[index] : null;
    }

    public boolean open() {
        player.openScreen(handler);
        return true;
    }

    public boolean isOpen() {
        return player.field_7512 == handler;
    }

    public void close() {
        if (isOpen()) player.method_7346();
    }

    // Appelé quand l'écran se ferme : point d'accroche pour les sous-classes
    public void onClose() {
    }

    // Un clic du joueur sur une case : la fonction de la case est appelée
    public void click(int index, ClickType clickType) {
        GuiElementInterface element = getSlot(index);
        if (element != null && element.getGuiCallback() != null) element.getGuiCallback().click(index, clickType, class_1713.field_7790);
    }
}
