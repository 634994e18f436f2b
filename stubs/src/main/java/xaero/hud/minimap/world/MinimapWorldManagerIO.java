// Stand-in for Xaero's Minimap world saving: counts the saves asked for.
package xaero.hud.minimap.world;

public class MinimapWorldManagerIO {
    private int saveCount;

    public void saveWorld(MinimapWorld world) {
        saveCount++;
    }

}
