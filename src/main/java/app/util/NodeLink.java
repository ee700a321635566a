/*
 * A step of a node search that can end or be cancelled.
 */
package app.util;

public interface NodeLink {
    boolean isDone();

    boolean isCancelled();

    boolean cancel();
}
