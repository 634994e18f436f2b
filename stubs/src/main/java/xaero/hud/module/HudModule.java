// Stand-in for Xaero's HUD module: a HUD element with its session while in a game.
package xaero.hud.module;

public class HudModule<S> {
    private S currentSession;

    public S getCurrentSession() {
        return currentSession;
    }

    /** Host use: the session starts (joined a world) or ends (null). */
    public void setCurrentSession(S session) {
        this.currentSession = session;
    }
}
