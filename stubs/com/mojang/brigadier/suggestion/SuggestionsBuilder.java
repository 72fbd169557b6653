// Stand-in for Brigadier's SuggestionsBuilder: collects suggestions for the text typed after a start offset.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemaining() {
        return remaining;
    }

    /** Adds a suggestion, skipping one that would not change what is already typed or is a duplicate. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining) && !result.contains(text)) {
            result.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        // Brigadier sorts suggestions ignoring case; this stub keeps insertion order.
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
