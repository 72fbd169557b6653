// Stand-in for Minecraft's EntityArgumentType (net.minecraft.command.argument.EntityArgumentType): a player named on the command line.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }

    // getPlayer : « @s » est le lanceur, sinon un joueur en ligne de ce nom
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        class_3222 player = "@s".equals(selector) && source.method_9228() instanceof class_3222 self ? self
                : source.getServer().method_3760().getPlayer(selector);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
