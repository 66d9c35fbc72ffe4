// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.animation.Animation (only its LoopType here).
package software.bernie.geckolib.animation;

public final class Animation {
    private Animation() {
    }

    /** What an animation does when it reaches its end. */
    public enum LoopType {
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
