// Stand-in for sgui's AnvilInputGui: an anvil screen whose text field the player types in.
package eu.pb4.sgui.api.gui;

import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class AnvilInputGui extends SimpleGui {
    private String input = "";

    public AnvilInputGui(class_3222 player, boolean manipulatePlayerSlots) {
        super(class_3917.field_17335, player, manipulatePlayerSlots);
    }

    public void setDefaultInputValue(String value) {
        this.input = value;
    }

    public String getInput() {
        return input;
    }

    // Le joueur tape dans le champ de l'enclume
    public void input(String text) {
        this.input = text;
    }
}
