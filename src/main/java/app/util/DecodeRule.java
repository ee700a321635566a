/*
 * Whether a node is one a search looks for.
 */
package app.util;

public interface DecodeRule {
    boolean matches(NodeInfoWrap node);
}
