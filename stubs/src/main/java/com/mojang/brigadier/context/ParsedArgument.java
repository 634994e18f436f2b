// Stand-in for Brigadier's ParsedArgument: a value read from the input and where it was.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T getResult) {
}
