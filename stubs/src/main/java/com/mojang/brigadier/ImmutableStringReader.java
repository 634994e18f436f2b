// Stand-in for Brigadier's ImmutableStringReader: the read-only view of a reader that errors point into.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getCursor();
}
