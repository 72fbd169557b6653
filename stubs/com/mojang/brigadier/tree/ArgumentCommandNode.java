// Stand-in for Brigadier's ArgumentCommandNode: a node whose word is parsed by an ArgumentType.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
            SuggestionProvider<S> customSuggestions) {
        super(name, command, requirement);
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    /** Parses one whole word; leftover characters the type did not consume are an error. */
    public T parse(String word) throws CommandSyntaxException {
        StringReader reader = new StringReader(word);
        T result = type.parse(reader);
        if (reader.canRead()) {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data '"
                    + reader.getRemaining() + "'");
        }
        return result;
    }

    /** Asks the custom provider set with suggests(...), or offers nothing when there is none. */
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        return customSuggestions != null ? customSuggestions.getSuggestions(context, builder) : builder.buildFuture();
    }
}
