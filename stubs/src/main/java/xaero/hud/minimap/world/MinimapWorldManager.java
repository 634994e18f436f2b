// Stand-in for Xaero's Minimap world manager: the world the player is in.
package xaero.hud.minimap.world;

public class MinimapWorldManager {
    private MinimapWorld currentWorld;

    public MinimapWorld getCurrentWorld() {
        return currentWorld;
    }

    /** Host use: the player entered this world (null: none yet). */
    public void setCurrentWorld(MinimapWorld world) {
        this.currentWorld = world;
    }
}
