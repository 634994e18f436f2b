// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the text typed so far.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String remaining) { this.remaining = remaining; }

    public String getRemaining() { return remaining; }
    public SuggestionsBuilder suggest(String text) { if (!text.equals(remaining)) result.add(text); return this; }
    /**
     * Keeps order and duplicates; Brigadier's build drops duplicates, sorting ignoring case.
     */
    public Suggestions build() { return new Suggestions(List.copyOf(result)); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
