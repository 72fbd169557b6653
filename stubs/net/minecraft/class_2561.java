// Stand-in for Minecraft's Text (net.minecraft.text.Text): chat text made of literal parts.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    // Texte brut, sans mise en forme
    String getString();

    // Texte avec sa mise en forme en codes §, tel qu'un client l'afficherait
    String toLegacy();

    class_5250 method_27661();
}
