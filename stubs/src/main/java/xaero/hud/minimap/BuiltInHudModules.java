// Stand-in for Xaero's Minimap BuiltInHudModules: the minimap module.
package xaero.hud.minimap;

import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.module.HudModule;

public class BuiltInHudModules {
    public static final HudModule<MinimapSession> MINIMAP = new HudModule<>();
}
