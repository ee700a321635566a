/*
 * Tracks one task that ends either by completion or by cancellation, never both, and forwards
 * cancellation to a linked downstream NodeLink. State changes happen under the instance lock,
 * while the onComplete, onCancel and onFinished hooks run outside it, with onFinished last on
 * either path.
 */
package app.util;

public class CancellableChain implements NodeChain {
    /**
     * Shared instance that is already cancelled when it is created.
     */
    public static final NodeLink CANCELLED = new CancellableChain() {
        {
            cancel();
        }

        @Override
        public NodeChain chain(NodeLink link) {
            return super.linkNext(link);
        }
    };
    private NodeLink chained;
    boolean cancelled, done;

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            return cancelled || (chained != null && chained.isCancelled());
        }
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public NodeChain chain(NodeLink link) {
        return linkNext(link);
    }

    protected void onCancel() {

    }

    protected void onComplete() {

    }

    /**
     * Returns false if already cancelled; otherwise marks done, drops the link and runs onComplete
     * then onFinished.
     */
    public boolean complete() {
        synchronized (this) {
            if (cancelled)
                return false;
            if (done) {
                assert false;
                return true;
            }
            done = true;
            chained = null;
        }
        onComplete();
        onFinished();
        return true;
    }

    protected void onFinished() {
    }

    /**
     * Links are ignored once done; a new link replaces any previous one.
     */
    public CancellableChain linkNext(NodeLink link) {
        synchronized (this) {
            if (!isDone())
                chained = link;
            return this;
        }
    }

    /**
     * Returns false after completion and true if already cancelled, without rerunning hooks; the
     * linked node is cancelled outside the lock.
     */
    @Override
    public boolean cancel() {
        NodeLink link;
        synchronized (this) {
            if (done) // already done
                return false;
            if (cancelled) // already cancelled
                return true;
            cancelled = true;
            link = chained;
            chained = null;
        }
        if (link != null)
            link.cancel();
        onCancel();
        onFinished();
        return true;
    }
}
