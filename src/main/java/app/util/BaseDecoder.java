/*
 * Base of the script host objects: once disposed, every guarded call throws, so a script that
 * keeps a stale object gets an error instead of acting on released state.
 */
package app.util;

public class BaseDecoder {
    private volatile boolean destroyed;

    public void dispose() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void checkDestroyException() {
        if (destroyed) {
            throw new IllegalStateException(getClass().getSimpleName() + " 已销毁,不能再调用");
        }
    }
}
