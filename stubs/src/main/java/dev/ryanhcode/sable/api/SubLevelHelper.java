// Stand-in for Sable's SubLevelHelper: queries across sub-levels.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.List;

public final class SubLevelHelper {
    private SubLevelHelper() {}

    /** The sub-levels joined to this one, itself included. No joints are simulated here, so it is the sub-level alone. */
    public static Collection<SubLevel> getConnectedChain(SubLevel subLevel) {
        return List.of(subLevel);
    }
}
