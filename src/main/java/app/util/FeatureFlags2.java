/*
 * Whether node snapshots take every window. Its work is owned by the issue "Accessibility nodes: snapshot, document and search".
 */
package app.util;

public class FeatureFlags2 {

    public static boolean isMultiWindowEnabled() {
        throw new UnsupportedOperationException("Accessibility nodes: snapshot, document and search");
    }
}
